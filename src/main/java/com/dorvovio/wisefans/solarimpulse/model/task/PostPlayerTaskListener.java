/*
 * Callbacks for PostPlayerTask: view count received, list upload finished, or failure.
 */
package com.dorvovio.wisefans.solarimpulse.model.task;

public interface PostPlayerTaskListener {
	public void onPostPlayerDone(int viewCount);
	public void onPostPlayerListDone();
	public void onPostPlayerFailed();
}
