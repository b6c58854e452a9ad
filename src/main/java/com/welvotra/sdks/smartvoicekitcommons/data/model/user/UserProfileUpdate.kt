/*
 * Pairs an optional locale with an optional display name for a profile change.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.user

data class UserProfileUpdate(val locale: String?, var displayName: String?)
