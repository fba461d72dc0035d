/*
 * Loads the user's bound bank card from the Api service and publishes it through userBankCard.
 * Each load state of the request is passed on to loadCallback when one is set.
 */
package com.draradex.whitecard.ui.viewmodel

import androidx.lifecycle.MutableLiveData

import com.draradex.network.HttpHelper
import com.draradex.whitecard.model.BankCardInfo
import com.draradex.whitecard.net.HttpResultSubscriber
import com.draradex.whitecard.net.api.Api
import com.draradex.whitecard.ui.base.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BankCardViewModel : BaseViewModel() {

    var userBankCard = MutableLiveData<BankCardInfo>()

    /**
     * Each call starts a fresh request, with no caching. A success replaces userBankCard's value,
     * and a failure posts nothing, so the last card shown stays in place.
     */
    fun getBankCardInfo() {
        HttpHelper.getInstance().getApi(Api::class.java)
            .userBankCard()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<BankCardInfo>() {

                override fun onSuccess(data: BankCardInfo) {
                    userBankCard.postValue(data)
                }

                override fun postLoadState(loadState: Int) {
                    loadCallback?.loadState(loadState)
                }

            })
    }

}
