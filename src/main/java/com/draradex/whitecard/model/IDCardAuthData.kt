package com.draradex.whitecard.model

/**
 * 身份证识别结果，字段同 Api.idCardInfoSave 提交的字段
 */
data class IDCardAuthData(
    val name: String = "",
    val idcardNum: String = "",
    val idcardAddress: String = "",
    val validation: String = ""
)
