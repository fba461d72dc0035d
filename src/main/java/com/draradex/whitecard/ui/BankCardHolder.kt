/*
 * Binds one BankCardInfo into a data-bound row, then runs the pending bindings at once so the row
 * is filled before RecyclerView lays it out.
 */
package com.draradex.whitecard.ui

import androidx.recyclerview.widget.RecyclerView

import com.draradex.whitecard.databinding.RowBankcardBinding
import com.draradex.whitecard.model.BankCardInfo

class BankCardHolder(val binding: RowBankcardBinding) : RecyclerView.ViewHolder(binding.root){
    fun bind(bankCardInfo: BankCardInfo) {
        binding.data = bankCardInfo
        binding.cardNo.text=bankCardInfo.bankCardNum
        binding.executePendingBindings()
    }
}
