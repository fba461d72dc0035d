package com.draradex.whitecard.model

/**
 * 订单详情
 */
data class OrderDetail(
    val orderNumber: String = "",
    val status: String = "",
    val loan: String = "",
    val days: Int = 0,
    val payment: String = "",
    val repaymentDate: Long = 0,
    val bankNumber: String = ""
)
