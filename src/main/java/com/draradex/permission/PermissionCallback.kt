/*
 * Receives a permission request's outcome: all granted, or the denied names.
 */
package com.draradex.permission

interface PermissionCallback {
    fun onPermissionGranted()

    fun shouldShowRational(permissions: Array<String?>)

    fun onPermissionReject(permissions: Array<String?>)
}
