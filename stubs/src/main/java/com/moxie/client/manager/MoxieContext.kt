// Stand-in for the Moxie data-collection SDK (not served): the SDK page handed to a callback.
package com.moxie.client.manager

class MoxieContext {
    // The stand-in opens no page, so there is nothing to close.
    fun finish() {
    }
}
