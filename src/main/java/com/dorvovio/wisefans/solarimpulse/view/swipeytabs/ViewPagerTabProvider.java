/*
 * Gives the title string for a pager position.
 */
package com.dorvovio.wisefans.solarimpulse.view.swipeytabs;

public interface ViewPagerTabProvider {
	public String getTitle(int position);

}
