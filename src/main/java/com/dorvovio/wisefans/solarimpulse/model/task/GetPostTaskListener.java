/*
 * Callbacks for post requests: an error message, a loaded list, an updated list that may carry a
 * Twitter error message, or a single post.
 */
package com.dorvovio.wisefans.solarimpulse.model.task;

import com.dorvovio.wisefans.solarimpulse.model.vo.PostVO;

import java.util.Vector;

public interface GetPostTaskListener {

	/**
	 * Callbacks delivered when a post request has finished.
	 */
	public void onPostListError(String errorMessage);

	public void onPostListLoaded(Vector<PostVO> postList);

	public void onPostListUpdated(Vector<PostVO> postList, String errorMessage);

	public void onPostLoaded(PostVO post);

}
