/*
 * Wraps a server reply, where code 200 means success and code 211 or 214 means an expired login.
 */
package com.draradex.whitecard.net

data class HttpResult<T>(val code: Int, val data: T?, val msg: String) {
    fun isSuccess(): Boolean {
        return code == 200
    }

    fun loginExpired(): Boolean {
        return code == 211 || code == 214
    }
}
