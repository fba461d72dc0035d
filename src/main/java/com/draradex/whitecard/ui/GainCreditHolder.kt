/*
 * Binds one auth row: the name at its position, a done or not-done label from the matching
 * AuthInfo status, and a click that reports the position.
 */
package com.draradex.whitecard.ui

import androidx.recyclerview.widget.RecyclerView

import com.draradex.whitecard.R
import com.draradex.whitecard.databinding.RowGainCreditBinding
import com.draradex.whitecard.model.AuthInfo
import com.draradex.whitecard.ui.mine.OnItemClickListener

/**
 * One auth item: its name and whether it is done. Positions follow R.array.auth_type.
 */
class GainCreditHolder(val binding: RowGainCreditBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bind(listener: OnItemClickListener, names: Array<String>, authInfo: AuthInfo?, position: Int) {
        binding.name.text = names[position]
        // Positions 0 to 4 read id card, face, info, phone and alipay; any later position reads
        // bankStatus.
        val status = when (position) {
            0 -> authInfo?.idcardStatus
            1 -> authInfo?.faceStatus
            2 -> authInfo?.infoStatus
            3 -> authInfo?.phoneStatus
            4 -> authInfo?.alipayStatus
            else -> authInfo?.bankStatus
        }
        // Only status 1 counts as done; null, including a null authInfo, shows not done.
        binding.status.setText(if (status == 1) R.string.credit_auth_done else R.string.credit_auth_not_done)
        binding.root.setOnClickListener { listener.onItemClick(position) }
    }
}
