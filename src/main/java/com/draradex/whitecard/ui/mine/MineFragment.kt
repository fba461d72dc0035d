/*
 * Wires up the Mine tab's five entries: account, auth, bank card, orders and settings. onResume
 * refreshes the account line every time the tab returns, so after logging in it shows the phone
 * number. Account opens the login only while logged out. The other entries open their fragments in
 * UniqueActivity, started from this fragment.
 */
package com.draradex.whitecard.ui.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.draradex.whitecard.R
import com.draradex.whitecard.model.local.LocalUser
import com.draradex.whitecard.ui.BankcardFragment
import com.draradex.whitecard.ui.base.BaseFragment
import com.draradex.whitecard.ui.base.UniqueActivity

/**
 * The Mine tab: the logged-in phone (or a login entry) and the entries of the user's own screens.
 */
class MineFragment : BaseFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        for (id in intArrayOf(R.id.account, R.id.myAuth, R.id.bankcard, R.id.myOrder, R.id.settings)) {
            view.findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onResume() {
        super.onResume()
        val user = LocalUser.getUser()
        requireView().findViewById<TextView>(R.id.account).text =
                if (user.isLogin) user.getUserInfo()!!.phone else getString(R.string.mine_login)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // While logged in, tapping the account line does nothing.
            R.id.account -> if (!LocalUser.getUser().isLogin) requestLogin()
            R.id.myAuth -> UniqueActivity.launcher(this, MyAuthFragment::class.java).execute()
            R.id.bankcard -> UniqueActivity.launcher(this, BankcardFragment::class.java).execute()
            R.id.myOrder -> UniqueActivity.launcher(this, MyOrderFragment::class.java).execute()
            R.id.settings -> UniqueActivity.launcher(this, SettingsFragment::class.java).execute()
        }
    }
}
