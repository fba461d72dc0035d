package com.draradex.whitecard.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.draradex.whitecard.R

/**
 * Written by hand in place of the data binding compiler's class for layout fragment_bankcard.
 */
class FragmentBankcardBinding(val root: View) {

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): FragmentBankcardBinding {
            val root = inflater.inflate(R.layout.fragment_bankcard, parent, false)
            if (attach) parent?.addView(root)
            return FragmentBankcardBinding(root)
        }
    }
}
