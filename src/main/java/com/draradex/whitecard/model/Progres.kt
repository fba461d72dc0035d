package com.draradex.whitecard.model

/**
 * 借款进度中的一步
 */
data class Progres(
    val title: String = "",
    val time: String = ""
)
