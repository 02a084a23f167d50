/*
 * Callback pair telling a caller whether a search finished or failed.
 */
package com.dorvovio.wisefans.solarimpulse.model.task;

public interface SearchListener {
	void onSearchDone();
	void onSearchFail();
}
