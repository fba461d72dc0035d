// Stand-in for the PickerView library (not served): collects what OptionsPickerView is built with.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

class OptionsPickerBuilder(val context: Context?, val optionsSelectListener: OnOptionsSelectListener) {
    var layoutRes = 0
    var customListener: CustomListener? = null
    var cyclic = false
    var selectOption = 0

    fun setLayoutRes(res: Int, listener: CustomListener): OptionsPickerBuilder {
        layoutRes = res
        customListener = listener
        return this
    }

    fun setCyclic(cyclic1: Boolean, cyclic2: Boolean, cyclic3: Boolean): OptionsPickerBuilder {
        cyclic = cyclic1
        return this
    }

    fun setSelectOptions(option1: Int): OptionsPickerBuilder {
        selectOption = option1
        return this
    }

    // The look of the real wheel; the plain NumberPicker keeps its own.
    fun setTextColorCenter(color: Int) = this

    fun setTextColorOut(color: Int) = this

    fun setDividerColor(color: Int) = this

    fun setLineSpacingMultiplier(multiplier: Float) = this

    fun <T> build(): OptionsPickerView<T> = OptionsPickerView(this)
}
