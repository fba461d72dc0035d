/*
 * Backs the personal info form. getAddressList loads area choices into areaList, and save stores
 * the form in two chained requests. save sends the field map first and only on its success calls
 * saveUserContact with the contacts JSON. saveState becomes true only after that second request
 * succeeds.
 */
package com.draradex.whitecard.ui.viewmodel

import androidx.lifecycle.MutableLiveData

import com.draradex.network.HttpHelper
import com.draradex.whitecard.model.AreaData
import com.draradex.whitecard.net.HttpResultSubscriber
import com.draradex.whitecard.net.api.Api
import com.draradex.whitecard.ui.base.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PersonalInfoViewModel : BaseViewModel() {

    var areaList = MutableLiveData<ArrayList<AreaData>>()
    var saveState = MutableLiveData<Boolean>()

    fun getAddressList() {
        HttpHelper.getInstance().getApi(Api::class.java)
            .getAddressList()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<ArrayList<AreaData>>() {
                override fun onSuccess(data: ArrayList<AreaData>) {
                    // Each call replaces the whole area list.
                    areaList.postValue(data)
                }
            })
    }

    /**
     * Saves the personal info, then the emergency contacts; saveState is posted when both are saved.
     */
    fun save(map: HashMap<String, Any>, contactJson: String) {
        HttpHelper.getInstance().getApi(Api::class.java)
            .personalInfoSave(map)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<Any>() {
                // The contacts request starts inside this onSuccess, so both requests report
                // through proceessLoadStatus and their states can overlap, as
                // loadStatesShowRequestProgress replays with 1, 1, 2, 0, 3, 0. If this first save
                // fails, the contacts are never sent and saveState is not posted.
                override fun onSuccess(data: Any) {
                    saveUserContact(contactJson)
                }

                override fun postLoadState(loadState: Int) {
                    proceessLoadStatus(loadState)
                }
            })
    }

    /**
     * Private, so it is reachable only after personalInfoSave has succeeded.
     */
    private fun saveUserContact(contactJson: String) {
        HttpHelper.getInstance().getApi(Api::class.java)
            .saveUserContact(contactJson)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<Any>() {
                override fun onSuccess(data: Any) {
                    // true here means both the form and the contacts were stored.
                    saveState.postValue(true)
                }

                override fun postLoadState(loadState: Int) {
                    proceessLoadStatus(loadState)
                }
            })
    }
}
