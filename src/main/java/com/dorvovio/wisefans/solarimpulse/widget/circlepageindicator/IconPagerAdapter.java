package com.dorvovio.wisefans.solarimpulse.widget.circlepageindicator;

/**
 * Pager adapter that can supply an icon for each page.
 */
public interface IconPagerAdapter {

    /**
     * Page count; pager adapters already provide it through their own getCount.
     */
    int getCount();

    /**
     * Get icon representing the page at {@code index} in the adapter.
     * @param index
     * @return the icon drawable-resource ID
     */
    int getIconResId(int index);
}
