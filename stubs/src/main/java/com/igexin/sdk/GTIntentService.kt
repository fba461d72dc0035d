// Stand-in for the Getui push SDK (not served): base of the app's push intent service.
package com.igexin.sdk

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class GTIntentService : Service() {
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
