/*
 * Settings screen offering feedback, password reset, the version name and logout. The logout row
 * is shown only if the local user is logged in when the screen is set up. Password reset opens
 * ResetPasswordFragment with the stored phone as its account, and only for a logged-in user with a
 * non-empty phone. Logout clears local login state and stored cookies, sends a server logout whose
 * outcome is ignored, then starts MainActivity and finishes this screen.
 */
package com.draradex.whitecard.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.draradex.apparms.utils.AppInfo
import com.draradex.network.HttpHelper
import com.draradex.network.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.draradex.whitecard.ExtraKeys
import com.draradex.whitecard.MainActivity
import com.draradex.whitecard.Preference
import com.draradex.whitecard.R
import com.draradex.whitecard.model.local.LocalUser
import com.draradex.whitecard.net.HttpResult
import com.draradex.whitecard.net.HttpResultSubscriber
import com.draradex.whitecard.net.api.Api
import com.draradex.whitecard.ui.base.UniqueActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_settings.*

class SettingsFragment : UniqueActivity.UniFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        feedback.setOnClickListener(this)
        resetPassword.setOnClickListener(this)
        version.setOnClickListener(this)
        logout.setOnClickListener(this)
        version.setText(getString(R.string.version_x, AppInfo.getVersionName(context!!)))
        // Visibility is set once here and is not updated if login state changes while the screen
        // is open.
        logout.visibility = if(LocalUser.getUser().isLogin) View.VISIBLE else View.GONE
    }

    override fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.feedback ->
                UniqueActivity.launcher(this, FeedbackFragment::class.java).execute()
            R.id.resetPassword -> {
                if (LocalUser.getUser().isLogin) {
                    val phone = Preference.get().phone
                    // When logged out or with no stored phone, the tap does nothing; the phone
                    // becomes the account the reset screen uses for its code request and reset.
                    if (phone != null && !phone.isEmpty()) {
                        UniqueActivity.launcher(this, ResetPasswordFragment::class.java)
                                .putExtra(ExtraKeys.ACCOUNT, phone)
                                .execute()
                    }
                }
            }
            R.id.version -> {

            }
            R.id.logout -> {
                if (LocalUser.getUser().isLogin) {
                    // Local state is cleared before the request is sent, so the app counts as
                    // logged out whatever the server replies.
                    LocalUser.getUser().logoutSYNC()
                    // The request runs on a new thread and reports on the main thread, but all
                    // three callbacks are empty, so errors and error hints are dropped.
                    HttpHelper.getInstance().getApi(Api::class.java)
                            .logout()
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : HttpResultSubscriber<Any>() {
                                override fun onError(e: Throwable) {

                                }

                                override fun onProcessErrorHint(result: HttpResult<Any>) {

                                }

                                override fun onSuccess(data: Any) {

                                }

                            })
                    // Cookies are cleared right after subscribing, not after the response arrives.
                    SharedPrefsCookiePersistor(context!!).clear()
                }
                // Reached even when the user is not logged in, so this branch always opens
                // MainActivity and closes this screen.
                val intent = Intent(context, MainActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }

}
