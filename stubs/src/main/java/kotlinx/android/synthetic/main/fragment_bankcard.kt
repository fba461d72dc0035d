// Stand-in for the Kotlin Android Extensions synthetic views of layout fragment_bankcard (the plugin no longer runs).
package kotlinx.android.synthetic.main.fragment_bankcard

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.draradex.whitecard.R
import com.draradex.whitecard.wedgit.EmptyView

val Fragment.emptyView: EmptyView get() = view!!.findViewById(R.id.emptyView)
val Fragment.recycleView: RecyclerView get() = view!!.findViewById(R.id.recycleView)
