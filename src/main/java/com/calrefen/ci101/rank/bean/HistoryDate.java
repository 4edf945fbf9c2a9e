package com.calrefen.ci101.rank.bean;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * A year, month or week row of the history picker; name is the label shown.
 */
public class HistoryDate implements IPickerViewData {
    public String name;
    public int year;
    public int month;
    public int week;

    /**
     * Year and month rows: the number goes into year.
     */
    public HistoryDate(String name, int value) {
        this.name = name;
        this.year = value;
    }

    public HistoryDate(String name, int year, int month, int week) {
        this.name = name;
        this.year = year;
        this.month = month;
        this.week = week;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
