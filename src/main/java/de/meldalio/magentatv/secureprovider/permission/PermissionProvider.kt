/*
 * Supplies permissions keyed by package name, then by permission name. init takes a Context and
 * returns a provider, and the interface is a KoinComponent.
 */
package de.meldalio.magentatv.secureprovider.permission

import android.content.Context
import org.koin.core.component.KoinComponent

interface PermissionProvider: KoinComponent {
    val permissions: Map<String, Map<String, DtagPermission>>
    fun init(context: Context):PermissionProvider
    fun getPermission(packageName: String, permissionName: String): DtagPermission?
}
