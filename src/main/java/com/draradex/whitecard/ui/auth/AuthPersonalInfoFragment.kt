/*
 * Collects the user's area, address and one emergency contact, and saves them through
 * PersonalInfoViewModel. Tapping the area asks the view model for the area list. Each list posted
 * to areaList opens a new options picker, whose choice is stored in area and shown on the area
 * field. Save sends the area id, the address and the contact as a JSON array, and a value on
 * saveState shows a toast and closes the screen. Load states go to the host BaseActivity's
 * progress dialog.
 */
package com.draradex.whitecard.ui.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.draradex.apparms.utils.ToastUtil
import com.draradex.whitecard.R
import com.draradex.whitecard.model.AreaData
import com.draradex.whitecard.ui.base.BaseActivity
import com.draradex.whitecard.ui.base.BaseViewModel
import com.draradex.whitecard.ui.base.UniqueActivity
import com.draradex.whitecard.ui.viewmodel.PersonalInfoViewModel

/**
 * Personal info: the area (picked from Api.getAddressList), the address and one emergency contact.
 */
class AuthPersonalInfoFragment : UniqueActivity.UniFragment(), View.OnClickListener {
    private lateinit var personalInfoViewModel: PersonalInfoViewModel
    /**
     * Rebuilt for every areaList value; the custom layout's buttons reach the current picker
     * through this field.
     */
    private lateinit var picker: OptionsPickerView<AreaData>
    /**
     * Null until a choice is made, in which case save sends areaId 0.
     */
    private var area: AreaData? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.area -> personalInfoViewModel.getAddressList()
            R.id.save -> {
                // type is always "2"; the address is sent trimmed, and an empty address is sent as
                // it is.
                val map = hashMapOf<String, Any>("type" to "2", "areaId" to (area?.id ?: 0), "address" to textOf(R.id.address))
                // Gson turns the contact into a one-element array, for example
                // [{"name":"Li","phone":"138"}].
                val contact = listOf(mapOf("name" to textOf(R.id.contactName), "phone" to textOf(R.id.contactPhone)))
                personalInfoViewModel.save(map, Gson().toJson(contact))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_auth_personal_info, container, false)
    }

    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        personalInfoViewModel = ViewModelProviders.of(this).get(PersonalInfoViewModel::class.java)
        // Assumes the host activity is a BaseActivity; any other host throws ClassCastException
        // here.
        personalInfoViewModel.loadCallback = BaseViewModel.LoadCallback { (activity as BaseActivity).changeNetLoadState(it) }
        personalInfoViewModel.areaList.observe(this, Observer { list -> showAreaPicker(list) })
        personalInfoViewModel.saveState.observe(this, Observer {
            ToastUtil.showToast(R.string.auth_save_success)
            finish()
        })
        requireView().findViewById<View>(R.id.area).setOnClickListener(this)
        requireView().findViewById<View>(R.id.save).setOnClickListener(this)
    }

    private fun showAreaPicker(list: ArrayList<AreaData>) {
        picker = OptionsPickerBuilder(context) { options1, _, _, _ ->
            area = list[options1]
            requireView().findViewById<TextView>(R.id.area).text = list[options1].pickerViewText
        }.setLayoutRes(R.layout.pickerview_custom_option) { layout ->
            layout.findViewById<TextView>(R.id.cancel).setOnClickListener { picker.dismiss() }
            layout.findViewById<TextView>(R.id.confirm).setOnClickListener {
                // returnData runs the select listener above with the current rows, which stores
                // area and updates the field before the picker closes.
                picker.returnData()
                picker.dismiss()
            }
        }.setSelectOptions(maxOf(0, list.indexOf(area))).build()
        picker.setPicker(list, null, null)
        picker.show()
    }

    private fun textOf(id: Int): String {
        return requireView().findViewById<EditText>(id).text.toString().trim()
    }
}
