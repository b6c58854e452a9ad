package app.di

import android.content.Context
import app.core.ServiceLocator
import de.meldalio.magentatv.secureprovider.permission.AbstractPermissionProvider
import de.meldalio.magentatv.secureprovider.permission.DtagPermission
import de.meldalio.magentatv.secureprovider.permission.PermissionProvider

/**
 * The other apps that may read the tokens of the secure content provider: the control metadata's
 * package permissions, by permission name (the token type, e.g. "auth.jwt") and package. Read at
 * each check, so that it follows the metadata that initApp loads.
 */
class ThirdPartyPermissionProvider : AbstractPermissionProvider() {

    override val permissions: Map<String, Map<String, DtagPermission>>
        get() = ServiceLocator.serviceRegistry.controlMetadata?.packagePermissions?.permissions.orEmpty()
            .associate { item -> item.permissionName to item.packages.associate { it.name to it.toPermission(item.description) } }

    override fun init(context: Context): PermissionProvider = this
}
