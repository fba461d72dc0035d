/*
 * Holds the application Context for the process: init stores it and getContext returns it,
 * throwing if init has not run.
 */
package com.draradex.apparms.utils

import android.annotation.SuppressLint
import android.content.Context

object Utils {
    @SuppressLint("StaticFieldLeak")
    private lateinit var mContext: Context

    fun init(context: Context) {
        mContext = context.applicationContext
    }

    fun getContext(): Context {
        return mContext
    }
}
