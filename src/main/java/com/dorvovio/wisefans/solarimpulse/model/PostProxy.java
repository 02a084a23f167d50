/*
 * Fetches a player's Facebook and Twitter posts, saves them through the post table, updates that
 * player's latest-post summary in the player table, and reports to a listener or a players
 * fragment. Foreground loads start a GetPostTask, which calls back into the GetPostTaskListener
 * methods here. Background refresh calls Transporter directly, one player at a time, on the
 * caller's thread. Each fetch reads the shared facebook_url and twitter_url fields, so setParams
 * must run just before it. tmpPostList and mTempPlayer hold the current background player's batch
 * so that setGotStatus can add tweets to it later.
 */
package com.dorvovio.wisefans.solarimpulse.model;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.dorvovio.sharing.tw.TWUtils;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.task.GetPostTask;
import com.dorvovio.wisefans.solarimpulse.model.task.GetPostTaskListener;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.model.vo.ConfigVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.PostVO;
import com.dorvovio.wisefans.solarimpulse.players.PlayerController;
import com.dorvovio.wisefans.solarimpulse.players.PlayersFragment;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

import twitter4j.Status;

@SuppressLint("HandlerLeak")
public class PostProxy implements GetPostTaskListener {
	/**
	 * Task type keys. ALL_POST is the first GetPostTask argument for a full refresh, and
	 * FACEBOOK_POST and TWITTER_POST choose how startGetPostById builds its URL.
	 */
	public static final String ALL_POST = "all_post";
	public static final String FACEBOOK_POST = "facebook_post";
	public static final String TWITTER_POST = "twitter_post";

	/**
	 * onChangePostListNotify gets true after a network refresh finishes, and false after paging or
	 * a background update.
	 */
	public interface PostProxyListener {
		/**
		 * called when load post list complete
		 */
		public void onPostListLoaded();

		/**
		 * called when it's error for loading post list
		 */
		public void onPostLoadError(String message);

		public void onChangePostListNotify(boolean bLoadComplete);
	}

	/**
	 * Null until startGetLocalPosts or onPostLoaded sets it. onPostListUpdated and loadMorePost
	 * use it directly, so startGetLocalPosts must run before them.
	 */
	private Vector<PostVO> postList;
	private String playerId = "";

	/**
	 * The player of the last startUpdatePosts call. onPostListUpdated writes the latest-post
	 * summary into it.
	 */
	private PlayerVO currentPlayer = null;
	/**
	 * The player being refreshed in the background. setGotStatus reads it.
	 */
	private PlayerVO mTempPlayer = null;
	private ProgressDialog progressDialog = null;

	/**
	 * Set by setParams, and empty when the player has no id for that network. twitter_url holds
	 * the Twitter id itself.
	 */
	private String facebook_url = "";
	private String twitter_url = "";

	/**
	 * One background player's merged Facebook and Twitter posts. It is cleared at the start of
	 * each player.
	 */
	private Vector<PostVO> tmpPostList = null;

	private DBHelper dbHelper = null;
	private PostProxyListener mListener = null;
	private PlayersFragment mFragment;

	

	/**
	 * mFragment stays null here, so updateViewHandler only notifies the listener.
	 */
	public PostProxy(PostProxyListener listener) {
		tmpPostList = new Vector<PostVO>();
		mListener = listener;
		dbHelper = DBHelper.getInstance();
	}
	
	/**
	 * mListener stays null here, so every listener callback is skipped and only the fragment is
	 * told to refresh.
	 */
	public PostProxy(PlayersFragment ctrl){
		tmpPostList = new Vector<PostVO>();
		mFragment = ctrl;
		dbHelper = DBHelper.getInstance();
	}
	

	/**
	 * player.facebook and player.twitter must be non-null, because setParams calls equals on them.
	 * myPostOnly goes to the task as text, for example "1".
	 */
	public void startUpdatePosts(PlayerVO player) {

		playerId = player.id;
		currentPlayer = player;
		String facebookId = player.facebook;
		String twitterId = player.twitter;
		int numPost = ConfigVO.getMaxPostDownload();

		GetPostTask task = new GetPostTask(this);

		setParams(facebookId, twitterId, numPost, player.myPostOnly);
		task.execute(ALL_POST, facebook_url, twitter_url, player.myPostOnly + "");
	}

	/**
	 * Replaces postList with the first ConfigVO.getNumberOfPostsShow() stored posts, starting at
	 * index 0, with no network call.
	 */
	public void startGetLocalPosts(String playerId) {
		this.playerId = playerId;
		postList = dbHelper.getPostTable().getPostsByIndex(playerId, 0, ConfigVO.getNumberOfPostsShow());
		if (mListener != null) {
			mListener.onPostListLoaded();
		}
	}

	/**
	 * Left empty; this proxy acts only on onPostListUpdated.
	 */
	@Override
	public void onPostListLoaded(Vector<PostVO> pl) {
	}

	@Override
	public void onPostListUpdated(Vector<PostVO> pl, String error) {
		// A null or empty result skips all saving but still sends the completion notice below.
		if (pl != null && pl.size() > 0) {
			// update database
			int inserted_num = saveDataToDB(playerId, pl);

			PostVO post = dbHelper.getPostTable().getLatestPost(playerId);

			// New rows update the whole player summary and save it. With no new rows only the
			// comment count of the latest post is refreshed, and the player is not saved.
			if (inserted_num > 0) {
				if (post != null) {
					currentPlayer.latest_post = post.message;
					currentPlayer.latest_post_time = post.created_time;
					currentPlayer.latest_post_type = post.post_type;

					// post_type 0 is Facebook; setGotStatus marks tweets with 1. Only Facebook
					// posts carry a comment count.
					if (post.post_type == 0) {
						currentPlayer.number_comment_lastest = post.FB_comment_count;
					} else {
						// for TW, set it back to 0
						currentPlayer.number_comment_lastest = 0;
					}

					WKSessionStores store = new WKSessionStores();
					store.saveBoolean("update_database", true);
					updatePlayerDB(currentPlayer);
				}
			} 
			else {
				if (post != null) {
					if (post.post_type == 0) {
						currentPlayer.number_comment_lastest = post.FB_comment_count;
					} else {
						// for TW, set it back to 0
						currentPlayer.number_comment_lastest = 0;
					}
				}
			}

			// update screen
			Vector<PostVO> updatedList = dbHelper.getPostTable().getPostsByIndex(playerId, 0, ConfigVO.getNumberOfPostsShow());
			// Refills the existing Vector rather than assigning a new one, so callers holding
			// getPostList's reference see the new first page.
			if (updatedList != null) {
				postList.removeAllElements();
				postList.addAll(updatedList);
			}
		}

		// Runs even when nothing arrived, so every finished refresh is reported with true.
		if (mListener != null) {
			mListener.onChangePostListNotify(true);
		}
	}

	@Override
	public void onPostListError(String result) {
		if (mListener != null) {
			mListener.onPostLoadError(result);
		}

	}

	/**
	 * Returns 0 for a null or empty list without touching the database; otherwise returns
	 * addPostList's result.
	 */
	private int saveDataToDB(String pId, Vector<PostVO> pl) {
		if (pl == null || pl.size() == 0)
			return 0;

		return dbHelper.getPostTable().addPostList(pl, pId);
	}

	private void updatePlayerDB(PlayerVO vo) {
		dbHelper.getPlayerTable().updatePlayer(vo);
	}

	
	/**
	 * Two passes: players with is_favorite 1 first, then those with 0. Other values are skipped.
	 * For example, [A(0), B(1), C(0)] is fetched as B, A, C. The stop flag is checked before each
	 * player. An exception outside the Twitter fetch ends the loop for all remaining players.
	 */
	public void backgroundGetPlayerPosts(TWUtils twitter, Vector<PlayerVO> players, Transporter.OnLoadPostListener readListener) {
		if (players != null) {
			try {
				// favorite players first, then the rest
				for (int i = 0; i < players.size(); i++) {
					if (PlayerController.isStopBackgroundService()){
						return;
					}
					PlayerVO player = players.get(i);
					if (player.is_favorite == 1) {
						getPostListFromServer(twitter, player,readListener);
					}
				}

				for (int i = 0; i < players.size(); i++) {
					if (PlayerController.isStopBackgroundService()){
						return;
					}
					PlayerVO player = players.get(i);
					if (player.is_favorite == 0) {
						getPostListFromServer(twitter, player,readListener);
					}
				}						
				

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void getPostListFromServer(TWUtils twitter, PlayerVO player,Transporter.OnLoadPostListener readListener) {
		mTempPlayer = player;

		if (player.is_favorite == 1) {
			// Favorites get ConfigVO.getMaxPostDownload() posts; the others get 5.
			setParams(player.facebook, player.twitter, ConfigVO.getMaxPostDownload(), player.myPostOnly);
		} else {
			setParams(player.facebook, player.twitter, 5, player.myPostOnly);
		}

		// Clearing here keeps the previous player's posts from being saved under this player.
		tmpPostList.removeAllElements();

		Vector<PostVO> fbPost = Transporter.getInstance().getFacebookPostList(facebook_url, player.myPostOnly,readListener);
		if (fbPost != null) {
			tmpPostList.addAll(fbPost);
		}

		// A Twitter failure is caught here, so any Facebook posts already gathered are still
		// saved.
		try {
			Vector<PostVO> twPost = Transporter.getInstance().getTwitterPostList(twitter, twitter_url,readListener);
			if (twPost != null) {
				tmpPostList.addAll(twPost);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (tmpPostList != null && tmpPostList.size() > 0) {
			// update database
			int inserted_num = saveDataToDB(player.id, tmpPostList);

			PostVO post = dbHelper.getPostTable().getLatestPost(player.id);
			if (post != null)
			{
				// The unread count grows by the number of newly inserted rows, for example 3 + 2 =
				// 5. This path stores updated_time as the latest time, while onPostListUpdated
				// uses created_time.
				player.uread_count += inserted_num;
				player.latest_post = post.message;
				player.latest_post_time = post.updated_time;
				player.latest_post_type = post.post_type;

				if (post.post_type == 0) {
					player.number_comment_lastest = post.FB_comment_count;
				} else {
					player.number_comment_lastest = 0;
				}

				updatePlayerDB(player);
			}
			// Goes through the Handler, so the screen refresh runs on the thread that created this
			// PostProxy.
			updateViewHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * fbId and twId must be non-null. myPostOnly 1 picks the Graph /posts edge; any other value
	 * picks /feed. For example, fbId "123" with numPosts 5 ends in
	 * "/123/feed?fields=...&access_token=<token>&limit=5". The token is URL-encoded, with the raw
	 * token as fallback if the encoding throws.
	 */
	public void setParams(String fbId, String twId, int numPosts, int myPostOnly) {
		if (!fbId.equals("")) {
			String accessToken;
			try {
				accessToken = URLEncoder.encode(WebServiceConfig.getFBAccessToken(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				accessToken = WebServiceConfig.getFBAccessToken();
			}

			if (myPostOnly == 1) {
				this.facebook_url = "https://graph.facebook.com/" + fbId + "/posts?fields=id,object_id,from,message,story,link,picture,source,type,created_time,updated_time,comments.summary(true),likes.summary(true)&access_token="
						+ accessToken + "&limit=" + numPosts;
			} else {
				this.facebook_url = "https://graph.facebook.com/" + fbId + "/feed?fields=id,object_id,from,message,story,link,picture,source,type,created_time,updated_time,comments.summary(true),likes.summary(true)&access_token=" + accessToken
						+ "&limit=" + numPosts;
			}
		} else {
			this.facebook_url = "";
		}

		if (!twId.equals("")) {
			this.twitter_url = twId;
		} else {
			this.twitter_url = "";
		}
	}

	/**
	 * Appends whatever getPostsByIndex returns for startIndex and length. The listener is notified
	 * with false only when at least one post came back.
	 */
	public void loadMorePost(String playerId, int startIndex, int length) {
		Vector<PostVO> morePosts = dbHelper.getPostTable().getPostsByIndex(playerId, startIndex, length);
		if (morePosts != null && morePosts.size() != 0) {
			postList.addAll(morePosts);
			if (mListener != null) {
				mListener.onChangePostListNotify(false);
			}
		}
	}

	public Vector<PostVO> getPostList() {
		return postList;
	}

	/**
	 * Repeated calls do nothing once the dialog has been cleared.
	 */
	public void cancelProgressDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	/**
	 * Any null argument reports an error with an empty message and starts no task. For a Twitter
	 * post the PostId itself is passed on. For an unknown type the url stays "" and the task still
	 * runs.
	 */
	public void startGetPostById(String playerId, String PostId, final String type) {
		if (type == null || PostId == null || playerId == null) {
			if (mListener != null) {
				mListener.onPostLoadError("");
			}
			return;
		}

		this.playerId = playerId;

		GetPostTask task = new GetPostTask(this);
		String url = "";
		if (type.equals(PostProxy.FACEBOOK_POST)) {
			String accessToken;
			try {
				accessToken = URLEncoder.encode(WebServiceConfig.getFBAccessToken(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				accessToken = WebServiceConfig.getFBAccessToken();
			}
			url = "https://graph.facebook.com/" + PostId + "?access_token=" + accessToken;
		} else if (type.equals(PostProxy.TWITTER_POST)) {
			url = PostId;
		}

		task.execute(type, url);

	}

	/**
	 * The post goes to the top of postList only when addPost reports more than 0 rows for
	 * playerId. A result of 0 or an exception reports an error with an empty message instead.
	 */
	@Override
	public void onPostLoaded(PostVO post) {
		try {
			if (dbHelper.getPostTable().addPost(post, playerId) > 0) {
				if (postList == null) {
					postList = new Vector<PostVO>();
				}
				postList.insertElementAt(post, 0);
				if (mListener != null) {
					mListener.onPostListLoaded();
				}
				return;
			}
		} catch (Exception ex) {
			WFLog.getInstance().logD(ex.toString());
		}
		if (mListener != null) {
			mListener.onPostLoadError("");
		}
	}

	/**
	 * Converts twitter4j statuses into PostVO with post_type 1, the numeric status id as text, and
	 * updated_time equal to created_time. The local postList shadows the field, which stays
	 * unchanged. Nothing is saved while mTempPlayer is null.
	 */
	public void setGotStatus(List<Status> status) {
		if (status == null || status.size() <= 0) {
			return;
		}
		try {
			Vector<PostVO> postList = new Vector<PostVO>();
			for (int i = 0; i < status.size(); i++) {
				PostVO post = new PostVO();
				post.post_type = 1;
				Status st = status.get(i);
				post.id = st.getId() + "";
				post.message = st.getText();
				post.created_time = st.getCreatedAt().getTime();
				post.updated_time = post.created_time;
				postList.add(post);
			}

			// The tweets join whatever tmpPostList still holds from the last
			// getPostListFromServer, and that combined list is saved under mTempPlayer.
			tmpPostList.addAll(postList);

			if (tmpPostList != null && tmpPostList.size() > 0 && mTempPlayer != null) {
				// update database
				int inserted_num = saveDataToDB(mTempPlayer.id, tmpPostList);

				PostVO post = dbHelper.getPostTable().getLatestPost(mTempPlayer.id);
				if (post != null) {
					mTempPlayer.uread_count += inserted_num;
					mTempPlayer.latest_post = post.message;
					mTempPlayer.latest_post_time = post.updated_time;
					mTempPlayer.latest_post_type = post.post_type;

					if (post.post_type == 0) {
						mTempPlayer.number_comment_lastest = post.FB_comment_count;
					} else {
						mTempPlayer.number_comment_lastest = 0;
					}

					updatePlayerDB(mTempPlayer);
				}
				updateViewHandler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built without a Looper, so it is bound to the thread that creates this PostProxy. The
	 * message content is ignored; each message refreshes the fragment's player list and notifies
	 * the listener with false.
	 */
	Handler updateViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(mFragment != null )
			{
				mFragment.onChangePlayerListNotify();
			}
			if (mListener != null) {
				mListener.onChangePostListNotify(false);
			}
			super.handleMessage(msg);
		};
	};

}
