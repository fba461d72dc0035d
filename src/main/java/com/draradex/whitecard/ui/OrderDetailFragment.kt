/*
 * Shows one order's details, fetched from the server by order number. The number arrives as a
 * launch extra in onCreateWithExtras, which runs during onCreate, before onPostActivityCreated
 * sends the request with it. The request runs on a new thread and its result is delivered on the
 * main thread. There, showOrder fills each TextView from a formatted string resource.
 */
package com.draradex.whitecard.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.draradex.apparms.utils.DateUtil
import com.draradex.apparms.widget.TitleBar
import com.draradex.network.HttpHelper
import com.draradex.whitecard.ExtraKeys
import com.draradex.whitecard.R
import com.draradex.whitecard.model.OrderDetail
import com.draradex.whitecard.net.HttpResultSubscriber
import com.draradex.whitecard.net.api.Api
import com.draradex.whitecard.ui.base.UniqueActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 订单详情: the order given by "order_num".
 */
class OrderDetailFragment : UniqueActivity.UniFragment() {
    /**
     * Stays empty when the launch has no extras or no ORDER_NUM, and the request is still sent
     * with the empty value.
     */
    private var orderNum = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order_detail, container, false)
    }

    override fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {
        if (extras != null) {
            orderNum = extras.getString(ExtraKeys.ORDER_NUM, "")
        }
    }

    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        requireView().findViewById<TitleBar>(R.id.titleBar).setTitle(getString(R.string.home_order_detail))
        HttpHelper.getInstance().getApi(Api::class.java)
            .orderDetail(orderNum)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<OrderDetail>() {
                override fun onSuccess(data: OrderDetail) {
                    // view is null once the fragment's view is gone, so a response arriving after
                    // that is dropped instead of touching missing views.
                    view?.let { showOrder(it, data) }
                }
            })
    }

    private fun showOrder(root: View, order: OrderDetail) {
        root.findViewById<TextView>(R.id.orderNumber).text = getString(R.string.home_order_number_x, order.orderNumber)
        root.findViewById<TextView>(R.id.orderStatus).text = getString(R.string.home_order_status_x, order.status)
        root.findViewById<TextView>(R.id.orderLoan).text = getString(R.string.loan_amount_x, order.loan)
        // days is turned into a String before formatting, while the other fields go into their
        // format strings as they are.
        root.findViewById<TextView>(R.id.orderDays).text = getString(R.string.loan_period_x, order.days.toString())
        root.findViewById<TextView>(R.id.orderPayment).text = getString(R.string.home_order_payment_x, order.payment)
        // The repayment date is first formatted by DateUtil with FORMAT_SPECIAL_SLASH_NO_HOUR, and
        // the result is placed into the status string.
        root.findViewById<TextView>(R.id.orderRepaymentDate).text = getString(R.string.home_order_repayment_date_x,
                DateUtil.format(order.repaymentDate, DateUtil.FORMAT_SPECIAL_SLASH_NO_HOUR))
        root.findViewById<TextView>(R.id.orderBank).text = getString(R.string.loan_arrival_account_x, order.bankNumber)
    }
}
