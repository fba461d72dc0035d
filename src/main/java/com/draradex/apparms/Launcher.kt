/*
 * Builds an Intent for a target activity class and starts it from a Context or a Fragment, chosen
 * by one of the two with factories, so exactly one of context and fragment is set. The extra and
 * flag setters return the same Launcher so calls chain, and execute comes last.
 */
package com.draradex.apparms

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * Builds an Intent for an activity and starts it from a Context or a Fragment.
 */
class Launcher private constructor(private val context: Context?, private val fragment: Fragment?, clazz: Class<*>) {
    /**
     * The Intent is built here, so a Fragment must already be attached, or requireContext throws.
     */
    private val intent = Intent(context ?: fragment!!.requireContext(), clazz)

    fun putExtra(key: String, value: String?): Launcher {
        intent.putExtra(key, value)
        return this
    }

    fun putExtra(key: String, value: Boolean): Launcher {
        intent.putExtra(key, value)
        return this
    }

    fun setFlags(flags: Int): Launcher {
        // Replaces every flag set before rather than adding to them.
        intent.flags = flags
        return this
    }

    fun execute() {
        if (fragment != null) fragment.startActivity(intent) else context!!.startActivity(intent)
    }

    fun execute(requestCode: Int) {
        // Without a Fragment the context must be an Activity, or the cast throws
        // ClassCastException.
        if (fragment != null) fragment.startActivityForResult(intent, requestCode)
        else (context as Activity).startActivityForResult(intent, requestCode)
    }

    companion object {
        fun with(context: Context, clazz: Class<*>): Launcher {
            return Launcher(context, null, clazz)
        }

        fun with(fragment: Fragment, clazz: Class<*>): Launcher {
            return Launcher(null, fragment, clazz)
        }
    }
}
