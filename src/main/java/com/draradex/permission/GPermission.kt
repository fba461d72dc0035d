/*
 * Checks and requests runtime permissions: when all are granted the callback runs at once,
 * otherwise it is parked in PermissionActivity's static field for that activity to answer.
 */
package com.draradex.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object GPermission {
    var globalConfigCallback: GlobalConfigCallback? = null

    interface GlobalConfigCallback {
        fun shouldShowRational(permissions: Array<String?>, rationales: IntArray)

        fun onPermissionReject(permissions: Array<String?>, rejects: IntArray)
    }

    fun hasSelfPermissions(context: Context, permissions: Array<String>): Boolean {
        // True only if every permission is granted; an empty array gives true.
        return permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * Granted already: onPermissionGranted now. Otherwise PermissionActivity asks Android and
     * reports the answer to the callback.
     */
    fun request(context: Context, permissions: Array<String>, callback: PermissionCallback) {
        if (hasSelfPermissions(context, permissions)) {
            callback.onPermissionGranted()
            return
        }
        // Only one request can be pending: a second one before the first is answered replaces its
        // callback.
        PermissionActivity.callback = callback
        val intent = Intent(context, PermissionActivity::class.java)
                .putExtra(PermissionActivity.EX_PERMISSIONS, permissions)
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
