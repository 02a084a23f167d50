/*
 * Sends player actions to the server on a background thread and reports back through a
 * PostPlayerTaskListener. params[0] chooses a view count for the player id in params[1] or an
 * upload of all players from PlayerProxy. onPostExecute treats a positive result as a view count,
 * zero as list done and a negative result as failure.
 */
package com.dorvovio.wisefans.solarimpulse.model.task;

import android.os.AsyncTask;

import com.dorvovio.wisefans.solarimpulse.model.PlayerProxy;

public class PostPlayerTask extends AsyncTask<String, Void, Integer> {
	
	// for like/view player
	public static final String PLAYER_VIEW_COUNT = "player";
	public static final String LIKE_PLAYER = "like_player";
	public static final String UNLIKE_PLAYER = "unlike_player";
	public static final String PLAYER_LIST_INFO = "player_list_info";
	
	private PostPlayerTaskListener listener = null;
	
	public PostPlayerTask(PostPlayerTaskListener l){
		listener = l;
	}

	@Override
	protected Integer doInBackground(String... params) {
		String playerActionType = params[0];
		int viewCount = 0;
		if(playerActionType.equals(PLAYER_VIEW_COUNT)){
			String playerId = params[1];
			viewCount = Transporter.getInstance().postView(playerActionType, playerId);
		} else if(playerActionType.equals(LIKE_PLAYER)){
			
		} else if(playerActionType.equals(PLAYER_LIST_INFO)){
			Transporter.getInstance().postPlayerData(PlayerProxy.getAllPlayerList());
		}
		return viewCount;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if(listener != null){
			// A view request that returns zero, LIKE_PLAYER, UNLIKE_PLAYER and unknown actions all
			// return 0 and so reach onPostPlayerListDone.
			if(result > 0){
				listener.onPostPlayerDone(result);
			} else if(result == 0){
				listener.onPostPlayerListDone();
			} else {
				listener.onPostPlayerFailed();
			}
		}
	}
}
