/*
 * A separate auth event type with an optional Authentication result and no behavior of its own.
 */
package de.meldalio.entertaintv.services.model.auth

import de.meldalio.entertaintv.services.model.Authentication

class SilentLoginWithDeviceReplacementEvent : AuthEvent<Authentication?>()
{
}
