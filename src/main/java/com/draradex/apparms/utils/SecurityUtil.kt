package com.draradex.apparms.utils

import java.security.MessageDigest

object SecurityUtil {
    // Lower-case hex of the MD5 of the UTF-8 bytes.
    fun md5Encrypt(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { String.format("%02x", it) }
    }
}
