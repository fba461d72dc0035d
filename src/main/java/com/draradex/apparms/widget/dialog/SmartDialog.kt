/*
 * Wraps a Dialog for an Activity, configured by setters chained after solo. show first has the
 * controller create its view and then set it up, passing this SmartDialog so the controller can
 * call dismiss; only then is a title-less Dialog built around the view.
 */
package com.draradex.apparms.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window

/**
 * A dialog over an Activity showing the view of a BaseCustomViewController, as wide as the screen
 * times widthScale. The controller's view is created and initialised inside show().
 */
class SmartDialog private constructor(private val activity: Activity) {
    private var controller: BaseCustomViewController? = null
    /**
     * Defaults: a tap outside closes the dialog, and it is as wide as the screen.
     */
    private var cancelableOnTouchOutside = true
    private var widthScale = 1f
    private var dialog: Dialog? = null

    abstract class BaseCustomViewController {
        abstract fun onCreateView(): View

        abstract fun onInitView(view: View, dialog: SmartDialog)
    }

    fun setCustomViewController(controller: BaseCustomViewController): SmartDialog {
        this.controller = controller
        return this
    }

    fun setCancelableOnTouchOutside(cancelable: Boolean): SmartDialog {
        cancelableOnTouchOutside = cancelable
        return this
    }

    fun setWidthScale(scale: Float): SmartDialog {
        widthScale = scale
        return this
    }

    fun show(): SmartDialog {
        // A controller must be set before show, else the !! throws.
        val view = controller!!.onCreateView()
        controller!!.onInitView(view, this)
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside)
        dialog.show()
        // Screen width times widthScale: 1080 px at 0.8 gives 864 px; height wraps the content.
        val width = (activity.resources.displayMetrics.widthPixels * widthScale).toInt()
        dialog.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Only the latest Dialog is kept, so after two show calls dismiss closes only the second;
        // before any show, dismiss does nothing.
        this.dialog = dialog
        return this
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    companion object {
        fun solo(activity: Activity): SmartDialog {
            return SmartDialog(activity)
        }
    }
}
