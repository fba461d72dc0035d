package com.draradex.whitecard.ui

import android.text.Editable
import com.draradex.apparms.utils.ValidationWatcher
import com.draradex.whitecard.wedgit.dialog.MessageConfirmController

/**
 * Confirm of the refund dialog is enabled only while a code is typed.
 */
class RefundTextWatcher(private val controller: MessageConfirmController) : ValidationWatcher() {
    override fun afterTextChanged(s: Editable?) {
        controller.confirmEnable(!s.isNullOrEmpty())
    }
}
