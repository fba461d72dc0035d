package com.draradex.whitecard.model

/**
 * 借款确认信息
 */
data class LoanDetail(
    val loan: String = "",
    val days: Int = 0,
    val stampTax: String = "",
    val obtain: String = "",
    val bankNumber: String = ""
)
