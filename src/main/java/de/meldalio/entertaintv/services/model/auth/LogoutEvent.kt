package de.meldalio.entertaintv.services.model.auth

/**
 * Result type is Unit, unlike LoginEvent, which carries Authentication.
 */
class LogoutEvent : AuthEvent<Unit>()
