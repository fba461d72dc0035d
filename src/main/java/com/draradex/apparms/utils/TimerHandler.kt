package com.draradex.apparms.utils

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Started with sendEmptyMessageDelayed(interval, delay): the message's `what` is the interval in
 * ms, and every tick counts up, calls onTimeUp(count) and sends the next one.
 */
class TimerHandler(private val callback: TimerCallback) : Handler(Looper.getMainLooper()) {
    private var count = 0

    interface TimerCallback {
        fun onTimeUp(count: Int)

        fun stopTimerTask() {
        }
    }

    override fun handleMessage(msg: Message) {
        count++
        sendEmptyMessageDelayed(msg.what, msg.what.toLong())
        callback.onTimeUp(count)
    }

    fun resetCount() {
        count = 0
    }
}
