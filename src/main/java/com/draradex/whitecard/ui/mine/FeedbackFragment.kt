/*
 * Sends the typed feedback text to the server and closes the screen on success. A submit click
 * posts the content as a text/plain body, with an empty map of extra parts. The request runs on a
 * new thread, and the success handler runs on the main thread, showing a toast and finishing the
 * host activity.
 */
package com.draradex.whitecard.ui.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.draradex.apparms.utils.ToastUtil
import com.draradex.network.HttpHelper
import com.draradex.whitecard.R
import com.draradex.whitecard.net.HttpResultSubscriber
import com.draradex.whitecard.net.api.Api
import com.draradex.whitecard.ui.base.UniqueActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody

class FeedbackFragment : UniqueActivity.UniFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feedback, container, false)
    }

    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        requireView().findViewById<View>(R.id.submit).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Not trimmed or checked, so empty feedback is sent as well.
        val content = requireView().findViewById<EditText>(R.id.content).text.toString()
        // Each click starts a new request, so quick repeated taps can send the same text more than
        // once.
        HttpHelper.getInstance().getApi(Api::class.java)
                .feedBack(RequestBody.create(MediaType.parse("text/plain"), content), HashMap<String, RequestBody?>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpResultSubscriber<Any>() {
                    override fun onSuccess(data: Any) {
                        ToastUtil.showToast(R.string.feedback_success)
                        finish()
                    }
                })
    }

}
