/*
 * Supplies the custom content of a SmartDialog that holds a title, a hint line, a replaceable
 * content area, a confirm button and a close icon. SmartDialog obtains the view from onCreateView
 * and then calls onInitView, which binds the widgets and wires both clicks to listeners that are
 * read at click time. The text, visibility and content setters check their widget for null, so
 * calls made before onInitView are silently ignored.
 */
package com.draradex.whitecard.wedgit.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.draradex.apparms.widget.dialog.SmartDialog
import com.draradex.whitecard.R

class MessageConfirmController(var context: Context) : SmartDialog.BaseCustomViewController() {


    private var onCancelClickListener: OnCancelClickListener? = null
    private var onConfirmClickListener: OnConfirmClickListener? = null
    var contentContainer: FrameLayout? = null
    private var title: TextView? = null
    private var confirm: TextView? = null
    private var hintMsg: TextView? = null
    private var close: ImageView? = null
    private var blank: ImageView? = null


    interface OnCancelClickListener {
        fun onCancel(dialog: SmartDialog)
    }

    interface OnConfirmClickListener {
        fun onConfirm(dialog: SmartDialog)
    }


    override fun onCreateView(): View {
        return LayoutInflater.from(context).inflate(R.layout.message_comifrm_dialog, null, false)
    }

    override fun onInitView(view: View, dialog: SmartDialog) {
        close = view.findViewById(R.id.close)
        blank = view.findViewById(R.id.blank)
        // With no cancel listener, the close icon dismisses the dialog itself; once a listener is
        // set, dismissing is left to that listener.
        close!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (onCancelClickListener != null) {
                    onCancelClickListener!!.onCancel(dialog)
                }
                if (onCancelClickListener == null)
                    dialog.dismiss()
            }
        })
        // The confirm button never dismisses the dialog here; without a confirm listener, a click
        // does nothing.
        view.findViewById<TextView>(R.id.confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (onConfirmClickListener != null) {
                    onConfirmClickListener!!.onConfirm(dialog)
                }
            }
        })
        contentContainer = view.findViewById(R.id.contentContainer)
        hintMsg = view.findViewById(R.id.hintMsg)
        title = view.findViewById(R.id.title)
        confirm = view.findViewById(R.id.confirm)
    }

    fun setOnCancelClickListener(l: OnCancelClickListener) { onCancelClickListener = l }

    fun setOnConfirmClickListener(l: OnConfirmClickListener) { onConfirmClickListener = l }

    /**
     * Replaces whatever the container held, stretching the new view to full width and wrapping its
     * height.
     */
    fun setContentView(view: View) {
        if (contentContainer != null) {
            contentContainer!!.removeAllViews()
            view.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
            )
            contentContainer!!.addView(view)
        }

    }

    /**
     * The blank image is toggled together with the close icon and is assumed to exist whenever
     * close does.
     */
    fun closeVisable(visible: Boolean) {
        if (close != null) {
            close!!.visibility = if (visible) View.VISIBLE else View.GONE
            blank!!.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    fun titleText(titleText: String) {
        if (title != null) {
            title!!.text = titleText
            // A blank title such as "  " hides the title row rather than leaving empty space;
            // hintMsg below follows the same rule.
            title!!.visibility = if (titleText.isBlank()) View.GONE else View.VISIBLE
        }
    }

    fun confirmText(confirmText: String) {
        if (confirm != null) {
            confirm!!.text = confirmText
        }
    }

    fun hintMsg(msg: String) {
        if (hintMsg != null) {
            hintMsg!!.text = msg
            hintMsg!!.visibility = if (msg.isBlank()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Disabling the confirm button stops its click listener from firing.
     */
    fun confirmEnable(enable: Boolean) {
        if (confirm != null) {
            confirm!!.isEnabled = enable
        }
    }


}
