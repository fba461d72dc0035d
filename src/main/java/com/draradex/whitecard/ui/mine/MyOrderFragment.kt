/*
 * Shows the user's orders in a list that grows page by page. onPostActivityCreated wires the
 * RecyclerView, the EmptyView and a scroll listener, and each of them calls orderList with a page
 * number. orderList fetches that page off the main thread. Back on the main thread, it replaces
 * the rows for page 1 or appends them for later pages, then refreshes the adapter. The fields
 * orders, page, total and loading are shared by the scroll listener, the request callbacks and
 * OrderAdapter, which reads orders directly for its count and rows.
 */
package com.draradex.whitecard.ui.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draradex.apparms.utils.DateUtil
import com.draradex.network.HttpHelper
import com.draradex.whitecard.ExtraKeys
import com.draradex.whitecard.R
import com.draradex.whitecard.model.OrderInfo
import com.draradex.whitecard.net.HttpResultSubscriber
import com.draradex.whitecard.net.PagingResult
import com.draradex.whitecard.net.api.Api
import com.draradex.whitecard.ui.OrderDetailFragment
import com.draradex.whitecard.ui.base.UniqueActivity
import com.draradex.whitecard.wedgit.EmptyView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 我的订单: Api.orderList page by page, the next page asked for at the end of the list until the
 * total is reached; a row opens its order detail.
 */
class MyOrderFragment : UniqueActivity.UniFragment() {
    /**
     * Backing list for OrderAdapter; it changes only together with notifyDataSetChanged, as
     * onSuccess does.
     */
    private val orders = ArrayList<OrderInfo>()
    private val adapter = OrderAdapter()
    /**
     * Last page loaded; it stays 0 until the first success, and the scroll listener always asks
     * for page + 1.
     */
    private var page = 0
    /**
     * Server's total count of orders; with total 45 and PAGE_SIZE 20, pages 1, 2 and 3 bring 20,
     * 40 and 45 rows, after which orders.size < total fails and no further page is requested.
     */
    private var total = 0
    /**
     * True for any nonzero load state of the running request and false once it posts 0, so further
     * scrolling does not start a second request for the same page.
     */
    private var loading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_order, container, false)
    }

    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        val recycleView = requireView().findViewById<RecyclerView>(R.id.recycleView)
        val emptyView = requireView().findViewById<EmptyView>(R.id.emptyView)
        emptyView.setWithContentView(recycleView)
        recycleView.layoutManager = LinearLayoutManager(context)
        recycleView.adapter = adapter
        recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false once the list cannot scroll further down, that
                // is, its end is on screen.
                if (!loading && orders.size < total && !recyclerView.canScrollVertically(1)) orderList(emptyView, page + 1)
            }
        })
        // A reload from the error page starts again at page 1, which clears the rows on success.
        emptyView.setOnReloadClickListener(View.OnClickListener { orderList(emptyView, 1) })
        orderList(emptyView, 1)
    }

    private fun orderList(emptyView: EmptyView, page: Int) {
        HttpHelper.getInstance().getApi(Api::class.java)
            .orderList(page, PAGE_SIZE)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<PagingResult<OrderInfo>>() {
                override fun onSuccess(data: PagingResult<OrderInfo>) {
                    // Page 1 replaces the list, both for the first load and for a reload; any
                    // other page appends.
                    if (page == 1) orders.clear()
                    // The parameter shadows the field, so the qualified name is needed to store
                    // the page just loaded; otherwise the scroll listener would keep asking for
                    // the same page.
                    this@MyOrderFragment.page = page
                    total = data.total
                    orders.addAll(data.list)
                    adapter.notifyDataSetChanged()
                    // While the list is still empty the content stays hidden and postLoadState
                    // keeps the empty view up.
                    if (orders.isNotEmpty()) {
                        emptyView.showContent()
                    }
                }

                // As BankcardFragment: with no rows the empty or error page shows for the state.
                override fun postLoadState(loadState: Int) {
                    loading = loadState != 0
                    if (orders.isEmpty()) {
                        emptyView.showEmptyView(loadState)
                    } else {
                        emptyView.setEmptyStyle(loadState)
                    }
                }
            })
    }

    /**
     * Rows cache no views: each bind looks up the row's TextViews again in its itemView.
     */
    inner class OrderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_my_order, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun getItemCount(): Int {
            return orders.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val order = orders[position]
            val view = holder.itemView
            view.findViewById<TextView>(R.id.orderNumber).text = getString(R.string.credit_order_number_x, order.orderNumber)
            view.findViewById<TextView>(R.id.orderAmount).text = getString(R.string.credit_order_amount_x, order.amount)
            // createTime is formatted with DateUtil's slash pattern without hours before being put
            // into the string.
            view.findViewById<TextView>(R.id.orderTime).text =
                getString(R.string.credit_order_time_x, DateUtil.format(order.createTime, DateUtil.FORMAT_SPECIAL_SLASH_NO_HOUR))
            // The listener captures this bind's order, so a recycled row gets a new listener on
            // each bind and opens the detail for the order number it now shows.
            view.setOnClickListener {
                UniqueActivity.launcher(this@MyOrderFragment, OrderDetailFragment::class.java)
                    .putExtra(ExtraKeys.ORDER_NUM, order.orderNumber)
                    .execute()
            }
        }
    }

    companion object {
        /**
         * Rows asked for per request, which is also how many rows each later page adds.
         */
        private const val PAGE_SIZE = 20
    }
}
