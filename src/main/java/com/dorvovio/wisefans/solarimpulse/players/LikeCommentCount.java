/*
 * Fetches the comment and like counts of one post in the background. The constructor builds a
 * URL-encoded query and access token. doInBackground puts them into a Graph API URL for
 * Transporter. onPostExecute then reports on the UI thread: with at least two values, the first is
 * the comment count and the second the like count; otherwise loadError is called.
 */
package com.dorvovio.wisefans.solarimpulse.players;

import android.os.AsyncTask;

import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class LikeCommentCount extends AsyncTask<Void, Void, List<Integer>> {

	private String accessToken = "";
	private String query = "";
	private LoadLikeCommentListener listener;

	public LikeCommentCount(String post_id,

	LoadLikeCommentListener listener) {
		this.listener = listener;
		try {
			accessToken = URLEncoder.encode(
					WebServiceConfig.getFBAccessToken(), "UTF-8");
			query = "SELECT comments.count,likes.count FROM stream WHERE post_id = '"
					+ post_id + "'";

			query = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 encoding is unavailable, the token and query go into the URL unencoded.
			accessToken = WebServiceConfig.getFBAccessToken();
			query = "SELECT comments.count,likes.count FROM stream WHERE post_id = '"
					+ post_id + "'";
		}

	}

	@Override
	protected List<Integer> doInBackground(Void... params) {
		final String fbUrl = "https://graph.facebook.com/fql?q=" + query
				+ "&access_token=" + accessToken;
		return Transporter.getInstance().getFacebookCount(fbUrl);
	}

	@Override
	protected void onPostExecute(List<Integer> result) {
		super.onPostExecute(result);
		if (result != null && result.size() >= 2) {
			listener.loadComplete(result.get(0), result.get(1));
		} else {
			listener.loadError();
		}

	}

}
