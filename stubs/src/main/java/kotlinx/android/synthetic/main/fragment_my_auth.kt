// Stand-in for the Kotlin Android Extensions synthetic views of layout fragment_my_auth (the plugin no longer runs).
package kotlinx.android.synthetic.main.fragment_my_auth

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.draradex.apparms.widget.TitleBar
import com.draradex.whitecard.R

val Fragment.contentView: LinearLayout get() = view!!.findViewById(R.id.contentView)
val Fragment.titleBar: TitleBar get() = view!!.findViewById(R.id.titleBar)
val Fragment.recycleView: RecyclerView get() = view!!.findViewById(R.id.recycleView)
val Fragment.borrow: TextView get() = view!!.findViewById(R.id.borrow)
val Fragment.authNum: TextView get() = view!!.findViewById(R.id.authNum)
