/*
 * Holds the Android permissions the app asks for, each paired with the request code that
 * identifies it when the permission result comes back.
 */
package jp.co.aldelio.Aldelio1.common.utils

import android.Manifest

object Permissions {
    /**
     * Pairs a manifest permission string with the request code used when asking for it.
     */
    data class Permission (val name: String, val code: Int)

    /**
     * The codes run from 0 to 4, one per permission, so a result callback can tell the requests
     * apart. A new permission needs a new, distinct value.
     */
    const val VERIFY_CAMERA_PERMISSIONS_REQUEST       = 0 // Id to identify a camera permission request.
    const val VERIFY_ACCESS_FINE_LOCATION_PERMISSIONS_REQUEST = 1 // Id to identify location permission.
    const val VERIFY_ACCESS_COARSE_LOCATION_PERMISSIONS_REQUEST = 2 // Id to identify location permission.
    const val VERIFY_READ_EXTERNAL_STORAGE_PERMISSIONS_REQUEST = 3 // Id to identify storage read permission.
    const val VERIFY_WRITE_EXTERNAL_STORAGE_PERMISSIONS_REQUEST = 4 // Id to identify storage write permission.

    val PERMISSIONS = arrayOf(
        Permission(Manifest.permission.CAMERA, Permissions.VERIFY_CAMERA_PERMISSIONS_REQUEST),
        Permission(Manifest.permission.ACCESS_FINE_LOCATION, Permissions.VERIFY_ACCESS_FINE_LOCATION_PERMISSIONS_REQUEST),
        Permission(Manifest.permission.ACCESS_COARSE_LOCATION, Permissions.VERIFY_ACCESS_COARSE_LOCATION_PERMISSIONS_REQUEST),
        Permission(Manifest.permission.READ_EXTERNAL_STORAGE, Permissions.VERIFY_READ_EXTERNAL_STORAGE_PERMISSIONS_REQUEST),
        Permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Permissions.VERIFY_WRITE_EXTERNAL_STORAGE_PERMISSIONS_REQUEST)
    )

    /**
     * Lists the same five names in the same order as PERMISSIONS, but as a separate array, so
     * editing one without the other makes them differ.
     */
    val PERMISSION_NAMES = arrayOf(
        Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Holds only the two location entries and reuses their codes from PERMISSIONS.
     */
    val PERMISSIONS_NO_CAMERA = arrayOf(
        Permission(Manifest.permission.ACCESS_FINE_LOCATION, VERIFY_ACCESS_FINE_LOCATION_PERMISSIONS_REQUEST),
        Permission(Manifest.permission.ACCESS_COARSE_LOCATION, VERIFY_ACCESS_COARSE_LOCATION_PERMISSIONS_REQUEST)
    )

}
