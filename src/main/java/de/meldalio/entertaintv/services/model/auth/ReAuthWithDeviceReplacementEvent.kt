/*
 * Authentication event carrying a nullable Authentication result, like LoginEvent.
 */
package de.meldalio.entertaintv.services.model.auth

import de.meldalio.entertaintv.services.model.Authentication

class ReAuthWithDeviceReplacementEvent : AuthEvent<Authentication?>()
