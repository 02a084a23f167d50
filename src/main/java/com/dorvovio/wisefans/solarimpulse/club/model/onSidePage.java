package com.dorvovio.wisefans.solarimpulse.club.model;

/**
 * This is used to detect current screen is first page of two side pages
 *
 */
public interface onSidePage {
	/**
	 * Used to tell whether the current page is at one end of the pager.
	 */
	public boolean isFirstPage();
	public boolean isLastPage();
}
