package com.calrefen.ci101.search.bean;

/**
 * A search-history row (table SEARCH_RECORD: _id, NAME, DATE, EXTRA in that order; SearchLocal
 * reads them by position). date is "yyyy-MM-dd HH:mm:ss", so it sorts as text.
 */
public class SearchRecord {
    private Long id;
    private String name;
    public String date;
    private long extra;     //always 0

    public SearchRecord(Long id, String name, String date, long extra) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.extra = extra;
    }

    public SearchRecord() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getExtra() {
        return extra;
    }

    public void setExtra(long extra) {
        this.extra = extra;
    }
}
