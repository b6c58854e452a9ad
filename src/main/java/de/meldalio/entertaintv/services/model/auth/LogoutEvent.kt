package de.meldalio.entertaintv.services.model.auth

import tokens.SamTokens

/**
 * Result type is SamTokens, unlike LoginEvent, which carries Authentication.
 */
class LogoutEvent : AuthEvent<SamTokens>()
