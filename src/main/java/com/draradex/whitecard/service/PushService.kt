/*
 * A Service with no behavior of its own; onBind returns null, so clients cannot bind to it.
 */
package com.draradex.whitecard.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

class PushService : Service() {
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
