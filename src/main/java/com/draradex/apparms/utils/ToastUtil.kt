/*
 * Shows short toasts with a Context stored by init, which must run before any showToast or the
 * lateinit field throws.
 */
package com.draradex.apparms.utils

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

object ToastUtil {
    @SuppressLint("StaticFieldLeak")
    private lateinit var mContext: Context

    fun init(context: Context) {
        // Keeping the application context means no Activity is held in the static field.
        mContext = context.applicationContext
    }

    fun showToast(msg: String?) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
    }

    fun showToast(@StringRes resId: Int) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show()
    }
}
