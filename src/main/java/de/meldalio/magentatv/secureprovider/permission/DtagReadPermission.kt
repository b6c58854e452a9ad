/*
 * A fingerprint-checked permission that reports read level; it inherits all caller checking
 * unchanged.
 */
package de.meldalio.magentatv.secureprovider.permission

import java.math.BigInteger

class DtagReadPermission(packageName: String, signature: BigInteger, description: String): AbstractDtagPermissionImpl(packageName, signature, description) {
    override fun permissionLevel(): DtagPermission.PermissionLevel = DtagPermission.PermissionLevel.ReadLevel
}
