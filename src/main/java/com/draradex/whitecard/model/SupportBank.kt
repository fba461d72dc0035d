/*
 * Holds one bank record, which a picker list displays by its bank name.
 */
package com.draradex.whitecard.model

import com.contrarywind.interfaces.IPickerViewData

//银行列表
data class SupportBank(
    val bankArea: String,
    val bankCode: String,
    val bankName: String,
    val createTime: Long,
    val icon: String,
    val id: Int,
    val sort: Int,
    val status: Int,
    val updateTime: Long,
) : IPickerViewData {
    /**
     * The picker uses this as each row's label, so banks with the same bankName look identical.
     */
    override fun getPickerViewText(): String {
        return bankName
    }
}
