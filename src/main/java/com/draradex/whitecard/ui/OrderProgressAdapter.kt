/*
 * Lists progress entries in a RecyclerView, one row per Progres showing its title and time. The
 * adapter keeps its own list, filled by setData. Because setData does not notify, the caller has
 * to notify the adapter afterwards for the rows to change.
 */
package com.draradex.whitecard.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.draradex.whitecard.R
import com.draradex.whitecard.model.Progres

/**
 * One row per Progres; setData does not notify.
 */
class OrderProgressAdapter : RecyclerView.Adapter<OrderProgressAdapter.ProgressHolder>() {
    /**
     * Owned by the adapter; rows are bound from this list, never from the caller's.
     */
    private val list = mutableListOf<Progres>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgressHolder {
        return ProgressHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_order_progress, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ProgressHolder, position: Int) {
        holder.title.text = list[position].title
        holder.time.text = list[position].time
    }

    /**
     * Copies the items instead of keeping the passed list, so later changes to the caller's list
     * don't show here; null leaves the adapter empty.
     */
    fun setData(data: MutableList<Progres>?) {
        list.clear()
        if (data != null) list.addAll(data)
    }

    class ProgressHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.progressTitle)
        val time: TextView = view.findViewById(R.id.progressTime)
    }
}
