/*
 * Drives a home screen that switches between borrowing, progress and repayment cards based on a
 * HomeData type, and routes user actions into three view models. onViewCreated creates the view
 * models, static text, the progress list, and the banner and notice observers, then wires the load
 * callbacks. After that, each homeViewModel.homeData emission feeds setView, which redraws card
 * visibility and the canborrow flag. The borrow button either opens a loan confirmation built from
 * BorrowViewModel.loanDetail or routes the user to credit or login, and a confirmed loan reloads
 * home data through the borrow callback. Refunds run from showRefundDialog through
 * RepaymentViewModel, whose callback opens a paid dialog that reads the refundOrderNum stored
 * earlier.
 */
package com.draradex.whitecard.ui

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draradex.apparms.Launcher
import com.draradex.apparms.utils.DateUtil
import com.draradex.apparms.utils.ToastUtil
import com.draradex.apparms.widget.IconTextRow
import com.draradex.apparms.widget.banner.Banner
import com.draradex.apparms.widget.banner.HomeBanner
import com.draradex.apparms.widget.dialog.SmartDialog
import com.draradex.apparms.widget.notice.Notice
import com.draradex.apparms.widget.notice.NoticeView
import com.draradex.whitecard.ExtraKeys
import com.draradex.whitecard.R
import com.draradex.whitecard.model.BannerData
import com.draradex.whitecard.model.HomeData
import com.draradex.whitecard.model.LoanDetail
import com.draradex.whitecard.model.NoticeData
import com.draradex.whitecard.model.Progres
import com.draradex.whitecard.model.local.LocalUser
import com.draradex.whitecard.ui.base.BaseFragment
import com.draradex.whitecard.ui.base.BaseViewModel
import com.draradex.whitecard.ui.base.UniqueActivity
import com.draradex.whitecard.ui.viewmodel.BorrowViewModel
import com.draradex.whitecard.ui.viewmodel.HomeViewModel
import com.draradex.whitecard.ui.viewmodel.RepaymentViewModel
import com.draradex.whitecard.wedgit.EmptyView
import com.draradex.whitecard.wedgit.MulEditText
import com.draradex.whitecard.wedgit.dialog.MessageConfirmController

class HomeFragment : BaseFragment(), View.OnClickListener {
    /**
     * Set to true only in setView's type 1 branch and cleared at the start of every setView call;
     * onClick reads it to choose between the loan dialog and the credit or login routes.
     */
    private var canborrow = false
    /**
     * Order number of the last refund whose code was requested; showRefundDialog writes it before
     * calling repaymentViewModel.repayment, so showPaidAlertDialog can pass it to
     * OrderDetailFragment.
     */
    private var refundOrderNum = ""
    private lateinit var orderProgressAdapter: OrderProgressAdapter
    /**
     * These view models are assigned in onViewCreated and must not be read before it runs, since
     * reading an unassigned lateinit property throws.
     */
    private lateinit var homeViewModel: HomeViewModel
    private lateinit var repaymentViewModel: RepaymentViewModel
    private lateinit var borrowViewModel: BorrowViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProviders.of(this) scopes each model to this fragment, so every call here
        // returns the fragment's own instance.
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        repaymentViewModel = ViewModelProviders.of(this).get(RepaymentViewModel::class.java)
        borrowViewModel = ViewModelProviders.of(this).get(BorrowViewModel::class.java)
        requireView().findViewById<TextView>(R.id.borrow).setOnClickListener(this)
        // The number is formatted into the string resource and then styled. The spans cover
        // offsets 2 to 2 + 8 = 10, the eight characters of " 50000+ ", so they match the inserted
        // number only while the resource places its placeholder at offset 2.
        val templet = getString(R.string.borrow_success_num_x, " 50000+ ")
        val sb = SpannableStringBuilder(templet)
        // Size 14 with dip set to true is read as density-independent pixels;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the style.
        sb.setSpan(AbsoluteSizeSpan(14, true), 2, 2 + " 50000+ ".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.textColorStrength)), 2, 2 + " 50000+ ".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.borrowNum).text = sb
        requireView().findViewById<TextView>(R.id.normRange).text = "1000-5000"
        // The empty view is bound to the progress list and starts in state 2 with a bold,
        // primary-coloured hint; setView later switches it to content or back to state 2 depending
        // on the progress data.
        requireView().findViewById<EmptyView>(R.id.emptyView).setWithContentView(requireView().findViewById<RecyclerView>(R.id.recycleView))
        requireView().findViewById<EmptyView>(R.id.emptyView).showEmptyView(2)
        // getHintText may return null, in which case the hint styling is skipped.
        requireView().findViewById<EmptyView>(R.id.emptyView).getHintText()?.let {
            it.setTextColor(ContextCompat.getColor(requireContext(), R.color.textColorPrimary))
            it.getPaint().setFakeBoldText(true)
        }
        requireView().findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(context)
        orderProgressAdapter = OrderProgressAdapter()
        requireView().findViewById<RecyclerView>(R.id.recycleView).adapter = orderProgressAdapter
        // Both helpers request their list and register an observer before homeViewModel.getData
        // runs. Every observer here uses the fragment as lifecycle owner, so delivery stops once
        // it is destroyed.
        setBanner()
        setNotice()
        homeViewModel.getData()
        // Every HomeData emission reruns setView, which resets canborrow and redraws the cards for
        // the new type.
        homeViewModel.homeData.observe(this, object : Observer<HomeData> {
            override fun onChanged(t: HomeData) {
                setView(t)
            }
        })
        // The repayment callback reacts only to state 2, by opening the paid dialog; every other
        // state is ignored.
        repaymentViewModel.setLoadCallback(object : BaseViewModel.LoadCallback {
            override fun loadState(state: Int) {
                if (state == 2) {
                    showPaidAlertDialog()
                }
            }
        })
        // State 2 from the borrow model reloads home data so the cards follow the new order, then
        // shows the order_success toast; other states do nothing.
        borrowViewModel.setLoadCallback(object : BaseViewModel.LoadCallback {
            override fun loadState(state: Int) {
                if (state == 2) {
                    homeViewModel.getData()
                    ToastUtil.showToast(R.string.order_success)
                }
            }
        })

    }

    /**
     * Opened from the repayment callback. Its single confirm button opens OrderDetailFragment for
     * refundOrderNum and closes the dialog, while outside taps do not cancel it and its close
     * control is hidden.
     */
    private fun showPaidAlertDialog() {
        val controller = MessageConfirmController(requireContext())
        SmartDialog.solo(requireActivity())
                .setCustomViewController(controller)
                .setCancelableOnTouchOutside(false)
                .setWidthScale(.712f).show()
        controller.setOnConfirmClickListener(object : MessageConfirmController.OnConfirmClickListener {
            override fun onConfirm(dialog: SmartDialog) {
                // refundOrderNum is still "" if no refund dialog requested a code in this fragment
                // instance.
                UniqueActivity.launcher(this@HomeFragment, OrderDetailFragment::class.java).putExtra(ExtraKeys.ORDER_NUM, refundOrderNum).execute()
                dialog.dismiss()
            }
        })
        controller.closeVisable(false)
        controller.titleText(getString(R.string.upload_success))
        controller.hintMsg(getString(R.string.refund_success_hint_msg))
        controller.confirmText(getString(R.string.ok))
    }

    /**
     * Only the borrow button uses this listener. When canborrow is true, it waits for
     * BorrowViewModel.loanDetail and opens the confirmation; otherwise a logged-in user is sent to
     * GainCreditFragment and anyone else to requestLogin.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.borrow -> {
                if (canborrow) {
                    borrowViewModel.loanDetail().observe(this, object : Observer<LoanDetail> {
                        override fun onChanged(t: LoanDetail) {
                            showLoanConfirm(t)
                        }
                    })
                } else if (LocalUser.getUser().isLogin) {
                    // context is null once the fragment is detached, and the let then skips the
                    // launch.
                    context?.let { UniqueActivity.launcher(it, GainCreditFragment::class.java).execute() }
                } else requestLogin()
            }
        }
    }

    /**
     * Builds a confirmation dialog that lists the loan fields. Confirming calls
     * borrowViewModel.borrow, whose state 2 callback in onViewCreated reloads home data and shows
     * the toast.
     */
    private fun showLoanConfirm(loanDetail: LoanDetail) {
        val controller = MessageConfirmController(requireContext())
        SmartDialog.solo(requireActivity())
                .setCustomViewController(controller)
                .setCancelableOnTouchOutside(false)
                .setWidthScale(.712f).show()
        controller.setOnConfirmClickListener(object : MessageConfirmController.OnConfirmClickListener {
            override fun onConfirm(dialog: SmartDialog) {
                borrowViewModel.borrow()
                dialog.dismiss()
            }
        })
        controller.titleText(getString(R.string.apply_loan))
        controller.confirmText(getString(R.string.confirm_apply))
        // The content view is inflated without a parent and handed to the controller, which places
        // it inside the dialog.
        val root = LayoutInflater.from(requireContext()).inflate(R.layout.view_loan_detail_content, null, false)
        root.findViewById<TextView>(R.id.loanAmount).text = getString(R.string.loan_amount_x, loanDetail.loan)
        // days is passed in its string form, so a value of 14 is formatted as "14".
        root.findViewById<TextView>(R.id.loanPeriod).text = getString(R.string.loan_period_x, loanDetail.days.toString())
        root.findViewById<TextView>(R.id.loanFee).text = getString(R.string.loan_fee_x, loanDetail.stampTax)
        root.findViewById<TextView>(R.id.arrivalAmount).text = getString(R.string.loan_arrival_amount_x, loanDetail.obtain)
        root.findViewById<TextView>(R.id.arrivalBank).text = getString(R.string.loan_arrival_account_x, loanDetail.bankNumber)
        controller.setContentView(root)
    }

    /**
     * The hint can arrive before the fragment is attached, so the refresh runs only when the
     * fragment becomes visible while added.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isAdded) {
            homeViewModel.findNewsList()
            homeViewModel.findBannerList()
            homeViewModel.getData()
        }
    }

    /**
     * Each resume re-requests news, banners and home data; results arrive through the observers
     * registered in onViewCreated.
     */
    override fun onResume() {
        super.onResume()
        homeViewModel.findNewsList()
        homeViewModel.findBannerList()
        homeViewModel.getData()
    }

    /**
     * Requests banners, pushes each delivered list into the HomeBanner, and turns banner clicks
     * into WebActivity launches.
     */
    private fun setBanner() {
        homeViewModel.findBannerList()
        homeViewModel.getBannerList().observe(this, object : Observer<ArrayList<BannerData>> {
            override fun onChanged(t: ArrayList<BannerData>?) {
                // A null list is passed through.
                requireView().findViewById<HomeBanner>(R.id.banner).setHomeAdvertisement(t)
            }
        })
        // Only BannerData items respond to clicks. jumpType 1 passes jumpContent as EX_URL and 2
        // passes it as EX_HTML, while any other value opens WebActivity with only the title
        // extras.
        requireView().findViewById<HomeBanner>(R.id.banner).setOnBannerClickListener(object : HomeBanner.OnBannerClickListener {
            override fun onBannerClick(information: Banner) {
                if (information is BannerData) {
                    val launcher = Launcher.with(this@HomeFragment, WebActivity::class.java)
                    launcher.putExtra(WebActivity.EX_REWRITE_TITLE, false)
                    launcher.putExtra(WebActivity.EX_TITLE, getString(R.string.event_detail))
                    when (information.jumpType) {
                        1 -> launcher.putExtra(WebActivity.EX_URL, information.jumpContent)
                        2 -> launcher.putExtra(WebActivity.EX_HTML, information.jumpContent)
                    }
                    launcher.execute()
                }
            }
        })
    }

    /**
     * Requests notices, pushes each delivered list into the NoticeView, and opens a notice's
     * content in WebActivity when it is tapped.
     */
    private fun setNotice() {
        homeViewModel.findNewsList()
        homeViewModel.getNewsList().observe(this, object : Observer<ArrayList<NoticeData>> {
            override fun onChanged(t: ArrayList<NoticeData>) {
                requireView().findViewById<NoticeView>(R.id.notice).setNoticeList(t)
            }
        })
        requireView().findViewById<NoticeView>(R.id.notice).setOnNoticeClickListener(object : NoticeView.OnNoticeClickListener {
            override fun onNoticeClick(notice: Notice) {
                if (notice is NoticeData) {
                    val launcher = Launcher.with(this@HomeFragment, WebActivity::class.java)
                    launcher.putExtra(WebActivity.EX_REWRITE_TITLE, false)
                    launcher.putExtra(WebActivity.EX_TITLE, getString(R.string.notice_detail))
                    // The mapping is the reverse of the banners: format 1 passes content as
                    // EX_HTML, and 2 or any other value passes it as EX_URL.
                    when (notice.format) {
                        1 -> launcher.putExtra(WebActivity.EX_HTML, notice.content)
                        2 -> launcher.putExtra(WebActivity.EX_URL, notice.content)
                        else -> launcher.putExtra(WebActivity.EX_URL, notice.content)
                    }
                    launcher.execute()
                }
            }
        })
    }

    /**
     * canborrow is cleared first so that only a type 1 result leaves borrowing enabled. A type
     * outside 0 to 5 changes no card but still clears the flag; for example, type 7 keeps the
     * previous cards with canborrow false.
     */
    private fun setView(homeData: HomeData) {
        canborrow = false
        when (homeData.type) {
            0 -> {
                requireView().findViewById<CardView>(R.id.borrowView).visibility = View.VISIBLE
                requireView().findViewById<CardView>(R.id.borrowProgressView).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.loanSuccessView).visibility = View.GONE
                // Type 0 restores the fixed range text also set in onViewCreated, because an
                // earlier type 1 emission may have replaced it with an amount.
                requireView().findViewById<TextView>(R.id.normRange).text = "1000-5000"
                requireView().findViewById<TextView>(R.id.borrowAuthHint).visibility = View.VISIBLE
            }
            1 -> {
                canborrow = true
                requireView().findViewById<CardView>(R.id.borrowView).visibility = View.VISIBLE
                requireView().findViewById<CardView>(R.id.borrowProgressView).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.loanSuccessView).visibility = View.GONE
                // amount is shown as its string form in place of the fixed range, and the auth
                // hint is hidden.
                requireView().findViewById<TextView>(R.id.normRange).text = homeData.amount.toString()
                requireView().findViewById<TextView>(R.id.borrowAuthHint).visibility = View.GONE
            }
            2 -> {
                requireView().findViewById<CardView>(R.id.borrowView).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.borrowProgressView).visibility = View.VISIBLE
                requireView().findViewById<CardView>(R.id.loanSuccessView).visibility = View.GONE
                // An empty or null url makes borrowAgain INVISIBLE rather than GONE, so the card
                // keeps its layout space.
                if (TextUtils.isEmpty(homeData.url)) {
                    requireView().findViewById<TextView>(R.id.borrowAgain).visibility = View.INVISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.borrowAgain).visibility = View.VISIBLE
                    // The listener captures this emission's homeData, so a later emission with a
                    // new url replaces it with that url.
                    requireView().findViewById<TextView>(R.id.borrowAgain).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            Launcher.with(this@HomeFragment, WebActivity::class.java).putExtra(WebActivity.EX_URL, homeData.url).execute()
                        }
                    })
                }
            }
            3 -> {
                requireView().findViewById<CardView>(R.id.borrowView).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.borrowProgressView).visibility = View.VISIBLE
                requireView().findViewById<CardView>(R.id.loanSuccessView).visibility = View.GONE
                // Type 3 repeats the type 2 card handling and also asks the empty view to show
                // content.
                if (TextUtils.isEmpty(homeData.url)) {
                    requireView().findViewById<TextView>(R.id.borrowAgain).visibility = View.INVISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.borrowAgain).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.borrowAgain).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            Launcher.with(this@HomeFragment, WebActivity::class.java).putExtra(WebActivity.EX_URL, homeData.url).execute()
                        }
                    })
                }
                // This showContent can be overridden by the progress check after the when, which
                // runs for every type.
                requireView().findViewById<EmptyView>(R.id.emptyView).showContent()
            }
            4 -> {
                requireView().findViewById<CardView>(R.id.borrowView).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.borrowProgressView).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.loanSuccessView).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.successMsg).text = getString(R.string.loan_success)
                // The refund listener captures this emission's orderNumber, so the dialog always
                // refers to the order from the latest delivered HomeData.
                requireView().findViewById<TextView>(R.id.refund).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        showRefundDialog(homeData.orderNumber)
                    }
                })
                requireView().findViewById<IconTextRow>(R.id.refundAmount).setSubText(homeData.payment)
                // repaymentDate is formatted with FORMAT_SPECIAL_SLASH_NO_HOUR. The deadline and
                // remaining rows are shown again here in case a type 5 emission hid them.
                requireView().findViewById<IconTextRow>(R.id.refundDeadLine).setSubText(DateUtil.format(homeData.repaymentDate, DateUtil.FORMAT_SPECIAL_SLASH_NO_HOUR))
                requireView().findViewById<IconTextRow>(R.id.refundDeadLine).visibility = View.VISIBLE
                requireView().findViewById<IconTextRow>(R.id.remainDays).setSubText(homeData.arrivalTime)
                requireView().findViewById<IconTextRow>(R.id.remainDays).visibility = View.VISIBLE
                requireView().findViewById<IconTextRow>(R.id.overdueFee).visibility = View.GONE
                requireView().findViewById<IconTextRow>(R.id.overdueDays).visibility = View.GONE
            }
            5 -> {
                requireView().findViewById<CardView>(R.id.borrowView).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.borrowProgressView).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.loanSuccessView).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.successMsg).text = getString(R.string.loan_overdue)
                requireView().findViewById<TextView>(R.id.refund).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        showRefundDialog(homeData.orderNumber)
                    }
                })
                requireView().findViewById<IconTextRow>(R.id.refundAmount).setSubText(homeData.payment)
                // Type 5 swaps the deadline and remaining rows for the overdue fee and overdue
                // days rows, the mirror of type 4.
                requireView().findViewById<IconTextRow>(R.id.refundDeadLine).visibility = View.GONE
                requireView().findViewById<IconTextRow>(R.id.remainDays).visibility = View.GONE
                requireView().findViewById<IconTextRow>(R.id.overdueFee).setSubText(homeData.exceedFee)
                requireView().findViewById<IconTextRow>(R.id.overdueFee).visibility = View.VISIBLE
                requireView().findViewById<IconTextRow>(R.id.overdueDays).setSubText(homeData.exceedDays)
                requireView().findViewById<IconTextRow>(R.id.overdueDays).visibility = View.VISIBLE
            }
        }
        // A non-null progress list is cast to MutableList and handed to the adapter before the
        // count is checked. For example, an empty list gives itemCount 0 and puts the empty view
        // back in state 2, and a null list skips the adapter and also shows state 2.
        if (homeData.progress != null) {
            orderProgressAdapter.setData(homeData.progress as MutableList<Progres>?)
            orderProgressAdapter.notifyDataSetChanged()
            if (orderProgressAdapter.itemCount > 0)
                requireView().findViewById<EmptyView>(R.id.emptyView).showContent()
            else
                requireView().findViewById<EmptyView>(R.id.emptyView).showEmptyView(2)
        } else requireView().findViewById<EmptyView>(R.id.emptyView).showEmptyView(2)
    }

    /**
     * Requesting the code stores orderNumber in refundOrderNum before repaymentViewModel.repayment
     * runs, so the paid dialog opened by the state 2 callback refers to this order.
     */
    private fun showRefundDialog(orderNumber: String) {
        val controller = MessageConfirmController(requireContext())
        val root = layoutInflater.inflate(R.layout.view_refund_money, null, false)
        val mulEditText = root.findViewById<MulEditText>(R.id.paidUploadEdit)
        mulEditText.setOnGetAuthCodeListener(object : MulEditText.OnGetAuthCodeListener {
            override fun onGetAuthClick() {
                refundOrderNum = orderNumber
                repaymentViewModel.repayment(orderNumber)
            }
        })
        // The text watcher receives the dialog's controller and the same-callback receives the
        // inflated root, linking the edit field to the dialog built below.
        mulEditText.addTextChangeListener(RefundTextWatcher(controller))
        mulEditText.setSameCallBack(RefundSameCallBack(root))
        SmartDialog.solo(requireActivity())
                .setCustomViewController(controller)
                .setCancelableOnTouchOutside(false)
                .setWidthScale(.712f).show()
        // Confirm starts disabled; the controller passed to RefundTextWatcher above is the only
        // shown link through which typed text can reach it.
        controller.confirmEnable(false)
        controller.setOnConfirmClickListener(object : MessageConfirmController.OnConfirmClickListener {
            override fun onConfirm(dialog: SmartDialog) {
                // Confirm sends the typed content to payConfirm and closes the dialog without
                // waiting for the result.
                repaymentViewModel.payConfirm(mulEditText.text.toString())
                dialog.dismiss()
            }
        })
        controller.titleText(getString(R.string.sms_auth))
        controller.confirmText(getString(R.string.ok))
        controller.setContentView(root)
    }
}
