/*
 * A horizontal bar built in code: an arrow that finishes the hosting Activity when tapped, and a
 * title filling the rest of the width, starting from android:text in the layout.
 */
package com.draradex.apparms.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A back arrow that finishes the Activity, and a title (android:text in the layout, or setTitle).
 */
class TitleBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val backView = TextView(context)
    private val titleView = TextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        // 12dp in pixels, e.g. 36 px at density 3.
        val padding = (12 * resources.displayMetrics.density).toInt()
        backView.text = "\u2190"
        backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        backView.setPadding(padding, padding, padding, padding)
        // The view must be inflated with an Activity context, or the cast throws on click.
        backView.setOnClickListener { (context as Activity).finish() }
        addView(backView)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        titleView.text = a.getText(0)
        a.recycle()
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setTitle(text: CharSequence?) {
        titleView.text = text
    }

    fun getTitle(): CharSequence {
        return titleView.text
    }
}
