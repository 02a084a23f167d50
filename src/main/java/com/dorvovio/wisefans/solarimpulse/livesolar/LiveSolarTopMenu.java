/*
 * Holds one top-menu entry built from a scraped link: the title shown, the page URL in
 * mPageContent, and a drawable resource id for its icon. It also holds a selected flag, which
 * LiveSolarFragment moves between entries as the page changes.
 */
package com.dorvovio.wisefans.solarimpulse.livesolar;

public class LiveSolarTopMenu {
    private String mTitle;
    private String mPageContent;
    private boolean mSelected = false;
    private int mResIcon;

    public void setResIcon(int resIcon) {
        mResIcon = resIcon;
    }

    public int getResIcon() {
        return mResIcon;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setPageContent(String pageContent) {
        this.mPageContent = pageContent;
    }

    public String getPageContent() {
        return mPageContent;
    }
}
