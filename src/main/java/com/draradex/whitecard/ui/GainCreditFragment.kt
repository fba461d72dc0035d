/*
 * Shows the credit-raising screen, where a two-column grid of authorization items leads to the
 * matching auth screen and the current credit amount comes from the user-info view model. Each
 * auth-info update refreshes the grid, the credit text and the status field; status 1 reveals the
 * apply-borrow button. That button fetches a loan detail, shows it in a confirm dialog, and
 * confirming starts a borrow request whose success callback toasts and closes the screen. While
 * resumed and logged in, a timer re-requests auth info and stops once status becomes 1.
 */
package com.draradex.whitecard.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.moxie.client.manager.MoxieCallBack
import com.moxie.client.manager.MoxieCallBackData
import com.moxie.client.manager.MoxieContext
import com.moxie.client.model.MxParam
import com.draradex.apparms.Launcher
import com.draradex.apparms.utils.Display
import com.draradex.apparms.utils.TimerHandler
import com.draradex.apparms.utils.ToastUtil
import com.draradex.apparms.widget.TitleBar
import com.draradex.apparms.widget.dialog.SmartDialog
import com.draradex.whitecard.ExtraKeys
import com.draradex.whitecard.R
import com.draradex.whitecard.model.LoanDetail
import com.draradex.whitecard.model.local.LocalUser
import com.draradex.whitecard.ui.auth.AuthPersonalInfoFragment
import com.draradex.whitecard.ui.auth.BankCardAuthFragment
import com.draradex.whitecard.ui.auth.FaceAuthActivity
import com.draradex.whitecard.ui.auth.IdentifyAuthFragment
import com.draradex.whitecard.ui.base.BaseViewModel
import com.draradex.whitecard.ui.base.UniqueActivity
import com.draradex.whitecard.ui.mine.OnItemClickListener
import com.draradex.whitecard.ui.viewmodel.BorrowViewModel
import com.draradex.whitecard.ui.viewmodel.GainCreditViewModel
import com.draradex.whitecard.ui.viewmodel.GetUserInfoViewModel
import com.draradex.whitecard.utils.MoxieUtil
import com.draradex.whitecard.wedgit.dialog.MessageConfirmController

/**
 * 提额
 */
class GainCreditFragment : UniqueActivity.UniFragment(), OnItemClickListener, TimerHandler.TimerCallback {

    private lateinit var userInfoViewModel: GetUserInfoViewModel
    private lateinit var gainCreditViewModel: GainCreditViewModel
    private lateinit var borrowViewModel: BorrowViewModel
    /**
     * Last status from auth info; 1 shows the borrow button and ends polling in onTimeUp.
     */
    private var status = 0

    /**
     * Created lazily on the first startScheduleJobRightNow and reused across resumes.
     */
    private var timerHandler: TimerHandler? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gain_credit, container, false)
    }

    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        gainCreditViewModel = ViewModelProviders.of(this).get(GainCreditViewModel::class.java)
        userInfoViewModel = ViewModelProviders.of(this).get(GetUserInfoViewModel::class.java)
        borrowViewModel = ViewModelProviders.of(this).get(BorrowViewModel::class.java)
        // Posted so the title bar has been laid out; read earlier, titleBar.height would still be
        // 0.
        view!!.findViewById<LinearLayout>(R.id.contentView).post(object: Runnable {
            override fun run() {
                val contentView = view!!.findViewById<LinearLayout>(R.id.contentView)
                val screenHeight = Display.getScreenHeight(context)
                val titleBar = view!!.findViewById<TitleBar>(R.id.titleBar)
                // Makes the content at least fill the space below the bars, e.g. screen 1920 minus
                // title bar 144 minus status bar 72 gives a minimum of 1704.
                contentView.minimumHeight = screenHeight - titleBar.height - Display.getStatusBarHeight(context)
            }
        })
        val recycleView = view!!.findViewById<RecyclerView>(R.id.recycleView)
        // Turns off the grid's own nested scrolling so its items scroll with the enclosing layout.
        recycleView.isNestedScrollingEnabled = false
        recycleView.layoutManager = GridLayoutManager(context, 2)
        val gainCreditAdapter = GainCreditAdapter(context!!)
        gainCreditAdapter.setOnItemClickListener(this)
        // Item labels come from the auth_type array; their order must match the positions handled
        // in onItemClick.
        gainCreditAdapter.setItemName(resources.getStringArray(R.array.auth_type))
        recycleView.adapter = gainCreditAdapter
        // The request may finish before the observer below is attached; LiveData still hands the
        // latest value to a new observer.
        userInfoViewModel.authInfo()
        userInfoViewModel.authInfo.observe(this, Observer {
            gainCreditAdapter.setAuthInfo(it)
            view!!.findViewById<TextView>(R.id.myCredit).text = it.money.toString()
            status = it.status
            view!!.findViewById<TextView>(R.id.applyBorrow).visibility = if (it.status == 1) View.VISIBLE else View.GONE
            gainCreditAdapter.notifyDataSetChanged()
        })
        // Each click observes the loan detail with this fragment's lifecycle and opens the confirm
        // dialog once a value arrives.
        view!!.findViewById<TextView>(R.id.applyBorrow).setOnClickListener{
            borrowViewModel.loanDetail().observe(this@GainCreditFragment, Observer {
                showLoanConfirm(it)
            })
        }
        // Load state 2 follows a borrow started from the dialog's confirm button; it shows the
        // success toast and closes the screen.
        borrowViewModel.setLoadCallback(object: BaseViewModel.LoadCallback{
            override fun loadState(loadState: Int) {
                // 2: load succeeded
                if (loadState == 2){
                    ToastUtil.showToast(R.string.order_success)
                    finish()
                }
            }
        })
    }

    /**
     * Builds a non-cancelable confirm dialog around MessageConfirmController and fills its body
     * with the loan detail's amount, days, stamp tax, amount received and bank number.
     */
    fun showLoanConfirm(loanDetail: LoanDetail){
        val controller = MessageConfirmController(context!!)
        SmartDialog.solo(activity!!)
                .setCustomViewController(controller)
                .setCancelableOnTouchOutside(false)
                .setWidthScale(0.712f).show()
        controller.setOnConfirmClickListener(object: MessageConfirmController.OnConfirmClickListener{
            override fun onConfirm(dialog: SmartDialog) {
                // Starts the borrow first; its outcome comes back through the load callback set in
                // onPostActivityCreated.
                borrowViewModel.borrow()
                dialog.dismiss()
            }

        })
        controller.titleText(getString(R.string.apply_loan))
        controller.confirmText(getString(R.string.confirm_apply))
        // Inflated with no parent; the controller receives it as the dialog body.
        val view = LayoutInflater.from(context).inflate(R.layout.view_loan_detail_content, null, false)
        view.findViewById<TextView>(R.id.loanAmount).text = getString(R.string.loan_amount_x, loanDetail.loan)
        view.findViewById<TextView>(R.id.loanPeriod).text = getString(R.string.loan_period_x, loanDetail.days.toString())
        view.findViewById<TextView>(R.id.loanFee).text = getString(R.string.loan_fee_x, loanDetail.stampTax)
        view.findViewById<TextView>(R.id.arrivalAmount).text = getString(R.string.loan_arrival_amount_x, loanDetail.obtain)
        view.findViewById<TextView>(R.id.arrivalBank).text = getString(R.string.loan_arrival_account_x, loanDetail.bankNumber)
        controller.setContentView(view)
    }

    /**
     * Positions follow the auth_type labels: 0 identity, 1 face, 2 personal info, 3 carrier, 4
     * taobao, 5 bank card.
     */
    override fun onItemClick(position: Int) {
        when (position) {
            0 -> {
                UniqueActivity.launcher(this, IdentifyAuthFragment::class.java).execute()
            }
            1 -> Launcher.with(this, FaceAuthActivity::class.java).execute()
            2 -> {
                UniqueActivity.launcher(this, AuthPersonalInfoFragment::class.java).execute()
            }
            3 -> {
                // Carrier and taobao share the same config fields and differ only in task type and
                // page title; both give the SDK the callback field.
                gainCreditViewModel.getConfig().observe(this, Observer {
                    val mxParam = MxParam()
                    mxParam.setTaskType("carrier")
                    mxParam.setUserId(it.userId)
                    mxParam.setApiKey(it.appkey)
                    mxParam.setIdcard(it.idcard)
                    mxParam.setName(it.name)
                    mxParam.setPhone(it.phone)
                    MoxieUtil.openMoxie(activity!!, mxParam, callback, getString(R.string.carrier_auth))
                })
            }
            4 -> {
                gainCreditViewModel.getConfig().observe(this, Observer {
                    val mxParam = MxParam()
                    mxParam.setTaskType("taobao")
                    mxParam.setUserId(it.userId)
                    mxParam.setApiKey(it.appkey)
                    mxParam.setIdcard(it.idcard)
                    mxParam.setName(it.name)
                    mxParam.setPhone(it.phone)
                    MoxieUtil.openMoxie(activity!!, mxParam, callback, getString(R.string.taobao_auth))
                })
            }
            5 -> {
                gainCreditViewModel.getConfig().observe(this, Observer {
                    // The bank card screen receives the configured name as ExtraKeys.REAL_NAME.
                    UniqueActivity.launcher(this, BankCardAuthFragment::class.java)
                            .putExtra(ExtraKeys.REAL_NAME, it.name)
                            .execute()
                })
            }
        }
    }

    override fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {

    }

    /**
     * Handles result codes from the Moxie SDK: -1 and 2 are only logged, and code 1 closes the SDK
     * page through its context and returns true. Any other code, and null data, returns false.
     */
    val callback = object: MoxieCallBack(){
        override fun callback(context: MoxieContext?, data: MoxieCallBackData?): Boolean {
            if (data != null) {
                Log.d("BigdataFragment", "MoxieSDK Callback Data : $data")
                when (data.code) {
                    -1 -> Log.d(TAG, "任务未开始")
                    1 -> {
                        Log.d(TAG, "任务采集成功，任务最终状态会从服务端回调，建议轮询APP服务端接口查询任务/业务最新状态")
                        when (data.taskType) {
                            // 邮箱类型
                            "email" -> {
                            }
                            // 网银账单类型
                            "bank" -> {
                            }
                        }
                        // 关闭当前页面
                        context!!.finish()
                        return true
                    }
                    // For code 2 the log differs depending on whether login has completed.
                    2 -> if (data.isLoginDone()) {
                        Log.d(TAG, "任务已经登录成功，正在采集中，SDK退出后不会再回调任务状态，任务最终状态会从服务端回调，建议轮询APP服务端接口查询任务/业务最新状态")
                    } else {
                        Log.d(TAG, "任务正在登录中，SDK退出后不会再回调任务状态，任务最终状态会从服务端回调，建议轮询APP服务端接口查询任务/业务最新状态")
                    }
                }
            }
            return false
        }
    }

    /**
     * Each resume with a logged-in user refreshes auth info and restarts polling with no delay, so
     * state changed on an auth screen shows up on return.
     */
    override fun onResume() {
        super.onResume()
        if (LocalUser.getUser().isLogin) {
            userInfoViewModel.authInfo()
            startScheduleJobRightNow(1000, 0)
        }
    }

    override fun onPause() {
        // Ends polling so no requests run while the screen is not visible.
        super.onPause()
        stopScheduleJob()
    }

    /**
     * Clearing pending messages first keeps only one timer chain running when this is called again
     * on a later resume.
     */
    private fun startScheduleJobRightNow(millisecond: Int, delayMillis: Long) {
        stopScheduleJob()
        if (timerHandler == null) {
            timerHandler = TimerHandler(this)
        }
        // The interval is passed as the message code and delayMillis as the delay before the first
        // message.
        timerHandler!!.sendEmptyMessageDelayed(millisecond, delayMillis)
    }

    /**
     * Removes every pending message of the handler and resets its tick count, so the next start
     * counts from the beginning.
     */
    private fun stopScheduleJob() {
        if (timerHandler != null) {
            timerHandler!!.removeCallbacksAndMessages(null)
            timerHandler!!.resetCount()
        }
    }

    /**
     * With the tick count at 3, 6, 9 and so on, auth info is requested again; ticks 1 and 2 do
     * nothing.
     */
    override fun onTimeUp(count: Int) {
        // refresh auth info every third tick
        if (count % 3 == 0) {
            userInfoViewModel.authInfo()
        }
        // Status is updated by the auth-info observer, so polling stops on the first tick after
        // the borrow button appears.
        if (status == 1) {
            stopScheduleJob()
        }
    }

    /**
     * Besides the base behavior, also clears this fragment's pending timer messages and count.
     */
    override fun stopTimerTask() {
        super.stopTimerTask()
        stopScheduleJob()
    }

}
