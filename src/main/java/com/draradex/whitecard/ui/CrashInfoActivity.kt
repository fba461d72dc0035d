/*
 * Displays the Throwable from the CRASH_INFO extra as full stack trace text in a TextView.
 */
package com.draradex.whitecard.ui

import android.os.Bundle
import android.util.Log
import android.widget.TextView
import com.draradex.whitecard.ExtraKeys
import com.draradex.whitecard.R
import com.draradex.whitecard.ui.base.BaseActivity

/**
 * Shows the stack trace of the exception App's uncaught-exception handler hands over.
 */
class CrashInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crash_info)
        // With no extra, e is null and the trace is empty, so the view shows nothing.
        val e = intent.getSerializableExtra(ExtraKeys.CRASH_INFO) as Throwable?
        findViewById<TextView>(R.id.crashInfo).text = Log.getStackTraceString(e)
    }
}
