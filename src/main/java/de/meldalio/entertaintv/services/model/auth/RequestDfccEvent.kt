package de.meldalio.entertaintv.services.model.auth

/**
 * Result type is Unit, the same as LogoutEvent.
 */
class RequestDfccEvent : AuthEvent<Unit>()
