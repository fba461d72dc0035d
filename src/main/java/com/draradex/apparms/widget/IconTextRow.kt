package com.draradex.apparms.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A row with a label (android:text in the layout) on the left and a sub text on the right.
 */
class IconTextRow(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val subText = TextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        val label = TextView(context)
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        label.text = a.getText(0)
        a.recycle()
        addView(label, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(subText)
    }

    fun setSubText(text: String?) {
        subText.text = text
    }
}
