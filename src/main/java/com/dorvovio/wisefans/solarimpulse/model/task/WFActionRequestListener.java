/*
 * Callback pair for an action request: success carries an int message, failure carries nothing.
 */
package com.dorvovio.wisefans.solarimpulse.model.task;

public interface WFActionRequestListener {
	void onActionSuccess(int message);

	void onActionFail();
}
