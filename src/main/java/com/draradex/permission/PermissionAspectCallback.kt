/*
 * Routes the outcome of a permission request back to an AspectJ join point: on grant it resumes
 * the intercepted method, and on rationale or rejection it forwards the permissions with this
 * call's int arrays to the global config callback.
 */
package com.draradex.permission

import org.aspectj.lang.ProceedingJoinPoint

class PermissionAspectCallback(private val joinPoint: ProceedingJoinPoint,
                               private val rationales: IntArray,
                               private val rejects: IntArray) : PermissionCallback {
    override fun onPermissionGranted() {
        try {
            joinPoint.proceed()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun shouldShowRational(permissions: Array<String?>) {
        // GPermission.globalConfigCallback must be set before any rationale or rejection arrives;
        // a null value throws here.
        GPermission.globalConfigCallback!!.shouldShowRational(permissions, rationales)
    }

    override fun onPermissionReject(permissions: Array<String?>) {
        GPermission.globalConfigCallback!!.onPermissionReject(permissions, rejects)
    }
}
