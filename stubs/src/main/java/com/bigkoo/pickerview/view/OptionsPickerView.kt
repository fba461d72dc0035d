// Stand-in for the PickerView library (not served): a dialog holding the custom layout over one
// wheel (a NumberPicker) of the first-level items' texts.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.contrarywind.interfaces.IPickerViewData

class OptionsPickerView<T>(private val builder: OptionsPickerBuilder) {
    val dialog = Dialog(builder.context!!)
    val wheel = NumberPicker(builder.context)

    init {
        val root = LinearLayout(builder.context)
        root.orientation = LinearLayout.VERTICAL
        val layout = LayoutInflater.from(builder.context).inflate(builder.layoutRes, root, false)
        builder.customListener?.customLayout(layout)
        root.addView(layout)
        root.addView(wheel)
        dialog.setContentView(root)
    }

    /**
     * Only the first-level items are shown. The second and third lists are ignored, unlike the
     * real picker, which links up to three wheels.
     */
    fun setPicker(options1Items: List<T>, options2Items: List<List<T>>?, options3Items: List<List<List<T>>>?) {
        wheel.displayedValues = null
        wheel.minValue = 0
        wheel.maxValue = options1Items.size - 1
        wheel.displayedValues = options1Items.map { if (it is IPickerViewData) it.pickerViewText else it.toString() }.toTypedArray()
        wheel.wrapSelectorWheel = builder.cyclic
        wheel.value = builder.selectOption
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun returnData() {
        // This always reports 0 for the second and third indexes and a null view.
        builder.optionsSelectListener.onOptionsSelect(wheel.value, 0, 0, null)
    }
}
