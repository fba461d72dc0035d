// Stand-in for the Kotlin Android Extensions synthetic properties of layout fragment_settings.
package kotlinx.android.synthetic.main.fragment_settings

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.draradex.whitecard.R

/**
 * Looks the view up again on every access, unlike the plugin, which caches found views.
 */
val Fragment.feedback: TextView get() = requireView().findViewById<TextView>(R.id.feedback)
val Fragment.resetPassword: TextView get() = requireView().findViewById<TextView>(R.id.resetPassword)
val Fragment.version: TextView get() = requireView().findViewById<TextView>(R.id.version)
val Fragment.logout: TextView get() = requireView().findViewById<TextView>(R.id.logout)
