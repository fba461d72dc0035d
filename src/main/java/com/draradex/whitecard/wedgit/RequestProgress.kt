/*
 * Keeps one shared loading dialog on screen while any number of requests are in flight, counting
 * show calls against dismiss calls in an atomic counter. The first show creates the dialog through
 * the private ProgressDialog helper, or re-shows the one it kept, and later shows only raise the
 * count. Each dismiss lowers the count, and the dialog closes when the count reaches zero;
 * dismissAll clears the count at once. change swaps in a freshly built dialog without changing how
 * many requests are counted.
 */
package com.draradex.whitecard.wedgit

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.draradex.whitecard.R
import java.util.concurrent.atomic.AtomicInteger

/**
 * The cancel listener is attached to every dialog this instance builds.
 */
class RequestProgress(private val mOnCancelListener: DialogInterface.OnCancelListener) {

    /**
     * Number of outstanding show calls; the dialog stays up while this is above zero.
     */
    private val mCounter = AtomicInteger(0)
    /**
     * Kept after dismissal so that a later first show can re-show it instead of building another.
     */
    private var mDialog: Dialog? = null

    @JvmOverloads
    fun show(activity: Activity, cancelable: Boolean = true, loadStatus: Int = 1, msg: String = "") {
        if (activity.isFinishing) return
        // Only the call that moves the count from zero shows anything. At a nonzero count, or when
        // an existing dialog is re-shown, the cancelable, loadStatus and msg arguments are not
        // used.
        if (mCounter.get() == 0) {
            if (mDialog == null) {
                mDialog = ProgressDialog.show(activity, mOnCancelListener, cancelable, loadStatus, msg)
            } else {
                mDialog!!.show()
            }
            mCounter.incrementAndGet()
        } else {
            mCounter.incrementAndGet()
        }
    }

    fun dismiss() {
        // Keeps the count from going below zero when dismiss is called more often than show.
        if (mCounter.get() == 0) return
        mCounter.decrementAndGet()
        if (mCounter.get() == 0 && mDialog != null && mDialog!!.isShowing) {
            mDialog!!.dismiss()
        }
    }

    fun dismissAll() {
        mCounter.set(0)
        if (mDialog != null && mDialog!!.isShowing) {
            mDialog!!.dismiss()
        }
    }

    fun showing(): Boolean {
        return mCounter.get() > 0 && mDialog != null && mDialog!!.isShowing
    }


    /**
     * Example: with a count of 2, the old dialog closes, dismiss drops the count to 1 without
     * touching the dialog, a new dialog is shown, and the count returns to 2.
     */
    fun change(activity: Activity, cancelable: Boolean = true, loadStatus: Int = 1, msg: String = "") {
        if (activity.isFinishing) return
        // The dialog being replaced closes, also while other requests are still counted.
        mDialog?.dismiss()
        if (mCounter.get() == 0) {
            if (mDialog == null) {
                mDialog = ProgressDialog.show(activity, mOnCancelListener, cancelable, loadStatus, msg)
            } else {
                // At a count of zero this returns at once, so it changes nothing here.
                dismiss()
                mDialog = ProgressDialog.show(activity, mOnCancelListener, cancelable, loadStatus, msg)
            }
            mCounter.incrementAndGet()
        } else {
            dismiss()
            mDialog = ProgressDialog.show(activity, mOnCancelListener, cancelable, loadStatus, msg)
            mCounter.incrementAndGet()
        }
    }

    private object ProgressDialog {
        fun show(context: Context, cancelListener: DialogInterface.OnCancelListener, cancelable: Boolean, loadStatus: Int, msg: String): Dialog {
            val dialog = Dialog(context, R.style.DialogTheme_NoTitle)
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setContentView(customView(context, loadStatus, msg))
            dialog.setOnCancelListener(cancelListener)
            dialog.show()
            return dialog
        }

        private fun createView(context: Context): View {
            val layout = RelativeLayout(context)
            val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyle)
            progressBar.isIndeterminate = true
            progressBar.visibility = View.VISIBLE
            val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            layout.addView(progressBar, layoutParams)
            return layout
        }

        /**
         * Builds the dialog body from the status code. Status 1 shows the spinner with the loading
         * text, and 2 shows the success icon and text. Statuses 3 and 4 both show the error icon,
         * with the load-failure or network-failure text. Any other status leaves the image visible
         * with whatever the layout itself provides.
         */
        private fun customView(context: Context, loadStatus: Int, msg: String): View {
            val view = LayoutInflater.from(context).inflate(R.layout.view_request_progress, null, false)
            val progressBar = view.findViewById<ProgressBar>(R.id.progress)
            val imageView = view.findViewById<ImageView>(R.id.iv)
            val textView = view.findViewById<TextView>(R.id.tv)

            // 默认隐藏进度条，显示图片
            progressBar.visibility = View.GONE
            imageView.visibility = View.VISIBLE

            when (loadStatus) {
                1 -> {
                    imageView.visibility = View.GONE
                    progressBar.visibility = View.VISIBLE
                    textView.text = context.getString(R.string.loading)
                }
                2 -> {
                    imageView.setImageResource(R.drawable.ic_load_success)
                    textView.text = context.getString(R.string.load_success)
                }
                3 -> {
                    imageView.setImageResource(R.drawable.ic_load_error)
                    textView.text = context.getString(R.string.load_fail)
                }
                4 -> {
                    imageView.setImageResource(R.drawable.ic_load_error)
                    textView.text = context.getString(R.string.net_work_fail)
                }
            }

            // A non-empty message replaces the status text, so status 2 with msg "Saved" shows the
            // success icon captioned Saved.
            if (msg.isNotEmpty()) {
                textView.text = msg
            }

            return view
        }
    }
}
