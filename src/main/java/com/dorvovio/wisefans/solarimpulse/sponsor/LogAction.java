package com.dorvovio.wisefans.solarimpulse.sponsor;

/**
 * Callback that receives a link when it is clicked.
 */
public interface LogAction {

	// Link click
	public void action(String link);

}
