package com.draradex.permission

/**
 * A method marked with it runs only once the permissions are granted (PermissionAspect).
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Permission(val permissions: Array<String>,
                            val rationales: IntArray = [],
                            val rejects: IntArray = [])
