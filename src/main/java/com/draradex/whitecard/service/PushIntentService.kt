/*
 * Subclass of the push SDK's GTIntentService that adds nothing; all behavior is inherited.
 */
package com.draradex.whitecard.service

import com.igexin.sdk.GTIntentService

class PushIntentService : GTIntentService()
