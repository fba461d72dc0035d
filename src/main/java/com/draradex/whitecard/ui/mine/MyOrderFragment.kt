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
 * 我的订单: the first page of Api.orderList; a row opens its order detail.
 */
class MyOrderFragment : UniqueActivity.UniFragment() {
    private val orders = ArrayList<OrderInfo>()
    private val adapter = OrderAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_order, container, false)
    }

    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        val recycleView = requireView().findViewById<RecyclerView>(R.id.recycleView)
        val emptyView = requireView().findViewById<EmptyView>(R.id.emptyView)
        emptyView.setWithContentView(recycleView)
        recycleView.layoutManager = LinearLayoutManager(context)
        recycleView.adapter = adapter
        emptyView.setOnReloadClickListener(View.OnClickListener { orderList(emptyView) })
        orderList(emptyView)
    }

    private fun orderList(emptyView: EmptyView) {
        HttpHelper.getInstance().getApi(Api::class.java)
            .orderList(1, PAGE_SIZE)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpResultSubscriber<PagingResult<OrderInfo>>() {
                override fun onSuccess(data: PagingResult<OrderInfo>) {
                    orders.clear()
                    orders.addAll(data.list)
                    adapter.notifyDataSetChanged()
                    if (orders.isNotEmpty()) {
                        emptyView.showContent()
                    }
                }

                // As BankcardFragment: with no rows the empty or error page shows for the state.
                override fun postLoadState(loadState: Int) {
                    if (orders.isEmpty()) {
                        emptyView.showEmptyView(loadState)
                    } else {
                        emptyView.setEmptyStyle(loadState)
                    }
                }
            })
    }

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
            view.findViewById<TextView>(R.id.orderTime).text =
                getString(R.string.credit_order_time_x, DateUtil.format(order.createTime, DateUtil.FORMAT_SPECIAL_SLASH_NO_HOUR))
            view.setOnClickListener {
                UniqueActivity.launcher(this@MyOrderFragment, OrderDetailFragment::class.java)
                    .putExtra(ExtraKeys.ORDER_NUM, order.orderNumber)
                    .execute()
            }
        }
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
