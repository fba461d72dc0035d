/*
 * Collects a user's bank card details (holder name, card number, bank and phone) and submits them
 * through BankCardAuthViewModel. Card data can come from a camera photo, which goes to
 * authBankCard and comes back through bankCardData to fill the number and bank. It can also come
 * from an options picker fed by getBankList, or from typing. Pressing next copies the fields into
 * the shared bankInfoAuth object and calls saveUserBankCard; a saveState emission then opens
 * BankPhoneAuthFragment with that object under AUTH_BANK_CARD. The lateinit view model is set in
 * onPostActivityCreated, which also registers every click listener, so each path that uses it
 * starts after that call.
 */
package com.draradex.whitecard.ui.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.draradex.apparms.utils.ToastUtil
import com.draradex.apparms.utils.ValidationWatcher
import com.draradex.whitecard.ExtraKeys
import com.draradex.whitecard.R
import com.draradex.whitecard.model.BankCardData
import com.draradex.whitecard.model.SupportBank
import com.draradex.whitecard.model.local.BankInfoAuth
import com.draradex.whitecard.ui.base.BaseActivity
import com.draradex.whitecard.ui.base.BaseViewModel
import com.draradex.whitecard.ui.base.UniqueActivity
import com.draradex.whitecard.ui.viewmodel.BankCardAuthViewModel
import com.draradex.whitecard.utils.PlainImageEngine

class BankCardAuthFragment : UniqueActivity.UniFragment(), View.OnClickListener {
    private lateinit var bankCardAuthViewModel: BankCardAuthViewModel
    /**
     * Gathers bankId from the photo result or the picker, and name, card number and phone on next;
     * this same instance is handed to the phone screen.
     */
    private var bankInfoAuth = BankInfoAuth()
    private lateinit var picker: OptionsPickerView<SupportBank>
    /**
     * Prefilled into the name field; stays empty when there are no extras or no REAL_NAME key.
     */
    private var realName = ""

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bank -> {
                // Removes this fragment's earlier observers on supportBank before a new
                // observation is added for this tap.
                bankCardAuthViewModel.supportBank.removeObservers(this)
                bankCardAuthViewModel.getBankList().observe(this, Observer<ArrayList<SupportBank>> { list ->
                    showItemSelector(list, v)
                })
            }
            R.id.next -> {
                // Values are trimmed here, while the enable check only tests isBlank, so leading
                // or trailing spaces never reach the view model.
                bankInfoAuth.name = requireView().findViewById<TextView>(R.id.name).text.toString().trim()
                bankInfoAuth.bankCardNum = requireView().findViewById<EditText>(R.id.cardNo).text.toString().trim()
                bankInfoAuth.bankPhone = requireView().findViewById<EditText>(R.id.phone).text.toString().trim()
                bankCardAuthViewModel.saveUserBankCard(bankInfoAuth)
            }
            R.id.takePhoto -> {
                // Opens the camera rather than the gallery; the photo returns through
                // onActivityResult under CHOOSE_REQUEST.
                PictureSelector.create(this@BankCardAuthFragment)
                    .openCamera(PictureMimeType.ofImage()).imageEngine(PlainImageEngine)
                    .forResult(PictureConfig.CHOOSE_REQUEST)
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bank_card_auth, container, false)
    }

    override fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {
        extras?.let {
            // A missing key yields the empty default, leaving the name field blank until the user
            // types.
            realName = it.getString(ExtraKeys.REAL_NAME, "")
        }
    }

    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        bankCardAuthViewModel = ViewModelProviders.of(this).get(BankCardAuthViewModel::class.java)

        // Forwards load states to the host activity's network loading display; ignored when the
        // host is not a BaseActivity.
        val callback = object : BaseViewModel.LoadCallback {
            override fun loadState(loadState: Int) {
                if (activity is BaseActivity) {
                    (activity as BaseActivity).changeNetLoadState(loadState)
                }
            }
        }
        bankCardAuthViewModel.loadCallback = callback

        bankCardAuthViewModel.bankCardData.observe(this, Observer<BankCardData> { data ->
            if (data.bank_id < "0") {
                ToastUtil.showToast(R.string.bank_card_not_support)
                return@Observer
            }

            // Drops every whitespace character from the returned number, e.g. "6222 0200 1234"
            // becomes "622202001234" before it is shown.
            val numberBuilder: StringBuilder = StringBuilder()
            data.bank_card_number.forEach {
                if (!it.isWhitespace()) {
                    numberBuilder.append(it)
                }
            }

            requireView().findViewById<EditText>(R.id.cardNo).setText(numberBuilder.toString())
            requireView().findViewById<TextView>(R.id.bank).text = data.bank_name
            // Keeps the returned bank id so a card filled from a photo needs no picker choice.
            bankInfoAuth.bankId = data.bank_id
        })

        // The emitted value is not read; each emission launches the phone screen with the current
        // bankInfoAuth.
        bankCardAuthViewModel.saveState.observe(this, Observer<Boolean> {
            UniqueActivity.launcher(this, BankPhoneAuthFragment::class.java)
                .putExtra(ExtraKeys.BANK_INFO, bankInfoAuth)
                .execute(this, AUTH_BANK_CARD)
        })

        // One watcher serves all four fields, and each edit rechecks all of them, so next is
        // enabled only when none is blank. Text set in code, as the photo result and picker do,
        // triggers it too.
        val watcher: TextWatcher = object : ValidationWatcher() {
            override fun afterTextChanged(s: Editable?) {
                val nextEnable = !requireView().findViewById<TextView>(R.id.name).text.toString().isBlank() &&
                        !requireView().findViewById<EditText>(R.id.cardNo).text.toString().isBlank() &&
                        !requireView().findViewById<TextView>(R.id.bank).text.toString().isBlank() &&
                        !requireView().findViewById<EditText>(R.id.phone).text.toString().isBlank()
                requireView().findViewById<TextView>(R.id.next).isEnabled = nextEnable
            }
        }
        requireView().findViewById<TextView>(R.id.name).addTextChangedListener(watcher)
        requireView().findViewById<EditText>(R.id.cardNo).addTextChangedListener(watcher)
        requireView().findViewById<TextView>(R.id.bank).addTextChangedListener(watcher)
        requireView().findViewById<EditText>(R.id.phone).addTextChangedListener(watcher)

        requireView().findViewById<ImageView>(R.id.takePhoto).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.bank).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.next).setOnClickListener(this)

        // Set after the watcher is attached so the prefilled name counts in the enable check.
        requireView().findViewById<TextView>(R.id.name).text = realName
    }

    private fun showItemSelector(list: ArrayList<SupportBank>, view: View?) {
        var currentBank = ""
        if (view is TextView) {
            currentBank = view.text.toString()
        }

        // Row the picker opens on: the bank whose name matches the field's text, or 0 when none
        // matches, e.g. when the field is still empty.
        var currentIndex = 0
        for (bank in list) {
            if (currentBank == bank.bankName) {
                currentIndex = list.indexOf(bank)
                break
            }
        }

        // Runs when returnData is called from the custom confirm button; options1 is the selected
        // row index into list.
        picker = OptionsPickerBuilder(context
        ) { options1, _, _, _ ->
            if (view is TextView) {
                view.text = list[options1].pickerViewText
                bankInfoAuth.bankId = list[options1].id.toString()
            }
        }.setLayoutRes(R.layout.pickerview_custom_option) { layout ->
            layout.findViewById<TextView>(R.id.cancel).setOnClickListener { picker.dismiss() }
            // returnData hands the current selection to the builder's callback before closing;
            // cancel closes without it.
            layout.findViewById<TextView>(R.id.confirm).setOnClickListener {
                picker.returnData()
                picker.dismiss()
            }
        }.setCyclic(false, false, false)
            .setSelectOptions(maxOf(0, currentIndex))
            .setTextColorCenter(ContextCompat.getColor(requireContext(), R.color.textColorTitle))
            .setTextColorOut(ContextCompat.getColor(requireContext(), R.color.textColorAssist))
            .setDividerColor(ContextCompat.getColor(requireContext(), R.color.colorDivider))
            .setLineSpacingMultiplier(2.2f)
            .build()
        // Only the first column is filled, giving a single-level list.
        picker.setPicker(list, null, null)
        picker.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a camera result with RESULT_OK reaches authBankCard; a cancelled capture does
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                val selectList = PictureSelector.obtainMultipleResult(data)
                // Only the first captured photo is used; the request code matches the one passed to
                // forResult when the camera opens.
                bankCardAuthViewModel.authBankCard(selectList[0].path)
            }
        } else if (requestCode == AUTH_BANK_CARD && resultCode == AUTH_BANK_CARD + 1) {
            // Reached when the phone screen returns result code AUTH_BANK_CARD + 1, that is 10004;
            // this screen finishes only if the returned intent has BIND_CARD_SUCCESS set to true.
            data?.let {
                if (it.getBooleanExtra(ExtraKeys.BIND_CARD_SUCCESS, false)) {
                    finish()
                }
            }
        }
    }

    companion object {
        /**
         * Request code for launching BankPhoneAuthFragment; onActivityResult expects that screen's
         * result code to be this value plus one.
         */
        const val AUTH_BANK_CARD = 10003
    }
}
