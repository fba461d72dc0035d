/*
 * Login screen with password login, auth-code login and registration, all sent through
 * LoginViewModel, plus an auth-code request through AuthCodeViewModel. Every button reads the same
 * inputs, hashes the password and adds the device id and push client id; the screen closes once
 * the user LiveData emits.
 */
package com.draradex.whitecard.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.igexin.sdk.PushManager
import com.draradex.apparms.utils.AppInfo
import com.draradex.apparms.utils.SecurityUtil
import com.draradex.whitecard.MainActivity
import com.draradex.whitecard.R
import com.draradex.whitecard.ui.base.BaseActivity
import com.draradex.whitecard.ui.viewmodel.AuthCodeViewModel
import com.draradex.whitecard.ui.viewmodel.LoginViewModel
import com.draradex.whitecard.wedgit.MulEditText

class LoginActivity : BaseActivity(), View.OnClickListener {

    private lateinit var authCodeViewModel: AuthCodeViewModel
    private lateinit var loginViewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Both view models come from this Activity's provider, so they outlive rotation and the
        // observer stays attached.
        authCodeViewModel = ViewModelProviders.of(this).get(AuthCodeViewModel::class.java)
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        // user is posted once the user info after a login is stored in LocalUser.
        loginViewModel.user.observe(this, Observer {
            // When started for a result, the screen returns RESULT_OK to its caller; otherwise it
            // opens MainActivity.
            if (callingActivity != null) {
                setResult(Activity.RESULT_OK)
            } else {
                startActivity(Intent(this, MainActivity::class.java))
            }
            finish()
        })
        findViewById<MulEditText>(R.id.authCode).setOnGetAuthCodeListener(object : MulEditText.OnGetAuthCodeListener {
            override fun onGetAuthClick() {
                // Sends the phone text as typed at the moment of the tap, with 0 as the second
                // argument.
                authCodeViewModel.requestAuthCode(findViewById<EditText>(R.id.phone).text.toString(), 0)
            }
        })
        findViewById<View>(R.id.login).setOnClickListener(this)
        findViewById<View>(R.id.quickLogin).setOnClickListener(this)
        findViewById<View>(R.id.register).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // All inputs are read on every click, even ones the pressed button does not send.
        val phone = findViewById<EditText>(R.id.phone).text.toString()
        val authCode = findViewById<MulEditText>(R.id.authCode).text
        // Only the MD5 hex leaves the screen: "abc" becomes 900150983cd24fb0d6963f7d28e17f72, and
        // an empty field is hashed too.
        val passWord = SecurityUtil.md5Encrypt(findViewById<EditText>(R.id.password).text.toString())
        // Throws if the system returns no ANDROID_ID.
        val deviceId: String = AppInfo.getDeviceHardwareId(applicationContext)!!
        // If the push SDK returns null here, assigning it to the non-null String throws.
        val cid: String = PushManager.getInstance().getClientid(applicationContext)
        when (v?.id) {
            // login sends the password but not the code, quickLogin the code but not the password,
            // and register sends both.
            R.id.login -> loginViewModel.login(phone, passWord, deviceId, cid)
            R.id.quickLogin -> loginViewModel.quickLogin(phone, authCode, deviceId, cid)
            R.id.register -> loginViewModel.register(phone, authCode, passWord, deviceId, cid)
        }
    }

}
