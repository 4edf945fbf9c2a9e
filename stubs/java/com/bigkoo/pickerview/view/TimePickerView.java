// Stand-in for Android-PickerView (not served by any registry): wheels for the shown fields of year, month, day,
// hour, minute and second, kept inside the given date range; confirm reports the chosen date.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};
    private final NumberPicker[] mFieldWheels = new NumberPicker[6];
    private final Calendar mDate = Calendar.getInstance(), mStart = Calendar.getInstance(), mEnd = Calendar.getInstance();

    public TimePickerView(PickerOptions options) {
        super(options);
        mStart.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
        mEnd.set(2100, Calendar.DECEMBER, 31, 23, 59, 59);
        if (options.startDate != null) mStart.setTimeInMillis(options.startDate.getTimeInMillis());
        if (options.endDate != null) mEnd.setTimeInMillis(options.endDate.getTimeInMillis());
        for (int i = 0; i < 6; i++) {
            if (options.type == null || i >= options.type.length || !options.type[i]) continue;
            mFieldWheels[i] = addWheel(LABELS[i]);
            mFieldWheels[i].setOnValueChangedListener((p, o, n) -> {
                read();
                update();
            });
        }
        clamp();
        update();
    }

    public void setDate(Calendar date) {
        if (date != null) mDate.setTimeInMillis(date.getTimeInMillis());
        clamp();
        update();
    }

    private void read() {
        int[] v = new int[6];
        for (int i = 0; i < 6; i++) {
            v[i] = mFieldWheels[i] != null ? mFieldWheels[i].getValue() - (i == 1 ? 1 : 0) : mDate.get(FIELDS[i]);
        }
        mDate.set(v[0], v[1], 1, v[3], v[4], v[5]);
        mDate.set(Calendar.DAY_OF_MONTH, Math.min(v[2], mDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
        clamp();
    }

    private void clamp() {
        mDate.set(Calendar.MILLISECOND, 0);
        if (mDate.before(mStart)) mDate.setTimeInMillis(mStart.getTimeInMillis());
        if (mDate.after(mEnd)) mDate.setTimeInMillis(mEnd.getTimeInMillis());
    }

    private void update() {
        // In this stub only the year wheel follows the range: the month, day and time wheels
        // always span their full calendar range, and clamp() pulls back a choice outside the
        // range. The library instead narrows those wheels in the first and last year of the range.
        int[] min = {mStart.get(Calendar.YEAR), 1, 1, 0, 0, 0};
        int[] max = {mEnd.get(Calendar.YEAR), 12, mDate.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59};
        for (int i = 0; i < 6; i++) {
            NumberPicker wheel = mFieldWheels[i];
            if (wheel == null) continue;
            wheel.setMinValue(min[i]);
            wheel.setMaxValue(max[i]);
            wheel.setValue(mDate.get(FIELDS[i]) + (i == 1 ? 1 : 0));
        }
    }

    @Override
    protected void onSubmit(View v) {
        if (mPickerOptions.timeSelectListener != null) mPickerOptions.timeSelectListener.onTimeSelect(mDate.getTime(), v);
    }
}
