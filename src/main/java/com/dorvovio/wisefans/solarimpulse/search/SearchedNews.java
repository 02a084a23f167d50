/*
 * News result adding a source and a date in two forms.
 */
package com.dorvovio.wisefans.solarimpulse.search;

public class SearchedNews extends SearchedBase {
    public String source;
    public long date;
    public String date2;
}
