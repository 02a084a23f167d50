/*
 * Callback pair reporting that an account operation succeeded or failed with a message.
 */
package com.dorvovio.wisefans.solarimpulse.model.task;

public interface AccountListener {
	void onSuccess();

	void onFail(String message);
}
