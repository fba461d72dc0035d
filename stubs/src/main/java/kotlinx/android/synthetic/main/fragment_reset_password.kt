// Stand-in for the Kotlin Android Extensions synthetic properties of layout fragment_reset_password.
package kotlinx.android.synthetic.main.fragment_reset_password

import android.widget.Button
import androidx.fragment.app.Fragment
import com.draradex.whitecard.R
import com.draradex.whitecard.wedgit.MulEditText

val Fragment.authCode: MulEditText get() = requireView().findViewById<MulEditText>(R.id.authCode)
val Fragment.newPassword: MulEditText get() = requireView().findViewById<MulEditText>(R.id.newPassword)
val Fragment.next: Button get() = requireView().findViewById<Button>(R.id.next)
