/*
 * Looks up a permission by package name, then by permission name; a missing entry at either level
 * yields null.
 */
package de.meldalio.magentatv.secureprovider.permission

abstract class AbstractPermissionProvider: PermissionProvider {

    override fun getPermission(packageName: String, permissionName: String): DtagPermission? {
        return permissions[packageName]?.get(permissionName)
    }
}
