package com.draradex.whitecard.model

/**
 * 认证状态: status 1 means every auth is done; each item status 1 means that item is done.
 */
data class AuthInfo(
    val money: Int = 0,
    val status: Int = 0,
    val idcardStatus: Int? = null,
    val faceStatus: Int? = null,
    val infoStatus: Int? = null,
    val phoneStatus: Int? = null,
    val alipayStatus: Int? = null,
    val bankStatus: Int? = null
)
