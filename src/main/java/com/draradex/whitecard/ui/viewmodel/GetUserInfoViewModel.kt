/*
 * Fetches the user's authentication info and posts it to the authInfo LiveData for its observers.
 */
package com.draradex.whitecard.ui.viewmodel

import androidx.lifecycle.MutableLiveData

import com.draradex.network.HttpHelper
import com.draradex.whitecard.model.AuthInfo
import com.draradex.whitecard.net.HttpResultSubscriber
import com.draradex.whitecard.net.api.Api
import com.draradex.whitecard.ui.base.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GetUserInfoViewModel : BaseViewModel() {

    val authInfo = MutableLiveData<AuthInfo>()

    /**
     * The method shares the field's name. Each successful call replaces the posted value, and a
     * failed call leaves the last value in place.
     */
    fun authInfo() {
        HttpHelper.getInstance().getApi(Api::class.java)
            .authInfo()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<AuthInfo>() {
                override fun onSuccess(data: AuthInfo) {
                    authInfo.postValue(data)
                }
            })
    }
}
