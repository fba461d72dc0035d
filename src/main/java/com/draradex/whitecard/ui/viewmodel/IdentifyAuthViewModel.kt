/*
 * Runs two separate identity requests. auth uploads the card photo together with a type part and
 * posts the server's reading of the card to idCardData. idCardInfoSave takes an IDCardAuthData and
 * sends its name, ID number, address and validation, then posts true to saveState on success. Both
 * calls report their load states through proceessLoadStatus, and a failure in either posts nothing
 * to its LiveData.
 */
package com.draradex.whitecard.ui.viewmodel

import androidx.lifecycle.MutableLiveData

import com.draradex.network.HttpHelper
import com.draradex.whitecard.model.IDCardAuthData
import com.draradex.whitecard.net.HttpResultSubscriber
import com.draradex.whitecard.net.MedialType
import com.draradex.whitecard.net.api.Api
import com.draradex.whitecard.ui.base.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.RequestBody

/**
 * Identity: the ID card photo is read by the server (Api.auth), the confirmed fields are saved
 * as the form's type "1" (Api.idCardInfoSave).
 */
class IdentifyAuthViewModel : BaseViewModel() {

    var idCardData = MutableLiveData<IDCardAuthData>()
    var saveState = MutableLiveData<Boolean>()

    fun auth(path: String) {
        val params = HashMap<String, RequestBody?>()
        val file = File(path)
        // Same key form as the face upload: written into a part header as name="…", it gives the
        // part name multipartFile and the file's own name as its filename.
        params["multipartFile\"; filename=\"" + file.name] =
            RequestBody.create(MedialType.MULTIPART_FORM_DATA, file)
        HttpHelper.getInstance().getApi(Api::class.java)
            .auth(RequestBody.create(MedialType.MULTIPART_FORM_DATA, "1"), params)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<IDCardAuthData>() {
                override fun onSuccess(data: IDCardAuthData) {
                    idCardData.postValue(data)
                }

                override fun postLoadState(loadState: Int) {
                    proceessLoadStatus(loadState)
                }
            })
    }

    /**
     * Only the four fields of data shown below are sent; anything else in the object stays local.
     */
    fun idCardInfoSave(data: IDCardAuthData) {
        HttpHelper.getInstance().getApi(Api::class.java)
            .idCardInfoSave("1", data.name, data.idcardNum, data.idcardAddress, data.validation)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<Any>() {
                override fun onSuccess(data: Any) {
                    // Only true is posted, so observers act on success alone; failures show
                    // through the load states.
                    saveState.postValue(true)
                }

                override fun postLoadState(loadState: Int) {
                    proceessLoadStatus(loadState)
                }
            })
    }
}
