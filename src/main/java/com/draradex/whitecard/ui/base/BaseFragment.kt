/*
 * Base for the app's fragments; requestLogin opens LoginActivity without waiting for a result.
 */
package com.draradex.whitecard.ui.base

import android.content.Intent
import androidx.fragment.app.Fragment
import com.draradex.whitecard.ui.LoginActivity

open class BaseFragment : Fragment() {

    fun requestLogin() {
        startActivity(Intent(context, LoginActivity::class.java))
    }
}
