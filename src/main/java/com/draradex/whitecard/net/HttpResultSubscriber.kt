/*
 * A base RxJava observer that turns each HttpResult into one of three outcomes and reports
 * progress through postLoadState, which does nothing unless a subclass overrides it. On success
 * the data goes to onSuccess. Codes 211 and 214 send a local token_expired broadcast, and any
 * other code reaches onProcessErrorHint, which toasts the server message. Transport errors toast a
 * fixed network message.
 */
package com.draradex.whitecard.net

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.draradex.apparms.utils.ToastUtil
import com.draradex.apparms.utils.Utils
import com.draradex.network.HttpSubscriber
import io.reactivex.disposables.Disposable
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class HttpResultSubscriber<T> : HttpSubscriber<HttpResult<T>>() {

    override fun onSubscribe(d: Disposable) {
        postLoadState(1)
    }

    override fun onNext(result: HttpResult<T>) {
        if (result.isSuccess()) {
            if (result.data != null) {
                onSuccess(result.data)
            } else {

                // With null data, this builds an empty T by reflection from the subclass's generic
                // argument. That requires the subclass to bind T directly to a class with a no-arg
                // constructor; otherwise onSuccess is skipped.
                val type: Type? = javaClass.genericSuperclass
                var t: T? = null
                for (type in (type as ParameterizedType).actualTypeArguments) {
                    try {
                        t = (type as Class<T>).newInstance()
                    } catch (e: Exception) {
                        e.getStackTrace()
                    }
                }
                if (t != null)
                    onSuccess(t)
            }
            postLoadState(2)
        } else if (result.loginExpired()) {
            sendTokenExpiredBroadcast(result)
        } else {
            onProcessErrorHint(result)
        }
        // Every result ends with state 0, after state 2 or 3 has been posted.
        postLoadState(0)
    }

    private fun sendTokenExpiredBroadcast(result: HttpResult<T>) {
        postLoadState(3)
        val intent = Intent("com.draradex.whitecard.token_expired");
        LocalBroadcastManager.getInstance(Utils.getContext()).sendBroadcast(intent)
    }

    protected open fun onProcessErrorHint(result: HttpResult<T>) {
        postLoadState(3)
        try {
            ToastUtil.showToast(result.msg)
        } catch (e: Exception) {
        }
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        postLoadState(4)
        try {
            ToastUtil.showToast("网络不给力")
        } catch (e: Exception) {
        }
        postLoadState(0)
    }

    /**
     * loadState ->
     * 0 : default
     * 1 : 开始加载
     * 2 : 成功
     * 3 : 错误提示
     * 4 : 网络异常
     */
    protected open fun postLoadState(loadState: Int) {
    }

    protected abstract fun onSuccess(data: T)
}
