/*
 * Drives the bank card flow against the Api service: uploading a card image for recognition,
 * loading the supported bank list, sending a card number and phone for binding, confirming the
 * bind with a code, and saving the card details. Each request runs on a new thread, is observed on
 * the main thread, and reports through one of the four LiveData fields that screens observe. Only
 * authBankCard forwards its load states to loadCallback.
 */
package com.draradex.whitecard.ui.viewmodel

import androidx.lifecycle.MutableLiveData

import com.draradex.network.HttpHelper
import com.draradex.whitecard.model.BankCardData
import com.draradex.whitecard.model.SupportBank
import com.draradex.whitecard.model.local.BankInfoAuth
import com.draradex.whitecard.net.HttpResultSubscriber
import com.draradex.whitecard.net.MedialType
import com.draradex.whitecard.net.api.Api
import com.draradex.whitecard.ui.base.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.RequestBody

class BankCardAuthViewModel : BaseViewModel() {

    /**
     * Set to true only when bindConfirm succeeds; nothing in this class sets it back to false, so
     * a failed confirmation leaves the old value in place.
     */
    var bindState = MutableLiveData<Boolean>()
    var bankCardData = MutableLiveData<BankCardData>()
    var supportBank = MutableLiveData<ArrayList<SupportBank>>()
    /**
     * Set to true only when saveUserBankCard succeeds; a failure posts nothing.
     */
    var saveState = MutableLiveData<Boolean>()

    fun authBankCard(path: String) {
        val params = HashMap<String, RequestBody>()
        // file.name is only the last path segment, so a path ending in /card.jpg gives the key
        // multipartFile"; filename="card.jpg.
        val file = File(path)
        // The key carries the file name into the part's Content-Disposition header
        params["multipartFile\"; filename=\"" + file.name] =
            RequestBody.create(MedialType.MULTIPART_FORM_DATA, file)
        HttpHelper.getInstance().getApi(Api::class.java)
            .userBankCardAuth(params)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<BankCardData>() {

                // Deleting here and in onError removes the file at path whether the upload
                // succeeds or fails, so the same path cannot be uploaded twice.
                override fun onSuccess(data: BankCardData) {
                    file.delete()
                    bankCardData.postValue(data)
                }

                // super runs first, so the base subscriber's error handling happens before the
                // file is removed.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    file.delete()
                }

                override fun postLoadState(loadState: Int) {
                    // loadCallback may be null, in which case load states are dropped.
                    loadCallback?.loadState(loadState)
                }
            })
    }

    /**
     * The request is skipped only once a list has been posted. Until the first response arrives
     * the value is still null, so every call made before then starts another request. After a
     * failure the value also stays null, so the next call retries.
     */
    fun getBankList(): MutableLiveData<ArrayList<SupportBank>> {
        if (supportBank.value == null) {
            bankList()
        }
        return supportBank
    }

    private fun bankList() {
        HttpHelper.getInstance().getApi(Api::class.java)
            .bankList()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<ArrayList<SupportBank>>() {
                override fun onSuccess(data: ArrayList<SupportBank>) {
                    supportBank.postValue(data)
                }
            })
    }

    fun userBankCardBind(bankCardNum: String, phone: String) {
        HttpHelper.getInstance().getApi(Api::class.java)
            .userBankCardBind(bankCardNum, phone)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<Any>() {
                override fun onSuccess(data: Any) {

                }
            })
    }

    fun bindConfirm(code: String) {
        HttpHelper.getInstance().getApi(Api::class.java)
            .bindConfirm(code)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<Any>() {
                override fun onSuccess(data: Any) {
                    bindState.postValue(true)
                }
            })
    }

    fun saveUserBankCard(bankInfoAuth: BankInfoAuth) {
        HttpHelper.getInstance().getApi(Api::class.java)
            .saveUserBankCard(
                bankInfoAuth.name,
                bankInfoAuth.bankId,
                bankInfoAuth.bankCardNum,
                bankInfoAuth.bankPhone
            )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<Any>() {
                override fun onSuccess(data: Any) {
                    saveState.postValue(true)
                }
            })
    }
}
