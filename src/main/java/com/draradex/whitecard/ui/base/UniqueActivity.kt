/*
 * Opens any fragment inside one generic host activity. Launcher builds the intent with the
 * fragment's class name and extras, and starts it from a fragment or a context. The host creates
 * the named class by reflection, gives it the remaining extras as arguments, and places it in
 * android.R.id.content. UniFragment passes those arguments to onCreateWithExtras during onCreate,
 * and calls onPostActivityCreated once the activity is created.
 */
package com.draradex.whitecard.ui.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment

/**
 * Hosts one fragment, named by class in the intent; the other extras become its arguments.
 */
class UniqueActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragment itself, so adding another
        // one here would create a duplicate.
        if (savedInstanceState == null) {
            val extras = intent.extras!!
            // The class needs a public no-argument constructor, and an intent without extras or
            // EX_FRAGMENT throws here.
            val fragment = Class.forName(extras.getString(EX_FRAGMENT)!!).newInstance() as Fragment
            // Removed so that the fragment's arguments hold only the caller's extras.
            extras.remove(EX_FRAGMENT)
            fragment.arguments = extras
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }

    class Launcher(private val context: Context, private val fragment: Fragment?, clazz: Class<out Fragment>) {
        private val intent = Intent(context, UniqueActivity::class.java).putExtra(EX_FRAGMENT, clazz.name)

        fun putExtra(key: String, value: String?): Launcher {
            intent.putExtra(key, value)
            return this
        }

        fun putExtra(key: String, value: Parcelable?): Launcher {
            intent.putExtra(key, value)
            return this
        }

        fun execute() {
            if (fragment != null) fragment.startActivity(intent) else context.startActivity(intent)
        }

        /**
         * The result goes to the fragment passed here, not to the one given to the constructor.
         */
        fun execute(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    abstract class UniFragment : BaseFragment() {
        val TAG: String = javaClass.simpleName

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            onCreateWithExtras(savedInstanceState, arguments)
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            onPostActivityCreated(savedInstanceState)
        }

        open fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {
        }

        open fun onPostActivityCreated(savedInstanceState: Bundle?) {
        }

        /**
         * Closes the whole host activity, which holds only this fragment.
         */
        fun finish() {
            activity?.finish()
        }
    }

    companion object {
        private const val EX_FRAGMENT = "unique_fragment"

        fun launcher(fragment: Fragment, clazz: Class<out Fragment>): Launcher {
            return Launcher(fragment.requireContext(), fragment, clazz)
        }

        fun launcher(context: Context, clazz: Class<out Fragment>): Launcher {
            return Launcher(context, null, clazz)
        }
    }
}
