/*
 * Second step of binding a bank card. It shows the phone number from the BankInfoAuth launch
 * extra. When the MulEditText asks for a code, it requests one with userBankCardBind using the
 * card number and phone. The confirm button passes the typed code to bindConfirm. A value on
 * bindState sets the activity result and closes the host.
 */
package com.draradex.whitecard.ui.auth

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.draradex.whitecard.ExtraKeys
import com.draradex.whitecard.R
import com.draradex.whitecard.model.local.BankInfoAuth
import com.draradex.whitecard.ui.base.UniqueActivity
import com.draradex.whitecard.ui.viewmodel.BankCardAuthViewModel
import com.draradex.whitecard.wedgit.MulEditText

/**
 * Second step of the bank card: an SMS code sent to the card's phone confirms the binding.
 */
class BankPhoneAuthFragment : UniqueActivity.UniFragment() {
    private lateinit var bankCardAuthViewModel: BankCardAuthViewModel
    /**
     * An empty BankInfoAuth until onCreateWithExtras, which runs in onCreate before
     * onPostActivityCreated reads it, replaces it with the extra.
     */
    private var bankInfoAuth = BankInfoAuth()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bank_phone_auth, container, false)
    }

    override fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {
        extras?.getParcelable<BankInfoAuth>(ExtraKeys.BANK_INFO)?.let { bankInfoAuth = it }
    }

    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        bankCardAuthViewModel = ViewModelProviders.of(this).get(BankCardAuthViewModel::class.java)
        bankCardAuthViewModel.bindState.observe(this, Observer {
            // The caller sees result code AUTH_BANK_CARD + 1 with BIND_CARD_SUCCESS set to true.
            activity?.setResult(BankCardAuthFragment.AUTH_BANK_CARD + 1, Intent().putExtra(ExtraKeys.BIND_CARD_SUCCESS, true))
            finish()
        })

        requireView().findViewById<TextView>(R.id.phone).text = bankInfoAuth.bankPhone
        val authCode = requireView().findViewById<MulEditText>(R.id.authCode)
        authCode.setOnGetAuthCodeListener(object : MulEditText.OnGetAuthCodeListener {
            override fun onGetAuthClick() {
                bankCardAuthViewModel.userBankCardBind(bankInfoAuth.bankCardNum, bankInfoAuth.bankPhone)
            }
        })
        requireView().findViewById<View>(R.id.confirm).setOnClickListener {
            // Sends the code as typed, empty or not.
            bankCardAuthViewModel.bindConfirm(authCode.text)
        }
    }
}
