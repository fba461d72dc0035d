/*
 * Uploads a face photo from a file path as a multipart request. Success is reported through
 * uploadState, and progress and errors go to proceessLoadStatus.
 */
package com.draradex.whitecard.ui.viewmodel

import androidx.lifecycle.MutableLiveData

import com.draradex.network.HttpHelper
import com.draradex.whitecard.net.HttpResultSubscriber
import com.draradex.whitecard.net.MedialType
import com.draradex.whitecard.net.api.Api
import com.draradex.whitecard.ui.base.BaseViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.RequestBody

class FaceAuthViewModel : BaseViewModel() {

    var uploadState = MutableLiveData<Boolean>()

    fun userFaceAuth(path: String) {
        val params = HashMap<String, RequestBody>()
        val file = File(path)
        // When written into a part header as name="…", this key closes the name and adds a
        // filename; for photo.jpg the header gets name="multipartFile"; filename="photo.jpg".
        params["multipartFile\"; filename=\"" + file.name] =
            RequestBody.create(MedialType.MULTIPART_FORM_DATA, file)
        HttpHelper.getInstance().getApi(Api::class.java)
            .userFaceAuth(params)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<Any>() {
                override fun onSuccess(data: Any) {
                    // Only true is posted here, so a failed upload leaves uploadState as it was.
                    uploadState.postValue(true)
                }

                override fun postLoadState(loadState: Int) {
                    proceessLoadStatus(loadState)
                }
            })
    }
}
