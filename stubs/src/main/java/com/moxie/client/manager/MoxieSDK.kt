// Stand-in for the Moxie data-collection SDK (not served): opens no page; keeps what it was started with.
package com.moxie.client.manager

import android.app.Activity
import android.app.Application
import com.moxie.client.model.MxParam

class MoxieSDK {
    var param: MxParam? = null
    var callback: MoxieCallBack? = null

    fun start(activity: Activity, param: MxParam, callback: MoxieCallBack) {
        this.param = param
        this.callback = callback
    }

    companion object {
        private val sInstance = MoxieSDK()

        fun init(app: Application) {
        }

        fun getInstance(): MoxieSDK {
            return sInstance
        }
    }
}
