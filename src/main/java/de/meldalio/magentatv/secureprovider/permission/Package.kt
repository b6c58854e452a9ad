/*
 * Holds a package name with a colon-separated hex signature and turns them into a read-level
 * permission.
 */
package de.meldalio.magentatv.secureprovider.permission

import java.io.Serializable
import java.math.BigInteger

data class Package(val name: String, val signature: String): Serializable {
    fun toPermission(description: String): DtagPermission = DtagReadPermission(
            packageName = name,
            signature = BigInteger(signature.replace(":", ""), 16),
            description = description
    )
}
