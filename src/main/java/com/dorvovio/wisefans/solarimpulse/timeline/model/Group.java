package com.dorvovio.wisefans.solarimpulse.timeline.model;

import java.util.ArrayList;

/**
 * The feeds of one month of one year. Groups order newest month first; topOfYear marks the first
 * group of each year in that order.
 */
public class Group implements Comparable<Group> {
    private int month;
    private int year;
    private ArrayList<Feed> feedList;
    /**
     * Not set by compareTo; it is set by whoever sorts the groups.
     */
    private boolean topOfYear;

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public ArrayList<Feed> getFeedList() {
        return feedList;
    }

    public void setFeedList(ArrayList<Feed> feedList) {
        this.feedList = feedList;
    }

    public boolean isTopOfYear() {
        return topOfYear;
    }

    public void setTopOfYear(boolean topOfYear) {
        this.topOfYear = topOfYear;
    }

    /**
     * Newest year first, then newest month. For example, 2014/3 sorts before 2014/1, which sorts
     * before 2013/12. Subtraction cannot overflow for year and month values.
     */
    @Override
    public int compareTo(Group another) {
        if (year != another.year) {
            return another.year - year;
        }
        return another.month - month;
    }
}
