/*
 * Wraps a UserClient built lazily from the base URL, so it is created only on first access.
 */
package com.welvotra.sdks.smartvoicekitui.businesslogic.user

import android.content.Context
import com.welvotra.sdks.smartvoicekitcore.api.user.UserClient

class UserServiceImpl(baseUrl: String, context: Context) {
    private val userClient by lazy { UserClient.create(baseUrl) }
}
