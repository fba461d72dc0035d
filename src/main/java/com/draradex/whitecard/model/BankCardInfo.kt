package com.draradex.whitecard.model

/**
 * 银行卡信息
 */
data class BankCardInfo(
    val agencyId: Int,
    val bankCardNum: String,
    val bankCode: String,
    val bankId: Int,
    val bankName: String,
    val bankPhone: String,
    val createTime: Long,
    val id: Int,
    val name: String,
    val requestId: String,
    val status: Int,
    val updateTime: Long,
    val userId: Int
)
