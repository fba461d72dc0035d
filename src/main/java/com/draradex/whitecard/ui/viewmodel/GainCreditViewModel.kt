package com.draradex.whitecard.ui.viewmodel

import androidx.lifecycle.MutableLiveData

import com.draradex.network.HttpHelper
import com.draradex.whitecard.model.MoxieConfig
import com.draradex.whitecard.net.HttpResultSubscriber
import com.draradex.whitecard.net.api.Api
import com.draradex.whitecard.ui.base.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GainCreditViewModel : BaseViewModel() {

    /**
     * Like BorrowViewModel.loanDetail, each call sends its own request and returns a new LiveData,
     * so an observer added on one item tap sees only that tap's config.
     */
    fun getConfig(): MutableLiveData<MoxieConfig> {
        val config = MutableLiveData<MoxieConfig>()
        HttpHelper.getInstance().getApi(Api::class.java)
            .moxieConfig()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<MoxieConfig>() {
                override fun onSuccess(data: MoxieConfig) {
                    config.postValue(data)
                }
            })
        return config
    }
}
