/*
 * Keeps the signed-in user in memory and mirrors it to Preference as Gson JSON, where an empty
 * string means no user. getUser lazily creates one shared instance and reloads its user from
 * Preference on every call. setUserInfo and the logout methods write back through Preference, and
 * the SYNC variant goes through setUserJsonSYNC.
 */
package com.draradex.whitecard.model.local

import android.text.TextUtils
import com.google.gson.Gson
import com.draradex.whitecard.Preference
import com.draradex.whitecard.model.UserInfo

class LocalUser(var mUserInfo: UserInfo?) {
    fun getUserInfo(): UserInfo? {
        return mUserInfo
    }

    fun setUserInfo(userInfo: UserInfo) {
        mUserInfo = userInfo
        val json = Gson().toJson(mUserInfo)
        saveToPreference(json)
    }

    val isLogin: Boolean
        get() = mUserInfo != null

    fun logout() {
        mUserInfo = null
        saveToPreference("")
    }

    fun logoutSYNC() {
        mUserInfo = null
        saveToPreferenceSYNC("")
    }

    private fun saveToPreference(userJson: String) {
        Preference.get().setUserJson(userJson)
    }

    private fun saveToPreferenceSYNC(userJson: String) {
        Preference.get().setUserJsonSYNC(userJson)
    }

    companion object {
        private var sLocalUser: LocalUser? = null
        fun getUser(): LocalUser {
            if (sLocalUser == null) {
                sLocalUser = LocalUser(loadFromPreference())
            } else {
                // Re-reading on every call replaces any in-memory value that was not saved, such
                // as one assigned directly to mUserInfo.
                sLocalUser!!.mUserInfo = loadFromPreference()
            }
            return sLocalUser!!
        }

        private fun loadFromPreference(): UserInfo? {
            val userJson = Preference.get().userJson
            var user: UserInfo? = null
            // Empty or missing JSON yields null, so isLogin reports false.
            if (!TextUtils.isEmpty(userJson)) {
                user = Gson().fromJson(userJson, UserInfo::class.java)
            }
            return user
        }
    }

}
