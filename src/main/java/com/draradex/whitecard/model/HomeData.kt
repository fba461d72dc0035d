/*
 * Immutable record of an amount, type code, order number, payment and overdue strings, an optional
 * progress list and a repayment timestamp.
 */
package com.draradex.whitecard.model

/**
 * progress may be null, so callers must handle an absent list.
 */
data class HomeData(
    val progress: List<Progres>?,
    val type: Int,
    val amount: Int,
    // 跳转页面
    val url: String,
    val orderNumber: String,
    val payment: String,
    val arrivalTime: String,
    val exceedDays: String,
    val exceedFee: String,
    //还款时间
    val repaymentDate: Long
)
