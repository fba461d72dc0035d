package com.draradex.whitecard.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.draradex.whitecard.R
import com.draradex.whitecard.model.BankCardInfo

/**
 * Written by hand in place of the data binding compiler's class for layout row_bankcard:
 * executePendingBindings shows data's bank name and card number, as the layout's expressions would.
 */
class RowBankcardBinding(val root: View) {
    val bankName: TextView = root.findViewById(R.id.bankName)
    val cardNo: TextView = root.findViewById(R.id.cardNo)
    var data: BankCardInfo? = null

    fun executePendingBindings() {
        bankName.text = data?.bankName
        cardNo.text = data?.bankCardNum
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): RowBankcardBinding {
            val root = inflater.inflate(R.layout.row_bankcard, parent, false)
            if (attach) parent?.addView(root)
            return RowBankcardBinding(root)
        }
    }
}
