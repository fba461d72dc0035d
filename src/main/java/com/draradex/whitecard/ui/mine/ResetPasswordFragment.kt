/*
 * Lets a user reset the password for the account passed in through extras: it requests an auth
 * code for that account, enables the next button once both fields pass a check, and sends the
 * reset along with device and push identifiers. The code request and the reset both read mAccount,
 * which stays empty unless extras carried ACCOUNT. Any value posted to loginViewModel.success
 * opens MainActivity on index 1.
 */
package com.draradex.whitecard.ui.mine

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.igexin.sdk.PushManager
import com.draradex.apparms.utils.AppInfo
import com.draradex.apparms.utils.SecurityUtil
import com.draradex.apparms.utils.ValidationWatcher
import com.draradex.whitecard.ExtraKeys
import com.draradex.whitecard.MainActivity
import com.draradex.whitecard.R
import com.draradex.whitecard.ui.base.UniqueActivity
import com.draradex.whitecard.ui.viewmodel.AuthCodeViewModel
import com.draradex.whitecard.ui.viewmodel.LoginViewModel
import com.draradex.whitecard.wedgit.MulEditText
import kotlinx.android.synthetic.main.fragment_reset_password.*

class ResetPasswordFragment : UniqueActivity.UniFragment(), View.OnClickListener {

    private lateinit var authCodeViewModel: AuthCodeViewModel
    private lateinit var loginViewModel: LoginViewModel
    private var mAccount = ""

    override fun onClick(v: View?) {
        if (v?.id == R.id.next) {
            val authCode = authCode.text
            // The new password goes through SecurityUtil.md5Encrypt before it is sent; the auth
            // code is sent as typed.
            val passWord = SecurityUtil.md5Encrypt(newPassword.text)
            // Both !! assertions throw if the fragment is detached or no hardware id comes back.
            val deviceId: String = AppInfo.getDeviceHardwareId(context!!.applicationContext)!!
            val cid: String = PushManager.getInstance().getClientid(context!!.applicationContext)
            loginViewModel.resetPass(mAccount, authCode, passWord, deviceId, cid)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reset_password, container, false)
    }

    override fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {
        if (extras != null) {
            // The !! throws if extras exist but hold no ACCOUNT string.
            mAccount = extras.getString(ExtraKeys.ACCOUNT)!!
        }
    }

    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        authCodeViewModel = ViewModelProviders.of(this).get(AuthCodeViewModel::class.java)
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        // The emitted value is ignored, so a false posted to success navigates just as a true
        // does.
        loginViewModel.success.observe(this, Observer { aBoolean ->
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(ExtraKeys.MAIN_INDEX, 1)
            startActivity(intent)
        })
        next.setOnClickListener(this)
        authCode.addTextChangeListener(object : ValidationWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Length above 5 means at least six characters, so a five-character password keeps
                // next disabled and six enables it. Both watchers run this same check, so editing
                // either field re-evaluates the button.
                next.isEnabled = authCode.text.isNotEmpty() && newPassword.text.length > 5
            }
        })
        newPassword.addTextChangeListener(object : ValidationWatcher() {
            override fun afterTextChanged(s: Editable?) {
                next.isEnabled = authCode.text.isNotEmpty() && newPassword.text.length > 5
            }
        })
        authCode.setOnGetAuthCodeListener(object : MulEditText.OnGetAuthCodeListener{
            override fun onGetAuthClick() {
                authCodeViewModel.requestAuthCode(mAccount, 0)
            }
        })
    }

}
