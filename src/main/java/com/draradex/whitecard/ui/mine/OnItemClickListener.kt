/*
 * Callback taking the position of a clicked item in a list.
 */
package com.draradex.whitecard.ui.mine

interface OnItemClickListener {
    fun onItemClick(position: Int)
}
