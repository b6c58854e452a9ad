package de.meldalio.entertaintv.services.model.auth

import de.meldalio.entertaintv.services.model.Authentication

/**
 * Event used to give authentication information
 */
class LoginEvent : AuthEvent<Authentication?>()
