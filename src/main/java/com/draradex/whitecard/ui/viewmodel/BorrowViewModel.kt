/*
 * Fetches loan details and places a loan order through the Api service. loanDetail builds a new
 * LiveData on every call, so nothing is cached in the view model. borrow reports its progress only
 * through the base class's proceessLoadStatus.
 */
package com.draradex.whitecard.ui.viewmodel

import androidx.lifecycle.MutableLiveData

import com.draradex.network.HttpHelper
import com.draradex.whitecard.model.LoanDetail
import com.draradex.whitecard.net.HttpResultSubscriber
import com.draradex.whitecard.net.api.Api
import com.draradex.whitecard.ui.base.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BorrowViewModel : BaseViewModel() {

    /**
     * The LiveData is returned while still empty and filled later when the response arrives.
     * Callers must observe it rather than read value at once. On failure it stays empty, and each
     * call sends its own request.
     */
    fun loanDetail(): MutableLiveData<LoanDetail> {
        val loanDetail = MutableLiveData<LoanDetail>()
        HttpHelper.getInstance().getApi(Api::class.java)
            .loanDetail()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<LoanDetail>() {
                override fun onSuccess(data: LoanDetail) {
                    loanDetail.postValue(data)
                }
            })
        return loanDetail
    }

    fun borrow() {
        HttpHelper.getInstance().getApi(Api::class.java)
            .orderLoan()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<Any>() {

                override fun onSuccess(data: Any) {

                }

                override fun postLoadState(loadState: Int) {
                    // Load states go to proceessLoadStatus from BaseViewModel, whereas loanDetail
                    // keeps HttpResultSubscriber's inherited handling.
                    proceessLoadStatus(loadState)
                }
            })
    }
}
