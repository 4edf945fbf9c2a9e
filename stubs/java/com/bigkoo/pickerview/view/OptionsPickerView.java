// Stand-in for Android-PickerView (not served by any registry): up to three linked option wheels (the second and
// third lists depend on the choices before them); confirm reports the chosen indexes.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private List<T> mOptions1;
    private List<List<T>> mOptions2;
    private List<List<List<T>>> mOptions3;
    private NumberPicker mWheel1, mWheel2, mWheel3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        setPicker(options1, options2, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        mOptions1 = options1;
        mOptions2 = options2;
        mOptions3 = options3;
        mWheels.removeAllViews();
        String[] labels = mPickerOptions.labels;
        mWheel1 = addWheel(labels[0]);
        mWheel2 = options2 != null ? addWheel(labels[1]) : null;
        mWheel3 = options2 != null && options3 != null ? addWheel(labels[2]) : null;
        fill(mWheel1, mOptions1, mPickerOptions.option1);
        fill2(mPickerOptions.option2, mPickerOptions.option3);
        boolean restore = mPickerOptions.restoreItem;
        mWheel1.setOnValueChangedListener((p, o, n) -> {
            fill2(restore ? 0 : index(mWheel2), restore ? 0 : index(mWheel3));
            changed();
        });
        if (mWheel2 != null) mWheel2.setOnValueChangedListener((p, o, n) -> {
            fill3(restore ? 0 : index(mWheel3));
            changed();
        });
        if (mWheel3 != null) mWheel3.setOnValueChangedListener((p, o, n) -> changed());
    }

    private void fill2(int option2, int option3) {
        if (mWheel2 != null) fill(mWheel2, at(mOptions2, index(mWheel1)), option2);
        fill3(option3);
    }

    private void fill3(int option3) {
        if (mWheel3 != null) fill(mWheel3, at(at(mOptions3, index(mWheel1)), index(mWheel2)), option3);
    }

    private static <E> List<E> at(List<List<E>> lists, int i) {
        return lists != null && i < lists.size() && lists.get(i) != null ? lists.get(i) : Collections.<E>emptyList();
    }

    private static int index(NumberPicker wheel) {
        return wheel == null ? 0 : wheel.getValue();
    }

    private static void fill(NumberPicker wheel, List<?> items, int selected) {
        String[] texts = new String[Math.max(1, items == null ? 0 : items.size())];
        texts[0] = "";
        for (int i = 0; items != null && i < items.size(); i++) {
            Object item = items.get(i);
            // In this stub a null item shows as "null" and an Integer below 10 as a single digit,
            // while the library's wheel shows a null item as an empty label and such an Integer
            // with two digits.
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(Math.max(0, Math.min(selected, texts.length - 1)));
        wheel.setEnabled(items != null && !items.isEmpty());
    }

    private void changed() {
        if (mPickerOptions.optionsSelectChangeListener != null) {
            mPickerOptions.optionsSelectChangeListener.onOptionsSelectChanged(index(mWheel1), index(mWheel2), index(mWheel3));
        }
    }

    @Override
    protected void onSubmit(View v) {
        if (mPickerOptions.optionsSelectListener != null && mWheel1 != null) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(index(mWheel1), index(mWheel2), index(mWheel3), v);
        }
    }
}
