/*
 * Callback for deleting a comment identified by its id string.
 */
package com.dorvovio.wisefans.solarimpulse.view.fanscheering;

public interface CommentAction {
	void deleteAction(String commentId);
}
