/*
 * Shows BankCardInfo rows, each bound by BankCardHolder, from a private list that setData replaces
 * wholesale.
 */
package com.draradex.whitecard.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.draradex.whitecard.databinding.RowBankcardBinding
import com.draradex.whitecard.model.BankCardInfo

import java.util.ArrayList

class BankCardAdapter :RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val list = mutableListOf<BankCardInfo>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BankCardHolder(RowBankcardBinding.inflate(LayoutInflater.from(parent.context),parent,false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only BankCardHolder is ever created here, so this check always passes.
        if (holder is BankCardHolder){
            holder.bind(list[position])
        }
    }

    /**
     * Copies the given entries instead of keeping the caller's list, and does not notify the
     * RecyclerView. The caller must call notifyDataSetChanged afterwards, as BankcardFragment
     * does.
     */
    fun setData(arrayList: ArrayList<BankCardInfo>) {
        list.clear()
        list.addAll(arrayList)
    }
}
