/*
 * Shows a two-page pager backed by a FragmentPagerAdapter and keeps it in step with a bottom
 * navigation bar. Tapping a tab jumps the pager to the matching page without animation, and a page
 * change selects the matching tab. Page 0 pairs with navigation_home and page 1 with
 * navigation_mine in the adapter and in both listeners, so these mappings must change together.
 * onNewIntent lets a caller switch pages through an index extra.
 */
package com.draradex.whitecard

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.draradex.apparms.widget.NoScrollViewPager
import com.draradex.whitecard.ui.HomeFragment
import com.draradex.whitecard.ui.base.BaseActivity
import com.draradex.whitecard.ui.mine.MineFragment
import kotlinx.android.synthetic.main.main_activity.*

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because the synthetic viewpager and
        // bottomNavigationView references are looked up in it.
        setContentView(R.layout.main_activity)
        initView()
    }

    private fun initView() {
        viewpager.apply {
            adapter = MainAdapter(supportFragmentManager)
        }
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        // Setting selectedItemId also runs the item listener below, which then
                        // requests the page that is already shown.
                        bottomNavigationView.selectedItemId = R.id.navigation_home
                    }
                    1 -> {
                        bottomNavigationView.selectedItemId = R.id.navigation_mine
                    }
                }
            }

        })
        bottomNavigationView.setOnNavigationItemSelectedListener(object :
            BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(
                item: MenuItem
            ): Boolean {
                // Returning true marks the tab as selected; an unknown item returns false and
                // leaves the bar's selection unchanged.
                return when (item.itemId) {
                    R.id.navigation_home -> {
                        viewpager.setCurrentItem(0, false)
                        true
                    }
                    R.id.navigation_mine -> {
                        viewpager.setCurrentItem(1, false)
                        true
                    }
                    else -> false
                }
            }
        })

    }

    // The !! throws if no FragmentManager is passed. getCount fixes the count at 2, so the pager
    // only asks for positions 0 and 1, and the blank Fragment in the else branch is not reached.
    private class MainAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm!!) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> HomeFragment()
                1 -> MineFragment()
                else -> Fragment()
            }
        }

        override fun getCount(): Int {
            return 2
        }

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.apply {
            // A missing main index extra yields -1, which the range check rejects, leaving the
            // current page unchanged.
            val position = getIntExtra(ExtraKeys.MAIN_INDEX, -1)
            // adapter was set in initView; with a count of 2, an extra of 1 selects the second
            // page while 2 is rejected.
            if (position >= 0 && position < viewpager.adapter!!.count)
                viewpager.currentItem = position
        }
    }

    private fun setStatusBarColor(@ColorRes color: Int) {
        // statusBarColor exists only from Lollipop, and the window draws it only while
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set; on older versions the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, color)
        }
    }
}
