package com.draradex.apparms.widget.notice

/**
 * One line of NoticeView: the text shown for it.
 */
interface Notice {
    val title: String?
}
