// Stand-in for Android-PickerView (not served by any registry): an option that gives its own label.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
