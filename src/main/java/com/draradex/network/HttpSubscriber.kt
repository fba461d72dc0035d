package com.draradex.network

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Base of the app's response observers: onNext is theirs, the other callbacks do nothing here.
 */
abstract class HttpSubscriber<T> : Observer<T> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
    }

    override fun onComplete() {
    }
}
