package com.draradex.whitecard.model

import com.draradex.apparms.widget.notice.Notice

/**
 * 公告: format 1 content is HTML, otherwise a url.
 */
data class NoticeData(
    override val title: String? = "",
    val format: Int = 0,
    val content: String = ""
) : Notice
