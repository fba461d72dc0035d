/*
 * Fills in and saves ID card details. The camera button takes a photo, whose path goes to
 * IdentifyAuthViewModel.auth. Whatever the view model posts to idCardData is written into the four
 * edit fields, where the user can still correct it. Submit reads the four trimmed fields into an
 * IDCardAuthData for idCardInfoSave. A value on saveState shows a toast and closes the host
 * activity.
 */
package com.draradex.whitecard.ui.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.draradex.apparms.utils.ToastUtil
import com.draradex.whitecard.R
import com.draradex.whitecard.model.IDCardAuthData
import com.draradex.whitecard.ui.base.BaseActivity
import com.draradex.whitecard.ui.base.BaseViewModel
import com.draradex.whitecard.ui.base.UniqueActivity
import com.draradex.whitecard.ui.viewmodel.IdentifyAuthViewModel
import com.draradex.whitecard.utils.PlainImageEngine

/**
 * Identity: a photo of the ID card fills name, number, address and validity, which are then saved.
 */
class IdentifyAuthFragment : UniqueActivity.UniFragment(), View.OnClickListener {
    private lateinit var identifyAuthViewModel: IdentifyAuthViewModel

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.takePhoto -> {
                // Created with the fragment, so the result returns to this fragment's
                // onActivityResult under CHOOSE_REQUEST.
                PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofImage()).imageEngine(PlainImageEngine)
                    .forResult(PictureConfig.CHOOSE_REQUEST)
            }
            R.id.submit -> {
                // Arguments follow IDCardAuthData's order: name, number, address, validity. Empty
                // fields are sent as empty strings.
                identifyAuthViewModel.idCardInfoSave(IDCardAuthData(textOf(R.id.name), textOf(R.id.idcardNum),
                    textOf(R.id.idcardAddress), textOf(R.id.validation)))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_identify_auth, container, false)
    }

    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        identifyAuthViewModel = ViewModelProviders.of(this).get(IdentifyAuthViewModel::class.java)
        // Assumes the host activity is a BaseActivity; any other host throws ClassCastException.
        identifyAuthViewModel.loadCallback = BaseViewModel.LoadCallback { (activity as BaseActivity).changeNetLoadState(it) }
        // Each posted value overwrites whatever the user has typed in all four fields.
        identifyAuthViewModel.idCardData.observe(this, Observer { data ->
            requireView().findViewById<EditText>(R.id.name).setText(data.name)
            requireView().findViewById<EditText>(R.id.idcardNum).setText(data.idcardNum)
            requireView().findViewById<EditText>(R.id.idcardAddress).setText(data.idcardAddress)
            requireView().findViewById<EditText>(R.id.validation).setText(data.validation)
        })
        identifyAuthViewModel.saveState.observe(this, Observer {
            ToastUtil.showToast(R.string.auth_save_success)
            finish()
        })
        requireView().findViewById<View>(R.id.takePhoto).setOnClickListener(this)
        requireView().findViewById<View>(R.id.submit).setOnClickListener(this)
    }

    private fun textOf(id: Int): String {
        return requireView().findViewById<EditText>(id).text.toString().trim()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled camera skips recognition and leaves the fields as they are.
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_OK) {
            identifyAuthViewModel.auth(PictureSelector.obtainMultipleResult(data)[0].path)
        }
    }
}
