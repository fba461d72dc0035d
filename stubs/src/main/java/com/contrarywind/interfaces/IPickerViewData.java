// Stand-in for the PickerView library (not served): the text an item shows in the wheel.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
