/*
 * Shows one player's detail screen. Name and position from the launching intent's extras appear at
 * once, while a background task loads the full player record from the local database. When that
 * task finishes it creates the post and player proxies, shows the photo and favourite toggle, and
 * asks PostProxy for local posts. PostProxy then calls back into onPostListLoaded,
 * onChangePostListNotify or onPostLoadError, which build the list, handle pull-to-refresh and
 * scroll to a wanted post. currentPlayer, postProxy and playerProxy stay null until the task
 * finishes, so the callbacks and public actions depend on that order.
 */
package com.dorvovio.wisefans.solarimpulse.players;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.ActivityBase;
import com.dorvovio.wisefans.solarimpulse.app.CastDetailActivity;
import com.dorvovio.wisefans.solarimpulse.app.SignUpActivity;
import com.dorvovio.wisefans.solarimpulse.app.WISeFansApp;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.model.PlayerProxy;
import com.dorvovio.wisefans.solarimpulse.model.PostProxy;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.vo.ConfigVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.PostVO;
import com.dorvovio.wisefans.solarimpulse.players.view.PostListAdapter;
import com.dorvovio.wisefans.solarimpulse.util.ImageUtils;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;
import com.dorvovio.wisefans.solarimpulse.view.AnimMessage;
import com.dorvovio.wisefans.solarimpulse.view.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class PlayerDetailActivity extends ActivityBase implements PostProxy.PostProxyListener {
	public static final String PLAYER_ID = "PLAYER_ID",
			PLAYER_NAME = "playerName",
			PLAYER_POSITION = "playerPosition";
	/**
	 * Key in the session store counting how many times the favourite hint animation has been
	 * started.
	 */
	public static final String DETAIL_MESSAGE_COUNT = "social_detail_count";
	/**
	 * Upper bound for that stored count; once it reaches this value the hint is no longer started.
	 */
	private final int MAX_COUNT_ANIMATION = 3;
	// Member Variables
	private String playerId;
	private String playerName;
	private String playerPosition;

	private PostListAdapter post_list_adapter;
	private DisplayImageOptions mDisplayImageOptions;
	protected ImageLoader playerImageLoader;
	private TextView txt_no_fb_tw;
	private AnimMessage animMessage;

    private FacebookShare fbShare;
    private WKSessionStores stores;
    private TextView player_name;
    private TextView mPlayerPositionView;
    private ImageView player_image;
    private ImageView fav_image;
    private PullToRefreshListView posts_listview;
	private String TAG = PlayerDetailActivity.class.getName();
	private PlayerVO currentPlayer = null;
	private PostProxy postProxy = null;
	protected PlayerProxy playerProxy = null;
	/**
	 * Flipped on every add or remove, so two taps bring it back to false: it is true only after an
	 * odd number of favourite changes.
	 */
	private boolean updatedFavorite = false;
	/**
	 * First visible row saved by setCurrentPosition; a non-zero value is reapplied each time the
	 * post list is rebuilt.
	 */
	private int currentPosition = 0;
    /**
     * Id of a post to scroll to once posts are loaded; it is cleared after one attempt so later
     * reloads do not jump again.
     */
    private String postId = "";
    private String postType = "";
    private View mProgressView;


	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        stores = WKSessionStores.getIntance();
		updatedFavorite = false;
		Bundle extras = getIntent().getExtras();

		// The launching intent must carry extras, since getExtras returns null when there are
		// none.
		playerId = extras.getString(PLAYER_ID);
		playerName = extras.getString(PLAYER_NAME);
		playerPosition = extras.getString(PLAYER_POSITION);

        fbShare = new FacebookShare(this);
        // The Facebook UI helper is given this and every later lifecycle callback forwarded below.
        fbShare.getUiHelper().onCreate(savedInstanceState);
        fbShare.obtainAccessToken();
        setContentView(R.layout.player_detail_layout);

		player_name = (TextView)findViewById(R.id.message_player_name);
        // Provisional text from the extras; onPostExecute replaces it with the stored popular name
        // and position once the record loads.
        player_name.setText(playerName);

        player_image = (ImageView)findViewById(R.id.message_player_image);

        mPlayerPositionView  = (TextView) findViewById(R.id.position_player_view);
        mPlayerPositionView.setText(playerPosition);

		fav_image = (ImageView)findViewById(R.id.message_player_favourite);
 		fav_image.setVisibility(View.GONE);
		animMessage = (AnimMessage) findViewById(R.id.anim_msg);
        mProgressView = findViewById(R.id.pro_loading);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		LoadCurrentPlayerTask task = new LoadCurrentPlayerTask();
		// From Honeycomb on, plain execute() runs AsyncTasks one at a time on a single thread, so
		// the thread pool lets this load run beside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, playerId);
		} else {
			task.execute(playerId);
		}
	
		Map<String, String> params = new HashMap<String, String>();
		params.put("type",  "Player Detail");
		params.put("id", playerId);
		logEventFlurryAgent("Screen opened", params);
        
	}

	/**
	 * Opens the biography screen only for a non-empty URL. A non-numeric player id makes parseInt
	 * throw; the catch swallows it and nothing opens.
	 */
	protected void viewBio() {
		if((currentPlayer != null) && (currentPlayer.biographyUrl != null)  && (currentPlayer.biographyUrl.length() >= 1)){
	    	try{
	    	    Bundle vals = new Bundle();
	    	    vals.putString("detail_url_key", currentPlayer.biographyUrl);
	    	    vals.putString("title_key", currentPlayer.popular_name);
	    	    vals.putString("web_url_key", currentPlayer.biographyUrl);
	    	    vals.putInt("detail_id_key", Integer.parseInt(currentPlayer.id));
	    	    vals.putString("position_key", currentPlayer.position);
	
			    Intent detail = new Intent(this, CastDetailActivity.class);
			    detail.putExtras(vals);
			    startActivity(detail);
	    	}
	    	catch(Exception ex){
	    		ex.printStackTrace();
	    	}
		}
	}

	@Override
	public void onPostListLoaded() {
        // Called by PostProxy after posts load and again from onPostLoadError. currentPlayer must
        // be non-null here, because its facebook and twitter fields are read.
        mProgressView.setVisibility(View.GONE);
		Vector<PostVO> posts = postProxy.getPostList();
        posts_listview  = (PullToRefreshListView) findViewById(R.id.player_message_list);

        boolean hasFBTW = false;
		txt_no_fb_tw = (TextView)findViewById(R.id.no_fb_tw_msg);
		if ((posts!=null) && (posts_listview!=null)){
			// With both social handles empty there is no remote source for new posts, so the
			// notice is shown instead.
			if ((currentPlayer.facebook.length() == 0) && (currentPlayer.twitter.length() == 0)){
				txt_no_fb_tw.setVisibility(View.VISIBLE);
                hasFBTW = false;
			}
			else{
                hasFBTW = true;
                txt_no_fb_tw.setVisibility(View.GONE);
			}
			// A fresh adapter is built on every call, replacing any earlier one on the list.
			post_list_adapter = new PostListAdapter(this, posts);
			posts_listview.setAdapter(post_list_adapter);

			posts_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// A pull only asks for remote posts when at least one handle exists; otherwise
					// the refresh header is closed after 500 ms on the main thread.
					if ((currentPlayer.facebook.length() > 0) || (currentPlayer.twitter.length() > 0)){
						postProxy.startUpdatePosts(currentPlayer);
					}
					else{
						Handler hand = new Handler();
						hand.postDelayed(new Runnable(){
							@Override
							public void run() {
								if(posts_listview != null ){
									posts_listview.onRefreshComplete();
								}
							}
						}, 500);
						mProgressView.setVisibility(View.GONE);
					}
				}
			});
		}

        // Locates the wanted post in the database. If it is already in the list its index is used;
        // otherwise it is appended and the last index is taken.
        if(postId!=null && postId.length()>0){
        	PostVO newPost = DBHelper.getInstance().getPostTable().getPostById(currentPlayer.id, postId);
            if(newPost!=null){
                int tmpPosition = -1;
				for (int i = 0; i < posts.size(); i++) {
					PostVO item = posts.get(i);
					if (item.id.equals(postId)) {
						tmpPosition = i;
						break;
					}
				}

            	WFLog.getInstance().logD(TAG,"onPostListLoaded tmpPosition=" + tmpPosition);

            	if(tmpPosition == -1){
            		posts.add(newPost);
            		post_list_adapter.notifyDataSetChanged();
            		tmpPosition = post_list_adapter.getCount() -1;
            	}

            	// List positions run one ahead of adapter indexes here: adapter index 0 is
            	// selected as list position 1.
            	final int position = tmpPosition + 1;
            	WFLog.getInstance().logD(TAG,"onPostListLoaded position=" + position);

            	posts_listview.clearFocus();
            	// Posting to the view's queue delays the selection until the list has processed
            	// the adapter change.
            	posts_listview.post(new Runnable() {
    	            @Override
    	            public void run() {
    					// Select the row so it will scroll into view...
            			posts_listview.requestFocusFromTouch();
    	            	posts_listview.setSelection(position);
    	            	posts_listview.requestFocus();
    	            }
    	        });
                // Returning here skips the currentPosition restore below, so the wanted post stays
                // in view.
                postId = null;
            	return;
            }
            else if(Utils.checkNetworkAvailable(this)){
            	if(!hasFBTW){
                    mProgressView.setVisibility(View.VISIBLE);
            		postProxy.startGetPostById(currentPlayer.id, postId, postType);
            	}
            }
            // Cleared before the fetch result arrives. When onPostLoadError re-enters this method,
            // no second fetch starts.
            postId = null;
        }

		if(currentPosition != 0)
			correctSelectedListItem(currentPosition);
	}
	@Override
	public void onPostLoadError(final String error) {
		if(error != null){
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Toast.makeText(PlayerDetailActivity.this, getString(R.string.post_not_found) + "\n" + error, Toast.LENGTH_SHORT).show();
				}
			});

		}else{
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Toast.makeText(PlayerDetailActivity.this, getString(R.string.post_not_found), Toast.LENGTH_SHORT).show();
				}
			});
		}

        mProgressView.setVisibility(View.GONE);
		onPostListLoaded();
	}

	private void removeFavorite(PlayerVO player){
		// Each change also flips updatedFavorite.
		playerProxy.removeFavorite(player, true);
		updatedFavorite =!updatedFavorite;
	}

	private void addFavorite(PlayerVO player){
		playerProxy.addFavorite(player);
		updatedFavorite = !updatedFavorite;
	}

	/**
	 * Page size comes from ConfigVO; needs postProxy and currentPlayer, which are set only after
	 * the load task finishes.
	 */
	public void loadMorePost(int nextCount) {
		postProxy.loadMorePost(currentPlayer.id, nextCount, ConfigVO.getNumberOfPostsShow());
	}

	/* (non-Javadoc)
	 * @see com.dorvovio.wisefans.solarimpulse.model.PostProxy.PostProxyListener#onChangePostListNotify(boolean)
	 */
	@Override
	public void onChangePostListNotify(final boolean isPullUpdate) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (post_list_adapter != null) {
					post_list_adapter.notifyDataSetChanged();
				}
			}
		});

		if (posts_listview != null && isPullUpdate) {
			posts_listview.onRefreshComplete();
            mProgressView.setVisibility(View.GONE);
		}
	}
	
	public void onPlayerDetailChanged(){
		ImageView fav_image = (ImageView)findViewById(R.id.message_player_favourite);	
    	// is_favorite equal to 1 means favourite; any other value shows the unfavourite icon.
    	if(currentPlayer.is_favorite==1){
    		fav_image.setBackgroundResource(R.drawable.ic_playerdetail_favorite);
    	}
    	else{
    		fav_image.setBackgroundResource(R.drawable.ic_playerdetail_unfavorite);
    	}
	}
	/**
	 * Turns the two image names used in the hint HTML into drawables. Any other source returns
	 * null, and Html then draws no image for it.
	 */
	class ImageGetter implements Html.ImageGetter{

		@Override
		public Drawable getDrawable(String source) {
			Drawable d = null;
			int id = 0;
			if(source.equals("social_favorites.png")){
				id = R.drawable.ic_playerdetail_favorite;
			}
			else if(source.equals("social_all_players.png")){
				id = R.drawable.ic_player_unfavorite;
			}

			if(id!=0){
				d = getResources().getDrawable(id);
	            // Html only draws a drawable that has bounds, so its intrinsic size is used.
	            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			}
			return d;
		}
		
	}
	class LoadCurrentPlayerTask extends AsyncTask<String, Void, PlayerVO> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            mProgressView.setVisibility(View.VISIBLE);
		}
		@Override
		protected PlayerVO doInBackground(String... params) {
			// Writes currentPlayer from the worker thread. If the id is not in the database, the
			// player held by the application is used once and then cleared there.
			currentPlayer = DBHelper.getInstance().getPlayerTable().getPlayer(params[0]);
			if (currentPlayer == null) {
				WISeFansApp app = (WISeFansApp) getApplicationContext();
				currentPlayer = app.getCurrentPlayer();
				app.setCurrentPlayer(null);
			}
			return currentPlayer;
		};

		@Override
		protected void onPostExecute(final PlayerVO result) {
			super.onPostExecute(result);
			playerImageLoader = ImageLoader.getInstance();
			mDisplayImageOptions = ImageUtils.getDisplayImageOptions(R.drawable.bg_bio_default, R.drawable.bg_bio_default);
			// The proxies exist only from here on, on the UI thread; calls that reach them earlier
			// would find null.
			postProxy = new PostProxy(PlayerDetailActivity.this);
			playerProxy = new PlayerProxy(PlayerDetailActivity.this);
	
			if (currentPlayer != null) {
				player_name.setText(currentPlayer.popular_name);
				mPlayerPositionView.setText(currentPlayer.position);

				// A failed download falls back to the bundled image named after the player id
				// under assets.
				playerImageLoader.displayImage(currentPlayer.image, player_image, mDisplayImageOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
	
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// Fall back to the bundled player image
						playerImageLoader.displayImage("assets://player_images/" + currentPlayer.id + ".jpg", player_image, mDisplayImageOptions);
					}
	
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}
	
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
		
		    	if (currentPlayer.is_favorite == 1) {
		    		fav_image.setBackgroundResource(R.drawable.ic_playerdetail_favorite);
		    	}
		    	else {
		    		fav_image.setBackgroundResource(R.drawable.ic_playerdetail_unfavorite);
		    	}
	
				// Saves the loaded record back to the database. startPostPlayerView then gets a
				// callback that redraws the favourite icon.
				DBHelper.getInstance().getPlayerTable().updatePlayer(currentPlayer);
				playerProxy.startPostPlayerView(currentPlayer, new PlayerProxy.UpdatePlayerViewListener() {
					@Override
					public void onUpdateView() {
						onPlayerDetailChanged();
					}
				});
	
			    fav_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
			        	// Every tap sets the update_database flag in the session store, then
			        	// toggles is_favorite between 1 and 0 and swaps the icon to match.
			        	stores.saveBoolean("update_database", true);
			    		if (currentPlayer.is_favorite == 1) {
					    	currentPlayer.is_favorite = 0;			    		
					    	v.setBackgroundResource(R.drawable.ic_playerdetail_unfavorite);
					    	removeFavorite(currentPlayer);
					    }
					    else {
					    	currentPlayer.is_favorite = 1;
				    		v.setBackgroundResource(R.drawable.ic_playerdetail_favorite);			    	
					    	addFavorite(currentPlayer);
					    }
					}
			    });
			    
			    // Starts the local post load whose completion reaches onPostListLoaded.
			    postProxy.startGetLocalPosts(currentPlayer.id);
			}
			Spanned sp = null;
			// The hint text is built only for a non-favourite player; otherwise sp stays null.
			if (currentPlayer != null && currentPlayer.is_favorite == 0) {
				sp = Html.fromHtml( getString(R.string.social_players_detail_main), new ImageGetter(), null);
				animMessage.setVisibility(View.VISIBLE);
			}
			else {
				animMessage.setVisibility(View.GONE);
			}
			
			// Trace: stored counts 0, 1 and 2 start the animation and save 1, 2 and 3; at 3 the
			// else branch runs.
			int detailFavCount = stores.getInt(DETAIL_MESSAGE_COUNT, 0);
			if (detailFavCount < MAX_COUNT_ANIMATION) {
				animMessage.setContentMessage(sp);
				animMessage.start();
				detailFavCount++;
				if (detailFavCount <= MAX_COUNT_ANIMATION) {
					stores.saveInt(DETAIL_MESSAGE_COUNT, detailFavCount);
				}
			}
			else {
				animMessage.setVisibility(View.GONE);
			}
			animMessage.setVisibility(View.GONE);
			// posts_listview is non-null only if onPostListLoaded has already run; in that case a
			// refresh is triggered with the spinner shown.
			if (posts_listview != null) {
                mProgressView.setVisibility(View.VISIBLE);
				posts_listview.onRefresh();
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();

		// Forwards resume to the Facebook helper, as the other lifecycle methods below do for
		// their own events.
		fbShare.getUiHelper().onResume();

	}
	
	/**
	 * Reselects a saved list position without the one-row offset used above. Positions at or
	 * beyond the adapter count are ignored.
	 */
	private void correctSelectedListItem(final int position) {
		try {
			if (posts_listview != null && post_list_adapter.getCount() > position) {
				posts_listview.clearFocus();
				posts_listview.post(new Runnable() {
		            @Override
		            public void run() {
						// Select the row so it will scroll into view...
						posts_listview.requestFocusFromTouch();
		            	posts_listview.setSelection(position);
		            	posts_listview.requestFocus();
		            }
		        });
			}
		} catch (Exception e) {
			// A null adapter or any other failure here is only logged; the list keeps its current
			// scroll.
			WFLog.getInstance().logE(TAG, e.toString());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		fbShare.getUiHelper().onPause();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    fbShare.getUiHelper().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    fbShare.getUiHelper().onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    fbShare.getUiHelper().onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	public FacebookShare getFbShare() {
		return fbShare;
	}

	public PlayerVO getCurrentPlayer(){
		return currentPlayer;
	}

	/**
	 * Logged-in users like the player at once. Others are sent to sign-up, and the like is not
	 * done.
	 */
	public void doLikePlayer(PlayerVO vo){
		boolean isLoggedIn = WFAccountProxy.getInstance().isLoggedIn();

		if(isLoggedIn){
			playerProxy.likePlayer(vo);
		}
		else{
			Intent i = new Intent(this, SignUpActivity.class);
            startActivity(i);
		}
	}

	/**
	 * Saves the first visible row so the next rebuild of the post list can restore it.
	 */
	public void setCurrentPosition(){
		if(posts_listview != null)
			currentPosition = posts_listview.getFirstVisiblePosition();
	}
}
