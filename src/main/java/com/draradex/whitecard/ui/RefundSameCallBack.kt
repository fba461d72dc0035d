package com.draradex.whitecard.ui

import android.view.View
import android.widget.TextView
import com.draradex.whitecard.R
import com.draradex.whitecard.wedgit.MulEditText

/**
 * Shows the code countdown of the refund dialog's MulEditText in the dialog's hint line as well.
 */
class RefundSameCallBack(private val root: View) : MulEditText.SameCallBack {
    override fun onCountDown(second: Int) {
        root.findViewById<TextView>(R.id.refundHint).text =
            if (second > 0) root.context.getString(R.string.home_code_sent_x, second)
            else root.context.getString(R.string.home_code_resend)
    }
}
