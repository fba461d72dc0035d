package com.draradex.whitecard.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.draradex.whitecard.R

/**
 * Written in place of the data binding class of row_gain_credit (the generator does not run here).
 */
class RowGainCreditBinding(val root: View) {
    val name: TextView = root.findViewById(R.id.name)
    val status: TextView = root.findViewById(R.id.status)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RowGainCreditBinding {
            return RowGainCreditBinding(inflater.inflate(R.layout.row_gain_credit, parent, attachToParent))
        }
    }
}
