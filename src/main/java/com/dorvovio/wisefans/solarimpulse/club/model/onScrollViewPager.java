package com.dorvovio.wisefans.solarimpulse.club.model;

/**
 * This is used to detect current screen allow scroll the viewpager or no
 *
 */
public interface onScrollViewPager {
	/**
	 * Returns whether the pager may scroll while on the given screen.
	 */
	public boolean isCanScroll(int curScreen);
}
