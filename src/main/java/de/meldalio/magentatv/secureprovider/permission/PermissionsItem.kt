/*
 * One named permission with its description and the packages it covers.
 */
package de.meldalio.magentatv.secureprovider.permission

import java.io.Serializable

data class PermissionsItem(val packages: List<Package>, val permissionName: String, val description: String): Serializable
