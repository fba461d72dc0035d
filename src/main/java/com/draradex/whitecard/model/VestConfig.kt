package com.draradex.whitecard.model

//配置信息
data class VestConfig(
        val GETUI_APP_ID: String,
        val GETUI_APP_KEY: String,
        val GETUI_APP_SECRET: String,
        val UMENG_APP_KEY: String,
        val appType: Map<String, Int>,
        val createdAt: String,
        val host: String,
        val h5: Map<String, String>,
        val objectId: String,
        val updatedAt: String
)
