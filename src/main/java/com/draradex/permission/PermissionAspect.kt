package com.draradex.permission

import android.content.Context
import androidx.fragment.app.Fragment
import org.aspectj.lang.ProceedingJoinPoint
import org.aspectj.lang.annotation.Around
import org.aspectj.lang.annotation.Aspect

/**
 * Runs a @Permission method (in an Activity or a Fragment) only once its permissions are granted.
 */
@Aspect
class PermissionAspect {

    @Around("execution(@com.draradex.permission.Permission * *(..)) && @annotation(permission)")
    fun aroundPermission(joinPoint: ProceedingJoinPoint, permission: Permission): Any? {
        val target = joinPoint.getThis()
        val context = if (target is Fragment) target.requireContext() else target as Context
        GPermission.request(context, permission.permissions,
                PermissionAspectCallback(joinPoint, permission.rationales, permission.rejects))
        return null
    }
}
