package com.draradex.whitecard.model

/**
 * 魔蝎 sdk 配置
 */
data class MoxieConfig(
    val userId: String = "",
    val appkey: String = "",
    val idcard: String = "",
    val name: String = "",
    val phone: String = ""
)
