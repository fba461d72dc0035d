// Stand-in for the Getui push SDK (not served): initialize makes a client id kept in memory.
package com.igexin.sdk

import android.app.Service
import android.content.Context
import java.util.UUID

class PushManager private constructor() {
    private var clientId = ""
    private var intentService: Class<out GTIntentService>? = null

    fun initialize(context: Context, serviceClass: Class<out Service>) {
        if (clientId.isEmpty()) {
            // Makes a random id locally at once, where the real SDK registers with the push
            // service.
            clientId = UUID.randomUUID().toString().replace("-", "")
        }
    }

    fun registerPushIntentService(context: Context, cls: Class<out GTIntentService>) {
        intentService = cls
    }

    fun getClientid(context: Context): String {
        return clientId
    }

    companion object {
        private val sInstance = PushManager()

        @JvmStatic
        fun getInstance(): PushManager {
            return sInstance
        }
    }
}
