package com.draradex.whitecard.utils

import android.app.Activity
import com.moxie.client.manager.MoxieCallBack
import com.moxie.client.manager.MoxieSDK
import com.moxie.client.model.MxParam

object MoxieUtil {
    /**
     * Opens the Moxie task page for mxParam with title as its page title.
     */
    fun openMoxie(activity: Activity, mxParam: MxParam, callback: MoxieCallBack, title: String) {
        mxParam.title = title
        MoxieSDK.getInstance().start(activity, mxParam, callback)
    }
}
