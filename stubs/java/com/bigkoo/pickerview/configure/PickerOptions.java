// Stand-in for Android-PickerView (not served by any registry): the settings a builder collects for its picker.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnOptionsSelectChangeListener optionsSelectChangeListener;
    public OnTimeSelectListener timeSelectListener;
    public String title = "";
    public String[] labels = new String[3];
    public int titleColor = Color.BLACK, cancelColor = 0xff057dff, submitColor = 0xff057dff;
    public int contentTextSize = 18, titleSize = 18, background = 0x60000000;
    public int option1, option2, option3;
    public boolean restoreItem;
    /**
     * All six wheels show unless setType says otherwise, unlike Android-PickerView, whose default
     * shows only year, month and day.
     */
    public boolean[] type = {true, true, true, true, true, true};
    public Calendar startDate, endDate;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
