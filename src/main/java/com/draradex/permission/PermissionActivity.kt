/*
 * Started by GPermission with the permission names as an extra; the answer goes to the static
 * callback, which is cleared so each request is answered once.
 */
package com.draradex.permission

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat

/**
 * Transparent helper screen: asks Android for the permissions, hands the answer to the pending
 * callback and closes.
 */
class PermissionActivity : Activity() {
    companion object {
        const val EX_PERMISSIONS = "permissions"
        internal var callback: PermissionCallback? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation, so a recreated screen does not ask a second time.
        if (savedInstanceState == null) {
            // The extra must be present, else !! throws; request code 1 is not checked in the
            // result.
            ActivityCompat.requestPermissions(this, intent.getStringArrayExtra(EX_PERMISSIONS)!!, 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Closes whatever the result; with no pending callback nothing else happens.
        finish()
        val pending = callback ?: return
        callback = null
        val denied = permissions.filterIndexed { i, _ -> grantResults[i] != PackageManager.PERMISSION_GRANTED }
        when {
            denied.isEmpty() -> pending.onPermissionGranted()
            // If Android would show a rationale for any denied permission, the whole denied list
            // goes to shouldShowRational; denied CAMERA and RECORD_AUDIO with a rationale for
            // RECORD_AUDIO only sends both. Otherwise the list goes to onPermissionReject.
            denied.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) } ->
                pending.shouldShowRational(denied.toTypedArray<String?>())
            else -> pending.onPermissionReject(denied.toTypedArray<String?>())
        }
    }
}
