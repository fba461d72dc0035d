/*
 * Starts a repayment for an order and confirms it with a code through the Api service. Neither
 * call stores its response in a LiveData. payConfirm forwards its load states to the base class's
 * proceessLoadStatus, while repayment keeps the load-state handling it inherits from
 * HttpResultSubscriber.
 */
package com.draradex.whitecard.ui.viewmodel

import com.draradex.network.HttpHelper
import com.draradex.whitecard.net.HttpResultSubscriber
import com.draradex.whitecard.net.api.Api
import com.draradex.whitecard.ui.base.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RepaymentViewModel : BaseViewModel() {

    fun repayment(orderNumber: String) {
        HttpHelper.getInstance().getApi(Api::class.java)
            .repaymentPay(orderNumber)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<Any>() {
                override fun onSuccess(data: Any) {

                }
            })
    }

    /**
     * code is sent as given, with no format or empty check here, so a blank string still produces
     * a request.
     */
    fun payConfirm(code: String) {
        HttpHelper.getInstance().getApi(Api::class.java)
            .payConfirm(code)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<Any>() {
                override fun onSuccess(data: Any) {

                }

                override fun postLoadState(loadState: Int) {
                    proceessLoadStatus(loadState)
                }
            })
    }
}
