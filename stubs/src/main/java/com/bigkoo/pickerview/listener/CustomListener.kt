// Stand-in for the PickerView library (not served): given the inflated custom layout to wire up.
package com.bigkoo.pickerview.listener

import android.view.View

fun interface CustomListener {
    fun customLayout(v: View)
}
