/*
 * Loads the home screen's three data sets: home data, banners and news notices, each with its own
 * request and LiveData. The fetching calls only start a request, and results reach whoever
 * observes the matching LiveData. homeData is public, while banners and news are handed out by
 * getters. Failed requests post nothing, so observers keep the last value.
 */
package com.draradex.whitecard.ui.viewmodel

import androidx.lifecycle.MutableLiveData

import com.draradex.network.HttpHelper
import com.draradex.whitecard.model.BannerData
import com.draradex.whitecard.model.HomeData
import com.draradex.whitecard.model.NoticeData
import com.draradex.whitecard.net.HttpResultSubscriber
import com.draradex.whitecard.net.api.Api
import com.draradex.whitecard.ui.base.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class HomeViewModel : BaseViewModel() {

    val homeData = MutableLiveData<HomeData>()
    /**
     * Kept private; getBannerList returns this same instance, so one observer sees every later
     * findBannerList result.
     */
    private val banners = MutableLiveData<ArrayList<BannerData>>()
    private val news = MutableLiveData<ArrayList<NoticeData>>()

    fun getData() {
        HttpHelper.getInstance().getApi(Api::class.java)
            .home()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<HomeData>() {
                override fun onSuccess(data: HomeData) {
                    homeData.postValue(data)
                }
            })
    }

    /**
     * Each call sends a new request; its result replaces the whole banner list.
     */
    fun findBannerList() {
        HttpHelper.getInstance().getApi(Api::class.java)
            .findBannerList()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<ArrayList<BannerData>>() {
                override fun onSuccess(data: ArrayList<BannerData>) {
                    banners.postValue(data)
                }
            })
    }

    fun getBannerList(): MutableLiveData<ArrayList<BannerData>> {
        return banners
    }

    /**
     * 公告类型 1
     */
    fun findNewsList() {
        // The argument "1" selects the notice type named in this method's doc comment.
        HttpHelper.getInstance().getApi(Api::class.java)
            .findNewsList("1")
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<ArrayList<NoticeData>>() {
                override fun onSuccess(data: ArrayList<NoticeData>) {
                    news.postValue(data)
                }
            })
    }

    /**
     * Returns the same LiveData on every call rather than a new one, so repeated calls share one
     * observer target.
     */
    fun getNewsList(): MutableLiveData<ArrayList<NoticeData>> {
        return news
    }
}
