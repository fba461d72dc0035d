/*
 * Shows the user's six authentication steps in a list, counts how many are done, and enables the
 * borrow button only once the overall status says all are complete. While the fragment is resumed
 * and the user is logged in, a timer keeps re-requesting the auth info so results that finish on
 * the server side show up. Tapping a list row opens the matching screen; two rows fetch a config
 * first and start a Moxie SDK task with it. Borrowing goes from a loan-detail fetch to a confirm
 * dialog to a borrow request, whose load state refreshes home data and, on state 2, opens the
 * order page and closes this screen.
 */
package com.draradex.whitecard.ui.mine

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.moxie.client.manager.MoxieCallBack
import com.moxie.client.manager.MoxieCallBackData
import com.moxie.client.manager.MoxieContext
import com.moxie.client.model.MxParam
import com.draradex.apparms.Launcher
import com.draradex.apparms.utils.Display
import com.draradex.apparms.utils.TimerHandler
import com.draradex.apparms.utils.ToastUtil
import com.draradex.apparms.widget.dialog.SmartDialog
import com.draradex.whitecard.ExtraKeys
import com.draradex.whitecard.R
import com.draradex.whitecard.model.AuthInfo
import com.draradex.whitecard.model.LoanDetail
import com.draradex.whitecard.model.local.LocalUser
import com.draradex.whitecard.ui.GainCreditAdapter
import com.draradex.whitecard.ui.auth.AuthPersonalInfoFragment
import com.draradex.whitecard.ui.auth.BankCardAuthFragment
import com.draradex.whitecard.ui.auth.FaceAuthActivity
import com.draradex.whitecard.ui.auth.IdentifyAuthFragment
import com.draradex.whitecard.ui.base.BaseViewModel
import com.draradex.whitecard.ui.base.UniqueActivity
import com.draradex.whitecard.ui.base.UniqueActivity.Companion.launcher
import com.draradex.whitecard.ui.viewmodel.BorrowViewModel
import com.draradex.whitecard.ui.viewmodel.GainCreditViewModel
import com.draradex.whitecard.ui.viewmodel.GetUserInfoViewModel
import com.draradex.whitecard.ui.viewmodel.HomeViewModel
import com.draradex.whitecard.utils.MoxieUtil
import com.draradex.whitecard.wedgit.dialog.MessageConfirmController
import kotlinx.android.synthetic.main.fragment_my_auth.*

class MyAuthFragment : UniqueActivity.UniFragment(), OnItemClickListener,
        TimerHandler.TimerCallback {

    // Created on first use in startScheduleJobRightNow and reused after that; stopScheduleJob
    // clears its pending messages but keeps the instance.
    private var timerHandler: TimerHandler? = null
    // Overall auth status from the latest auth info. A value of 1 enables borrowing and also stops
    // the polling in onTimeUp.
    private var status: Int = 0
    // Returns true only for code 1, after finishing the SDK context. Codes 2 and -1 and any other
    // code only log or do nothing and return false.
    val callback = object : MoxieCallBack() {
        override fun callback(moxieContext: MoxieContext?, result: MoxieCallBackData?): Boolean {
            if (result != null) {
                Log.d("BigdataFragment", "MoxieSDK Callback Data : " + result.toString())
                when (result.code) {
                    1 -> {
                        Log.d(TAG, "任务采集成功，任务最终状态会从服务端回调，建议轮询APP服务端接口查询任务/业务最新状态")
                        // bank and email tasks get no special handling here
                        when (result.taskType) {
                            "bank" -> {
                            }
                            "email" -> {
                            }
                        }
                        moxieContext!!.finish()
                        return true
                    }
                    2 -> if (result.isLoginDone) {
                        Log.d(TAG, "任务已经登录成功，正在采集中，SDK退出后不会再回调任务状态，任务最终状态会从服务端回调，建议轮询APP服务端接口查询任务/业务最新状态")
                    } else {
                        Log.d(TAG, "任务正在登录中，SDK退出后不会再回调任务状态，任务最终状态会从服务端回调，建议轮询APP服务端接口查询任务/业务最新状态")
                    }
                    -1 -> Log.d(TAG, "任务未开始")
                    else -> {
                    }
                }
            }
            return false
        }

    }
    private lateinit var userInfoViewModel: GetUserInfoViewModel
    private lateinit var gainCreditViewModel: GainCreditViewModel
    private lateinit var homeViewModel: HomeViewModel
    private lateinit var borrowViewModel: BorrowViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_auth, container, false)
    }

    // View models are fetched before any observer is attached, because the observers and the click
    // handlers below use them.
    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        gainCreditViewModel = ViewModelProviders.of(this).get(GainCreditViewModel::class.java)
        userInfoViewModel = ViewModelProviders.of(this).get(GetUserInfoViewModel::class.java)
        borrowViewModel = ViewModelProviders.of(this).get(BorrowViewModel::class.java)
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        // Posted so the title bar has been laid out and has a height. For example, a 1920 px
        // screen with a 144 px title bar and a 72 px status bar gives a minimum height of 1704.
        contentView.post {
            val minimumHeight = Display.getScreenHeight(context) - titleBar.height - Display.getStatusBarHeight(context)
            contentView.minimumHeight = minimumHeight
        }
        recycleView.layoutManager = LinearLayoutManager(context)
        val adapter = GainCreditAdapter(context!!)
        adapter.setOnItemClickListener(this)
        val itemName = resources.getStringArray(R.array.auth_type)
        adapter.setItemName(itemName)
        recycleView.adapter = adapter
        // Starts the request; the observer below gets the value whenever the LiveData emits.
        userInfoViewModel.authInfo()
        userInfoViewModel.authInfo.observe(this, Observer {
            adapter.setAuthInfo(it)
            status = it.status
            borrow.isEnabled = it.status == 1
            authNum.text = if (it.status == 1) {
                getString(R.string.you_have_complete_all_auth)
            } else {
                // Counts only the step flags equal to 1. For example, identity and face at 1 and
                // the rest at 0 or null give 2, which picks the "complete x" text with 2.
                val successNum = getSuccessCount(it)
                if (successNum > 0) {
                    getString(R.string.you_have_complete_x_auth, successNum)
                } else
                    getString(R.string.you_have_not_complete_auth)
            }
            adapter.notifyDataSetChanged()
        })
        homeViewModel.getData()
        homeViewModel.homeData.observe(this, Observer {
            // Any home type above 1 hides the borrow button, whatever the auth state.
            borrow.visibility = if (it.type > 1) View.GONE else View.VISIBLE
        })
        borrow.setOnClickListener {
            // Each click calls loanDetail() again and shows the confirm dialog with each detail
            // the returned LiveData emits.
            borrowViewModel.loanDetail().observe(this, Observer {
                showLoanConfirm(it)
            })
        }
        borrowViewModel.loadCallback = object : BaseViewModel.LoadCallback {
            // The borrow result arrives here, not in showLoanConfirm. A state of 3 only refreshes
            // home data; a state of 2 also shows the toast, opens the orders page and closes this
            // screen; 0 and 1 do nothing.
            override fun loadState(state: Int) {
                if (state > 1)
                    homeViewModel.getData()
                if (state == 2) {
                    ToastUtil.showToast(R.string.order_success)
                    launcher(this@MyAuthFragment, MyOrderFragment::class.java)
                            .execute()
                    finish()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Polling stops whenever the fragment leaves the foreground; onResume starts it again.
        stopScheduleJob()
    }

    override fun stopTimerTask() {
        super.stopTimerTask()
        stopScheduleJob()
    }

    // Positions 0 to 5 follow the same order as the status fields counted in getSuccessCount. Any
    // other position is ignored.
    override fun onItemClick(position: Int) {
        when (position) {
            0 -> {
                launcher(this, IdentifyAuthFragment::class.java)
                        .execute()
            }
            1 -> {
                Launcher.with(this, FaceAuthActivity::class.java)
                        .execute()
            }
            2 -> {
                launcher(this, AuthPersonalInfoFragment::class.java)
                        .execute()
            }
            3 -> {
                // The config is fetched on every tap, and its user id, key and identity details go
                // into the carrier task that is handed to the Moxie SDK together with the shared
                // callback.
                gainCreditViewModel.getConfig()
                        .observe(this, Observer { data ->
                            val mxParam = MxParam()
                            mxParam.taskType = "carrier"
                            mxParam.userId = data.userId
                            mxParam.apiKey = data.appkey
                            mxParam.idcard = data.idcard
                            mxParam.name = data.name
                            mxParam.phone = data.phone
                            MoxieUtil.openMoxie(activity!!, mxParam, callback, getString(R.string.carrier_auth))
                        })
            }
            4 -> {
                gainCreditViewModel.getConfig()
                        .observe(this, Observer { data ->
                            val mxParam = MxParam()
                            // Same flow as position 3, but with the taobao task type and title.
                            mxParam.taskType = "taobao"
                            mxParam.userId = data.userId
                            mxParam.apiKey = data.appkey
                            mxParam.idcard = data.idcard
                            mxParam.name = data.name
                            mxParam.phone = data.phone
                            MoxieUtil.openMoxie(activity!!, mxParam, callback, getString(R.string.taobao_auth))
                        })
            }
            5 -> {
                // The config supplies the real name handed to the bank card screen.
                gainCreditViewModel.getConfig()
                        .observe(this, Observer { data ->
                            launcher(this, BankCardAuthFragment::class.java)
                                    .putExtra(ExtraKeys.REAL_NAME, data.name)
                                    .execute()
                        })
            }
            else -> return
        }
    }

    // Clears any pending job first, so repeated resumes never stack timers. The first argument is
    // sent as the message code and the second as the delay before it is delivered.
    private fun startScheduleJobRightNow(millisecond: Int, delay: Long) {
        stopScheduleJob()
        if (timerHandler == null)
            timerHandler = TimerHandler(this)
        timerHandler!!.sendEmptyMessageDelayed(millisecond, delay)
    }

    private fun stopScheduleJob() {
        if (timerHandler != null) {
            // A null token removes every pending callback and message on this handler.
            timerHandler!!.removeCallbacksAndMessages(null)
            timerHandler!!.resetCount()
        }
    }

    // Refreshes auth info on counts that are multiples of 3, such as 0, 3 and 6. Once the last
    // observed status is 1, the timer stops until the next onResume.
    override fun onTimeUp(count: Int) {
        if (count % 3 == 0)
            userInfoViewModel.authInfo()
        if (status == 1) {
            stopScheduleJob()
        }
    }

    // The dialog is shown first and then filled in through the controller. Confirming starts
    // borrowVowModel.borrow() and dismisses the dialog at once; the result comes back through
    // loadCallback.
    fun showLoanConfirm(loanDetail: LoanDetail) {
        val controller = MessageConfirmController(context!!)
        SmartDialog.solo(activity!!)
                .setCustomViewController(controller)
                .setCancelableOnTouchOutside(false)
                .setWidthScale(0.712f)
                .show()
        controller.setOnConfirmClickListener(object : MessageConfirmController.OnConfirmClickListener {
            override fun onConfirm(dialog: SmartDialog) {
                borrowViewModel.borrow()
                dialog.dismiss()
            }
        })
        controller.titleText(getString(R.string.apply_loan))
        controller.confirmText(getString(R.string.confirm_apply))
        // Inflated with no parent because the controller, not a view group, takes ownership of
        // this content view.
        val view = LayoutInflater.from(context).inflate(R.layout.view_loan_detail_content, null, false)
        view.findViewById<TextView>(R.id.loanAmount).text = getString(R.string.loan_amount_x, loanDetail.loan)
        // days is converted to text here, while the other detail fields are passed to their format
        // strings as they are.
        view.findViewById<TextView>(R.id.loanPeriod).text = getString(R.string.loan_period_x, loanDetail.days.toString())
        view.findViewById<TextView>(R.id.loanFee).text = getString(R.string.loan_fee_x, loanDetail.stampTax)
        view.findViewById<TextView>(R.id.arrivalAmount).text = getString(R.string.loan_arrival_amount_x, loanDetail.obtain)
        view.findViewById<TextView>(R.id.arrivalBank).text = getString(R.string.loan_arrival_account_x, loanDetail.bankNumber)
        controller.setContentView(view)
    }

    // Returns 0 for null data. Null step flags count as 0, and only an exact 1 is counted, so the
    // result ranges from 0 to 6. The else branch cannot run because i stays within 0 to 5.
    private fun getSuccessCount(data: AuthInfo?): Int {
        if (data == null)
            return 0
        var num = 0
        for (i in 0..5) {
            val r = when (i) {
                0 -> data.idcardStatus ?: 0
                1 -> data.faceStatus ?: 0
                2 -> data.infoStatus ?: 0
                3 -> data.phoneStatus ?: 0
                4 -> data.alipayStatus ?: 0
                5 -> data.bankStatus ?: 0
                else -> return 0
            }
            if (r == 1) num++
        }
        return num
    }

    override fun onResume() {
        super.onResume()
        // Only logged-in users get the immediate refresh and the polling, which starts with no
        // delay.
        if (LocalUser.getUser().isLogin) {
            userInfoViewModel.authInfo()
            startScheduleJobRightNow(1000, 0)
        }
    }

    override fun onCreateWithExtras(savedInstanceState: Bundle?, extra: Bundle?) {

    }
}
