/*
 * Holds the string keys for Intent extras passed between screens; for example, CRASH_INFO carries
 * the crash Throwable from App to CrashInfoActivity.
 */
package com.draradex.whitecard

class ExtraKeys {
    companion object {
        const val ORDER_NUM = "order_num"
        const val ORDER_STATUS = "order_status"
        const val MAIN_INDEX = "main_index"
        const val ACCOUNT = "account"
        const val BANK_INFO = "bank_info"
        const val LOGIN_SUCCESS = "login_success"
        const val REAL_NAME = "real_name"
        const val CRASH_INFO = "crash_info"
        const val BIND_CARD_SUCCESS = "bind_card_success"
    }
}
