/*
 * Runs the account entry flows (quick login by SMS code, password login, registration, password
 * reset) against the Api service. Each call sends the device brand, model and Android release
 * along with the user's fields. On success it posts true to success and saves the phone through
 * Preference. Except for resetPass, each then calls userInfo, which stores the profile in
 * LocalUser and posts it to user.
 */
package com.draradex.whitecard.ui.viewmodel

import android.os.Build

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.draradex.network.HttpHelper
import com.draradex.whitecard.Preference
import com.draradex.whitecard.model.UserInfo
import com.draradex.whitecard.model.local.LocalUser
import com.draradex.whitecard.net.HttpResultSubscriber
import com.draradex.whitecard.net.api.Api

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Extends plain ViewModel, unlike the other view models in this package, so there is no
 * loadCallback or proceessLoadStatus and load states are not forwarded.
 */
class LoginViewModel : ViewModel() {

    var user = MutableLiveData<UserInfo>()
    /**
     * Posted true on any successful login, registration or reset. It fires before user is filled,
     * so an observer of success cannot assume the profile has arrived yet.
     */
    var success = MutableLiveData<Boolean>()

    /**
     * gexing and deviceId are passed through unchanged; Build.BRAND, Build.MODEL and
     * Build.VERSION.RELEASE are read at call time from the running device.
     */
    fun quickLogin(phone: String, msgCode: String, deviceId: String, gexing: String) {
        HttpHelper.getInstance().getApi(Api::class.java)
            .quickLogin(
                phone,
                msgCode,
                deviceId,
                gexing,
                Build.BRAND,
                Build.MODEL,
                Build.VERSION.RELEASE
            )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<Any>() {
                // success is posted before the profile request starts, and the phone is saved only
                // after the server accepts the code.
                override fun onSuccess(data: Any) {
                    success.postValue(true)
                    Preference.get().phone = phone
                    userInfo()
                }
            })
    }

    fun login(phone: String, userPass: String, deviceId: String, gexing: String) {
        HttpHelper.getInstance().getApi(Api::class.java)
            .login(
                phone,
                userPass,
                deviceId,
                gexing,
                Build.BRAND,
                Build.MODEL,
                Build.VERSION.RELEASE
            )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<Any>() {
                override fun onSuccess(data: Any) {
                    success.postValue(true)
                    Preference.get().phone = phone
                    userInfo()
                }
            })
    }

    fun register(phone: String, msgCode: String, userPass: String, deviceId: String, gexing: String) {
        HttpHelper.getInstance().getApi(Api::class.java)
            .register(
                phone,
                msgCode,
                userPass,
                deviceId,
                gexing,
                Build.BRAND,
                Build.MODEL,
                Build.VERSION.RELEASE
            )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<Any>() {
                override fun onSuccess(data: Any) {
                    success.postValue(true)
                    Preference.get().phone = phone
                    userInfo()
                }
            })
    }

    fun resetPass(phone: String, msgCode: String, userPass: String, deviceId: String, gexing: String) {
        HttpHelper.getInstance().getApi(Api::class.java)
            .resetPass(
                phone,
                msgCode,
                userPass,
                deviceId,
                gexing,
                Build.BRAND,
                Build.MODEL,
                Build.VERSION.RELEASE
            )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<Any>() {
                // Unlike the other three flows, a reset does not fetch the user profile, so user
                // is not updated here.
                override fun onSuccess(data: Any) {
                    success.postValue(true)
                    Preference.get().phone = phone
                }
            })
    }

    /**
     * There is no observeOn, so onSuccess runs on the new thread. postValue still hands the value
     * to observers on the main thread.
     */
    fun userInfo() {
        HttpHelper.getInstance().getApi(Api::class.java)
            .userInfo()
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : HttpResultSubscriber<UserInfo>() {
                override fun onSuccess(data: UserInfo) {
                    // LocalUser is updated before the post, so by the time observers of user run,
                    // the stored profile already holds the same data.
                    LocalUser.getUser().setUserInfo(data)
                    user.postValue(data)
                }
            })
    }
}
