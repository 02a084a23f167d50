/*
 * Single-method callback through which a loader reports whether loading succeeded.
 */
package com.dorvovio.wisefans.solarimpulse.media;

public interface LoadDataFinish {

	void loadFinish(boolean isSuccess);
	
}
