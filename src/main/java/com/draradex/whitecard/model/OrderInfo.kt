package com.draradex.whitecard.model

/**
 * 订单列表项
 */
data class OrderInfo(
    val orderNumber: String = "",
    val amount: Int = 0,
    val createTime: Long = 0
)
