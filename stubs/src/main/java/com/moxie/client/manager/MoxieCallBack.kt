// Stand-in for the Moxie data-collection SDK (not served): the callback the SDK reports a task to.
package com.moxie.client.manager

abstract class MoxieCallBack {
    open fun callback(context: MoxieContext?, data: MoxieCallBackData?): Boolean {
        return false
    }
}
