/*
 * Callbacks for player loading: local-load failure, data loaded, or load failed.
 */
package com.dorvovio.wisefans.solarimpulse.players;

public interface LoadPlayerListenter {
	
	public void onPlayerLoadLocalError();

	public void onDataLoaded();

	public void onDataLoadFail();

}
