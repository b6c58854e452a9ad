package de.meldalio.entertaintv.services.model.auth

import tokens.SamTokens

/**
 * Result type is SamTokens, the same as LogoutEvent.
 */
class RequestDfccEvent : AuthEvent<SamTokens>()
