/*
 * Receives LikeCommentCount's outcome: both counts on success, or loadError.
 */
package com.dorvovio.wisefans.solarimpulse.players;

public interface LoadLikeCommentListener {

	public void loadComplete(int commentCount, int likeCount);

	public void loadError();

}
