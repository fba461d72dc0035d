/*
 * Asks the server to send a verification code to a phone number for a given code type. Nothing
 * comes back to the caller except load states.
 */
package com.draradex.whitecard.ui.viewmodel

import com.draradex.network.HttpHelper
import com.draradex.whitecard.net.HttpResultSubscriber
import com.draradex.whitecard.net.api.Api
import com.draradex.whitecard.ui.base.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AuthCodeViewModel : BaseViewModel() {

    fun requestAuthCode(phone: String, type: Int) {
        HttpHelper.getInstance().getApi(Api::class.java)
            .sendMsgCode(phone, type)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<Any>() {

                // A successful send carries no data the caller needs; the caller learns of it only
                // through the load state.
                override fun onSuccess(data: Any) {
                }

                override fun postLoadState(loadState: Int) {
                    // Load states reach loadCallback only if one is set; otherwise they are
                    // dropped.
                    loadCallback?.loadState(loadState)
                }
            })
    }

}
