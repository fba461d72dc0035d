/*
 * A region entry whose name is its text in the picker wheel.
 */
package com.draradex.whitecard.model

import com.contrarywind.interfaces.IPickerViewData

/**
 * 地区：个人信息的地区选择器里按名称显示
 */
data class AreaData(val id: Int = 0, val name: String = "") : IPickerViewData {
    override fun getPickerViewText(): String {
        return name
    }
}
