// Stand-in for the Kotlin Android Extensions synthetic properties of layout main_activity.
package kotlinx.android.synthetic.main.main_activity

import android.app.Activity
import com.draradex.apparms.widget.NoScrollViewPager
import com.draradex.whitecard.R
import com.google.android.material.bottomnavigation.BottomNavigationView

val Activity.viewpager: NoScrollViewPager get() = findViewById<NoScrollViewPager>(R.id.viewpager)
val Activity.bottomNavigationView: BottomNavigationView get() = findViewById<BottomNavigationView>(R.id.bottomNavigationView)
