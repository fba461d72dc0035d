/*
 * Builds one row per entry of a string array of item names. Each row is bound with the shared
 * click listener, the optional AuthInfo and its position.
 */
package com.draradex.whitecard.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.draradex.whitecard.databinding.RowGainCreditBinding
import com.draradex.whitecard.model.AuthInfo
import com.draradex.whitecard.ui.mine.OnItemClickListener

class GainCreditAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until setAuthInfo runs and is passed to rows as is.
     */
    private var authInfo: AuthInfo? = null
    /**
     * setItemName must run before RecyclerView calls getItemCount, or this lateinit throws.
     */
    private lateinit var itemArray: Array<String>
    /**
     * setOnItemClickListener must run before any row binds, or this lateinit throws.
     */
    private lateinit var onItemClickListener: OnItemClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return GainCreditHolder(RowGainCreditBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int {
        return itemArray.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GainCreditHolder) {
            holder.bind(onItemClickListener, itemArray, authInfo, position)
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener

    }

    fun setItemName(array: Array<String>) {
        itemArray = array
    }

    /**
     * Does not notify, so the caller must refresh the list for rows to show the new state.
     */
    fun setAuthInfo(authInfo: AuthInfo?) {
        this.authInfo = authInfo
    }
}
