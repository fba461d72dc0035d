/*
 * A horizontal row holding an EditText that takes the remaining width and a text button that
 * requests a code. The button stays hidden until setOnGetAuthCodeListener is called. A click
 * notifies the listener, sets seconds to 60 and posts the tick runnable on the main-thread
 * Handler. tick counts down once per second and redraws through showCountDown until seconds
 * reaches 0. showCountDown is the one place that updates the button and tells SameCallBack.
 */
package com.draradex.whitecard.wedgit

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.draradex.whitecard.R

/**
 * An input line (android:hint and android:inputType from the layout) with a "get code" button
 * that shows once an OnGetAuthCodeListener is set: a click calls it and counts down 60 seconds.
 */
class MulEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnGetAuthCodeListener {
        fun onGetAuthClick()
    }

    /**
     * Told every second of the countdown with the seconds left, 0 when it ends.
     */
    interface SameCallBack {
        fun onCountDown(second: Int)
    }

    private val editText = EditText(context)
    private val authButton = TextView(context)
    private val timer = Handler(Looper.getMainLooper())
    /**
     * Seconds left in the countdown; 0 means idle, and then the button is enabled.
     */
    private var seconds = 0
    private var onGetAuthCodeListener: OnGetAuthCodeListener? = null
    private var sameCallBack: SameCallBack? = null

    val text: String
        get() = editText.text.toString()

    /**
     * Starting from 60, the tick runs 60 times. It shows 59 down to 1 with the button disabled,
     * then 0, which re-enables the button with the resend text and posts no further tick.
     */
    private val tick = object : Runnable {
        override fun run() {
            seconds--
            showCountDown()
            if (seconds > 0) timer.postDelayed(this, 1000)
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Index 0 is hint and index 1 is inputType, following this array's order; a missing
        // inputType keeps the EditText's own default.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.hint, android.R.attr.inputType))
        editText.hint = a.getText(0)
        editText.inputType = a.getInt(1, editText.inputType)
        a.recycle()
        editText.background = null
        addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        authButton.setText(R.string.home_get_code)
        authButton.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
        authButton.setPadding(24, 16, 24, 16)
        authButton.visibility = View.GONE
        // While counting, the button is disabled, so a click cannot start a second tick chain.
        authButton.setOnClickListener {
            onGetAuthCodeListener?.onGetAuthClick()
            seconds = 60
            showCountDown()
            timer.postDelayed(tick, 1000)
        }
        addView(authButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    private fun showCountDown() {
        // Enabled only at 0. showCountDown first runs on the first click, so until then the label
        // stays home_get_code.
        authButton.isEnabled = seconds == 0
        authButton.text = if (seconds > 0) context.getString(R.string.home_second_x, seconds) else context.getString(R.string.home_code_resend)
        sameCallBack?.onCountDown(seconds)
    }

    fun addTextChangeListener(watcher: TextWatcher) {
        editText.addTextChangedListener(watcher)
    }

    fun setOnGetAuthCodeListener(listener: OnGetAuthCodeListener) {
        onGetAuthCodeListener = listener
        authButton.visibility = View.VISIBLE
    }

    fun setSameCallBack(callBack: SameCallBack) {
        sameCallBack = callBack
    }
}
