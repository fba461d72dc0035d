/*
 * Keeps a few user settings in one private SharedPreferences file behind a process-wide singleton.
 * init creates the single instance on its first call, and get may only be used after that. Each
 * property reads straight from the file and writes through small typed helpers: host and
 * setUserJsonSYNC use commit, which writes synchronously, while the other setters use apply, which
 * updates memory at once and writes the file in the background.
 */
package com.draradex.whitecard

import android.content.Context
import android.content.SharedPreferences

class Preference
private constructor(context: Context) {
    interface Key {
        companion object {
            const val PHONE = "phone"
            const val HOST = "host"
            const val MSG_END_TIME = "msg_end_time"
            const val MSG_LAST_VIEW = "msg_last_view"
            const val USER = "user"
        }
    }

    private val mPrefs: SharedPreferences = context.getSharedPreferences(
        SHARED_PREFERENCES_NAME,
        Context.MODE_PRIVATE
    )

    // Reads return an empty string when nothing is stored; the !! relies on that non-null default.
    var host: String
        get() = mPrefs.getString(Key.HOST, "")!!
        set(host) = commit(Key.HOST, host)

    var phone: String
        get() = mPrefs.getString(Key.PHONE, "")!!
        set(phone) = apply(Key.PHONE, phone)

    fun setUserJson(userJson: String) {
        apply(Key.USER, userJson)
    }

    // Null until a user JSON has been saved by either setter.
    val userJson: String?
        get() = mPrefs.getString(Key.USER, null)

    fun setUserJsonSYNC(userJson: String) {
        commit(Key.USER, userJson)
    }

    // Without a stored value the default is the time of the read, so two reads before the first
    // write can differ.
    var msgEndTime: Long
        get() = mPrefs.getLong(Key.MSG_END_TIME, System.currentTimeMillis())
        set(endTime) = apply(Key.MSG_END_TIME, endTime)

    var msgLastView: String
        get() = mPrefs.getString(Key.MSG_LAST_VIEW, "")!!
        set(name) = apply(Key.MSG_LAST_VIEW, name)

    private fun getEditor(): SharedPreferences.Editor {
        return mPrefs.edit()
    }

    private fun apply(key: String, value: Boolean) {
        getEditor().putBoolean(key, value).apply()
    }

    private fun apply(key: String?, value: String?) {
        getEditor().putString(key, value).apply()
    }

    private fun commit(key: String?, value: String?) {
        getEditor().putString(key, value).commit()
    }

    private fun commit(key: String, value: Boolean) {
        getEditor().putBoolean(key, value).commit()
    }

    private fun apply(key: String, value: Long) {
        getEditor().putLong(key, value).apply()
    }

    private fun apply(key: String, value: Int) {
        getEditor().putInt(key, value).apply()
    }

    private fun apply(key: String, value: Float) {
        getEditor().putFloat(key, value).apply()
    }

    companion object {
        private const val SHARED_PREFERENCES_NAME = "guanfangOrigin_prefs"

        private var sInstance: Preference? = null

        // Throws if init() has not been called yet
        fun get(): Preference {
            // The elvis check only throws; the cast afterwards relies on it having passed.
            sInstance ?: throw RuntimeException()
            return sInstance as Preference
        }

        fun init(context: Context) {
            // The second check inside the lock keeps a caller that waited on the lock from
            // replacing the instance created by the first.
            if (sInstance == null) {
                synchronized(Preference::class.java) {
                    if (sInstance == null) {
                        sInstance = Preference(context)
                    }
                }
            }
        }
    }
}
