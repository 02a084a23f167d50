/*
 * Holds one spinner entry's title and a selected flag, both changeable through setters. Selection
 * starts false unless the two-argument constructor passes a value.
 */
package com.dorvovio.wisefans.solarimpulse.common;

public class MainSpinnerItem {

    private String mTitle;
    private boolean mSelected = false;

    public MainSpinnerItem(String tabTitle){
        mTitle = tabTitle;
        mSelected = false;
    }

    /**
     * The flag b sets the initial selection directly.
     */
    public MainSpinnerItem(String tabTitle, boolean b) {
        mTitle = tabTitle;
        mSelected = b;
    }

    public void setSelected(boolean b) {
        mSelected = b;
    }

    public void setTitle(String tab_name) {
        mTitle = tab_name;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public String getTitle(){
        return mTitle;
    }

}
