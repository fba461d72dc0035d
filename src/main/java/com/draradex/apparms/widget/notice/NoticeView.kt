/*
 * A ViewFlipper showing each notice title as one single-line, vertically centered text filling the
 * view, cycling when there are two or more. setNoticeList replaces all lines, and a tap passes its
 * notice to whichever listener is set at that moment.
 */
package com.draradex.apparms.widget.notice

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import android.widget.ViewFlipper

/**
 * Shows the notices' titles one after another, one line each.
 */
class NoticeView(context: Context, attrs: AttributeSet?) : ViewFlipper(context, attrs) {
    private var listener: OnNoticeClickListener? = null

    interface OnNoticeClickListener {
        fun onNoticeClick(notice: Notice)
    }

    fun setOnNoticeClickListener(listener: OnNoticeClickListener) {
        this.listener = listener
    }

    fun setNoticeList(notices: List<Notice>) {
        stopFlipping()
        removeAllViews()
        for (notice in notices) {
            val text = TextView(context)
            text.text = notice.title
            text.setSingleLine()
            text.gravity = Gravity.CENTER_VERTICAL
            text.setOnClickListener { listener?.onNoticeClick(notice) }
            addView(text, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        // With one line or none there is nothing to cycle, so the view stays still.
        if (childCount > 1) startFlipping()
    }
}
