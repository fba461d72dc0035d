/*
 * Reads app and device facts from the system: the device's ANDROID_ID, a manifest meta-data value
 * by name, and this package's version name.
 */
package com.draradex.apparms.utils

import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings

object AppInfo {
    /**
     * Names of the manifest meta-data entries read through getMetaData.
     */
    object Meta {
        const val UMENG_CHANNEL = "UMENG_CHANNEL"
    }

    fun getDeviceHardwareId(context: Context): String? {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    // A missing entry gives "".
    fun getMetaData(context: Context, name: String): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // A non-string meta-data value, such as an integer, comes back as its toString text.
        return info.metaData?.get(name)?.toString() ?: ""
    }

    fun getVersionName(context: Context): String {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }
}
