/*
 * Serializable wrapper around a list of permission entries.
 */
package de.meldalio.magentatv.secureprovider.permission

import java.io.Serializable

data class Permissions(val permissions: List<PermissionsItem>): Serializable
