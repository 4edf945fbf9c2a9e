// Stand-in for Android-PickerView (not served by any registry): called while the user turns the option wheels.
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
