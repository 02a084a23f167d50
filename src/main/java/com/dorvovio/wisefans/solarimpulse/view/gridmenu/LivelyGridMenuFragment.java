/*
 * Builds the home screen grid of tiles (news, bio, player post, video, photo and plain navigation
 * tiles) and keeps its content tiles filled and reshuffled. updateData clears five per-tile flags
 * and starts a database task that picks a latest or random item for each tile. updateAllCellUI
 * then draws the tiles that got an item; if any tile is still empty, a second task fills it from a
 * cached or bundled home JSON, and a network fetch may follow when the device is online. The
 * per-tile flags are the shared state that decides which source fills each tile, and a Timer
 * restarts the cycle ten seconds after each draw. Tile clicks route to HomeActivity sections, and
 * the share tile posts through Facebook, Twitter, email or Google+.
 */
package com.dorvovio.wisefans.solarimpulse.view.gridmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dorvovio.sharing.IShare;
import com.dorvovio.sharing.ShareFactory;
import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.app.WISeFansApp;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.media.CategoryItem;
import com.dorvovio.wisefans.solarimpulse.media.MediaItem;
import com.dorvovio.wisefans.solarimpulse.media.db.DBManager;
import com.dorvovio.wisefans.solarimpulse.media.wkbitmap.AsyncTask;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.model.vo.Cast;
import com.dorvovio.wisefans.solarimpulse.model.vo.News;
import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;
import com.dorvovio.wisefans.solarimpulse.util.FileCache;
import com.dorvovio.wisefans.solarimpulse.util.ImageUtils;
import com.dorvovio.wisefans.solarimpulse.util.NetworkUtil;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;
import com.dorvovio.wisefans.solarimpulse.view.WFCustomDialog;
import com.dorvovio.wisefans.solarimpulse.view.news.NewsFragment;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LivelyGridMenuFragment extends BaseFragment implements
		OnClickListener {
	/**
	 * Inflated grid layout held inside frameLayout; replaced on a configuration change or a
	 * pending language update.
	 */
	private View view;
	private TextView txtTitleNews, txtSummaryNews, txtTimeNews;
	private View layoutVideo, layoutPhoto, layoutNews, layoutPlayer, layoutBio,
			layoutComment, layoutClub, layoutStore, layoutStar, layoutTellFriends,
			layoutLive;
	private TextView txtNameVideo, txtNamePhoto,
			txtNamePlayer, txtStatusPlayer, txtTimePlayer, txtTimeVideo,
			txtTimePhoto, txtNameBio, txtPositionBio, txtTimeBio,
			txtPositionPlayer;
	private ImageView  imgThumbPlayer,
			imgThumbPhoto, imgThumbnailNews, imgThumbVideo, imgProfileBio;
	private TextView imgStatusType;
	private Timer mTimer;
	/**
	 * Delay in milliseconds (10 × 1000 = 10 s) between a tile draw and the next updateData; it is
	 * scheduled once per draw, not at a fixed rate.
	 */
	private final int UPDATE_PERIOD = 10 * 1000;
	/**
	 * True while DataLoadFromServerTask runs; updateAllCellUI does not start the local JSON task
	 * while it is set.
	 */
	private boolean isUpdating = false;
	/**
	 * Set in onDestroy so that updateAllCellUI, reached from the database task's callback and the
	 * timer cycle, stops drawing and rescheduling once the fragment is gone.
	 */
	private boolean isDestroyed = false;
	private PlayerVO mPlayer;
	private MediaItem mVideo;
	private CategoryItem mPhoto;
	private Cast mBio;
	private News mNews;
	/**
	 * Name of the cached home JSON file; also used to build the bundled asset path
	 * home/home_data.json.
	 */
	public static final String HOME_DATA = "home_data";
	/**
	 * One flag per content tile. True means the tile's item already came from the database, or the
	 * tile was drawn, in the current cycle, so the local JSON step leaves it alone. updateData and
	 * the end of the local step clear all of them.
	 */
	private boolean photoIsUpdated, videoIsUpdated, playerIsUpdated,
			newsIsUpdated, bioIsUpdated;
	private View btnRefresh, btnSetting;
	private ProgressBar proRefresh;
	private ImageLoader mImageLoader;
	private static final String EVENT_NAME = "Home";
	private DisplayImageOptions mImageOptions;
	private DisplayImageOptions mPlayerOptions, mNewsOption;
	/**
	 * Outer container returned from onCreateView; it is kept across view recreation so the grid is
	 * not inflated again unless the language flag asks for it.
	 */
	private FrameLayout frameLayout;
	public static final String FIRST_LOAD = "home_data_first_load";
	/**
	 * Created anew in every onCreateView. The lifecycle callbacks below forward to its UI helper,
	 * so they rely on onCreateView having run first.
	 */
	private FacebookShare mFBShare = null;
	// Post
	private String mPostMessage = "";
	private final String POST_LINK = "";
	/**
	 * Last share target picked; Facebook posts go through mFBShare and the other targets through
	 * ShareFactory.
	 */
	private ShareFactory.ShareType shareType = null;

	/**
	 * Logs a screen-open event tagged "Home" and prepares three sets of image display options: no
	 * placeholder for the video and photo tiles, the bio default image for the player and bio
	 * tiles, and a square news image for the news tile.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isDestroyed = false;
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("type", EVENT_NAME);
		logEventFlurryAgent("Screen opened", articleParams);
		mImageLoader = ImageLoader.getInstance();
		mImageOptions = ImageUtils.getDisplayImageOptions(
				0, 0);
		mPlayerOptions = ImageUtils.getDisplayImageOptions(
				R.drawable.bio_default, R.drawable.bio_default);
		mNewsOption = ImageUtils.getDisplayImageOptions(
				R.drawable.news_square, R.drawable.news_square);
		
	}
	/**
	 * Sets the activity header to the home title each time the fragment starts.
	 */
	@Override
	public void onStart() {
		super.onStart();
		((HomeActivity) getActivity()).updateHeaderBar(12,
				getString(R.string.menu_home), -1);
		
	}
	@Override
	public void onResume() {
		super.onResume();
		
		mFBShare.getUiHelper().onResume();
		
	}

	/**
	 * Swaps the refresh button for a spinner. hideRefreshLoading reverses this once the local step
	 * ends, or at once when no local step is needed.
	 */
	private void showRefreshLoading() {
		proRefresh.setVisibility(View.VISIBLE);
		btnRefresh.setVisibility(View.GONE);
	}

	private void hideRefreshLoading() {
		proRefresh.setVisibility(View.GONE);
		btnRefresh.setVisibility(View.VISIBLE);
	}

	/**
	 * When a frameLayout exists and no language change is pending, it is reused; a view can have
	 * only one parent, so it is first detached from its previous container. Otherwise a tablet or
	 * phone layout is inflated, wired by initUI and wrapped in a new frameLayout, and the language
	 * flag is cleared. In both cases the header buttons are rewired, a load cycle starts and a new
	 * FacebookShare is bound to this fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(frameLayout != null && ! Utils.mustUpdateHomeLanguage){
			if (frameLayout.getParent() != null) ((ViewGroup)frameLayout.getParent()).removeView(frameLayout);
		}else{
			frameLayout = new FrameLayout(getActivity());
			if(Utils.isTablet(getActivity())){
				 view = inflater
							.inflate(R.layout.fragment_grid_menu_lively, null);
			}
			else{
				 view = inflater
							.inflate(R.layout.fragment_grid_menu_lively_360, null);
			}
			
			initUI(view);
			resetAllUpdatedFlags();
			frameLayout.addView(view);
			Utils.mustUpdateHomeLanguage = false;
		}
		
		registerRefreshBtnClick();
		registerSettingBtnClick();
		updateData();
		mFBShare = new FacebookShare(this);
		mFBShare.getUiHelper().onCreate(savedInstanceState);
		return frameLayout;
	}

	/**
	 * onActivityResult, onResume, onPause and onSaveInstanceState all forward to mFBShare's UI
	 * helper, so the Facebook share flow receives this fragment's lifecycle events and activity
	 * results.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mFBShare.getUiHelper().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onPause() {
		mFBShare.getUiHelper().onPause();
		super.onPause();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		mFBShare.getUiHelper().onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}
	/**
	 * Marks the fragment destroyed and cancels the timer so no further reload cycles run; it also
	 * clears the pending language flag.
	 */
	@Override
	public void onDestroy() {
		mFBShare.getUiHelper().onDestroy();
		Utils.mustUpdateHomeLanguage = false;
		isDestroyed = true;
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Resizes an open Facebook photo-share dialog, then rebuilds the grid with the layout for the
	 * new configuration. The old views are replaced, so every tile must be redrawn. The timer is
	 * cancelled first so that updateData starts a single fresh cycle.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		FacebookShare.ShareAppViaFBDialog sharePhotoDialog = mFBShare.getSharePhotoDialog();
		if ( sharePhotoDialog != null && sharePhotoDialog.isShowing()) {
			sharePhotoDialog.setSizeDialog();
		}
		super.onConfigurationChanged(newConfig);
		frameLayout.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
	           Context.LAYOUT_INFLATER_SERVICE);
		if(Utils.isTablet(getActivity())){
			 view = inflater
						.inflate(R.layout.fragment_grid_menu_lively, null);
		}else{
			view = inflater
					.inflate(R.layout.fragment_grid_menu_lively_360, null);
		}
		
		initUI(view);
		frameLayout.addView(view);
		resetAllUpdatedFlags();
		if (mTimer != null)
			mTimer.cancel();
		updateData();
	}

	// /////////////////////////////
	// Private Methods //
	// /////////////////////////////

	private void initUI(View view) {
		// The refresh button, spinner and setting button live in the activity's header, not in
		// this fragment's view, so they are looked up on the activity. Each tile below is optional
		// because the tablet and phone layouts hold different tiles; a tile missing from the
		// current layout is skipped.
		btnRefresh = getActivity().findViewById(R.id.btn_lively_refresh);
		proRefresh = (ProgressBar) getActivity().findViewById(
				R.id.pro_lively_refresh);
		btnSetting = (Button) getActivity().findViewById(
				R.id.btn_lively_setting);
		btnRefresh.setVisibility(View.VISIBLE);
		btnSetting.setVisibility(View.VISIBLE);
		registerRefreshBtnClick();
		registerSettingBtnClick();

		layoutNews = view.findViewById(R.id.layout_cell_news);
		if (layoutNews != null) {
			imgThumbnailNews = (ImageView) layoutNews
					.findViewById(R.id.img_news);
			txtTitleNews = (TextView) layoutNews.findViewById(R.id.txt_title);
			txtSummaryNews = (TextView) layoutNews
					.findViewById(R.id.txt_summary);
			txtTimeNews = (TextView) layoutNews.findViewById(R.id.txt_time);
			layoutNews.setOnClickListener(this);
		}
		layoutBio = view.findViewById(R.id.layout_cell_bio);
		if (layoutBio != null) {
			imgProfileBio = (ImageView) layoutBio
					.findViewById(R.id.img_background);
			txtNameBio = (TextView) layoutBio.findViewById(R.id.txt_name);
			txtPositionBio = (TextView) layoutBio
					.findViewById(R.id.txt_position);
			txtTimeBio = (TextView) layoutBio.findViewById(R.id.txt_time);
			layoutBio.setOnClickListener(this);
		}
	
		layoutComment = view.findViewById(R.id.layout_cell_comment);
		if (layoutComment != null) {
			layoutComment.setOnClickListener(this);
		}
	
		layoutPlayer = view.findViewById(R.id.layout_cell_social);
		if (layoutPlayer != null) {
			imgThumbPlayer = (ImageView) layoutPlayer
					.findViewById(R.id.img_player);
			txtStatusPlayer = (TextView) layoutPlayer
					.findViewById(R.id.txt_message);
			txtNamePlayer = (TextView) layoutPlayer.findViewById(R.id.txt_name);
			txtTimePlayer = (TextView) layoutPlayer.findViewById(R.id.txt_time);
			// img_social is a TextView: it shows the latest comment count, with a network icon
			// drawn beside the text.
			imgStatusType = (TextView) layoutPlayer.findViewById(R.id.img_social);
			txtPositionPlayer = (TextView) layoutPlayer.findViewById(R.id.txt_position);
			layoutPlayer.setOnClickListener(this);
		}

		layoutVideo = view.findViewById(R.id.layout_cell_video);
		if (layoutVideo != null) {
			imgThumbVideo = (ImageView) layoutVideo
					.findViewById(R.id.img_background);
			txtTimeVideo = (TextView) layoutVideo.findViewById(R.id.txt_time);
			txtNameVideo = (TextView) layoutVideo.findViewById(R.id.nameView);
			layoutVideo.setOnClickListener(this);

		}

		layoutPhoto = view.findViewById(R.id.layout_cell_photo);
		if (layoutPhoto != null) {
			imgThumbPhoto = (ImageView) layoutPhoto
					.findViewById(R.id.img_background);
			txtTimePhoto = (TextView) layoutPhoto.findViewById(R.id.txt_time);
			txtNamePhoto = (TextView) layoutPhoto.findViewById(R.id.nameView);
			layoutPhoto.setOnClickListener(this);
		}

		layoutClub = view.findViewById(R.id.layout_cell_club);
		if (layoutClub != null) {
			layoutClub.setOnClickListener(this);
		}

		layoutStore = view.findViewById(R.id.layout_cell_store);
		if (layoutStore != null) {
			layoutStore.setOnClickListener(this);
		}

		layoutStar = view.findViewById(R.id.layout_cell_star);
		if (layoutStar != null) {
			layoutStar.setOnClickListener(this);
		}
		layoutLive = view.findViewById(R.id.layout_cell_live);
		if(layoutLive != null){
			layoutLive.setOnClickListener(this);
		}

		layoutTellFriends = view.findViewById(R.id.layout_cell_tell_friends);
		if (layoutTellFriends != null) {
			layoutTellFriends.setOnClickListener(this);
		}
		// These tiles only navigate, so they need no field; each gets the click listener when the
		// layout contains it.
		for (int id : new int[] { R.id.layout_cell_match, R.id.layout_cell_cheering, R.id.layout_cell_moreapp }) {
			if (view.findViewById(id) != null) {
				view.findViewById(id).setOnClickListener(this);
			}
		}
	}

	/**
	 * Clears every tile flag so that the next database pass decides afresh which tiles it fills.
	 */
	private void resetAllUpdatedFlags() {
		playerIsUpdated = false;
		videoIsUpdated = false;
		photoIsUpdated = false;
		newsIsUpdated = false;
		bioIsUpdated = false;
	}

	/**
	 * Refresh shows the spinner, cancels the pending timer and starts a new cycle at once.
	 */
	private void registerRefreshBtnClick() {
		if (btnRefresh != null) {
			btnRefresh.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showRefreshLoading();
					if (mTimer != null)
						mTimer.cancel();
					updateData();
				}
			});
		}
	}

	private void registerSettingBtnClick() {
		if (btnSetting != null) {
			btnSetting.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((HomeActivity) getActivity()).onItemMenuClickListener(
							HomeActivity.TYPE_SETTING, false);
				}
			});
		}
	}

	/**
	 * Entry point of each load cycle. The flags are cleared before the database task runs, so only
	 * that task sets them for this cycle.
	 */
	private void updateData() {
		resetAllUpdatedFlags();
		LoadHomeDataFromDatabaseTask task = new LoadHomeDataFromDatabaseTask();
		task.execute();
	}

	/**
	 * Draws every tile whose flag the database task set. If any tile is still unfilled and no
	 * server fetch is running, the local JSON step fills the gaps and hides the spinner itself;
	 * otherwise the spinner is hidden here. Example: if the database yields news, player, video
	 * and photo but no cast, the bio flag stays false, needServerUpdate becomes true, and
	 * DataLoadFromLocalTask supplies the bio from JSON position 3.
	 */
	private void updateAllCellUI() {
		if (isDestroyed)
			return;
		boolean needServerUpdate = false;
		if (playerIsUpdated) {
			updatePlayerCellUI(mPlayer);
			// Drawing a player tile clears the first_load_server session flag, which defaults to
			// true.
			if(WKSessionStores.getIntance().getBoolean("first_load_server", true)){
				WKSessionStores.getIntance().saveBoolean("first_load_server", false);
			}
		} else {
			needServerUpdate = true;
		}
		if (videoIsUpdated) {
			updateVideoCellUI(mVideo);
		} else {
			needServerUpdate = true;
		}
		if (photoIsUpdated) {
			updatePhotoCellUI(mPhoto);
		} else {
			needServerUpdate = true;
		}
		if (newsIsUpdated) {
			updateNewsCellUI(mNews,true);
		} else {
			needServerUpdate = true;
		}
		if (bioIsUpdated) {
			updateBioCellUI(mBio);
		} else {
			needServerUpdate = true;
		}
		if (needServerUpdate && !isUpdating) {
			new DataLoadFromLocalTask().execute();
		} else {
			hideRefreshLoading();
		}
		// Any pending timer is replaced by one that calls updateData after UPDATE_PERIOD, so the
		// tiles reshuffle every ten seconds until onDestroy sets isDestroyed.
		if (mTimer != null)
			mTimer.cancel();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				updateData();
			}
		}, UPDATE_PERIOD);
	}

	/**
	 * A null item leaves both the tile and its flag unchanged. An empty thumbnail is replaced with
	 * a fixed drawable URI so the loader shows a bundled image, and the summary falls back to the
	 * HTML content when it is absent. fromDatabase is passed to getStartTimeByLong: it is true for
	 * items from the database step and false for items parsed from JSON. A failure while
	 * formatting the time is printed, and the tile still counts as updated.
	 */
	private void updateNewsCellUI(News obj,boolean fromDatabase) {
		if (obj != null) {
			if(obj.thumbnail == null || obj.thumbnail.length() < 1){
				obj.thumbnail = "drawable://2130837820";
			}
			mImageLoader.displayImage(obj.thumbnail, imgThumbnailNews,
					mNewsOption);
			txtTitleNews.setText(obj.title);
			Spanned tmp = null;
			if (obj.summary == null)
				tmp = Html.fromHtml(obj.content);
			else
				tmp = Html.fromHtml(obj.summary);
			txtSummaryNews.setText(tmp);
			Activity context = getActivity();
			try {
				txtTimeNews.setText(Utils.getDateTime(
						context, obj.getStartTimeByLong(fromDatabase), false));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			newsIsUpdated = true;
		}
	}

	/**
	 * The time is set only while the fragment is attached, because date formatting needs a
	 * Context.
	 */
	private void updateVideoCellUI(MediaItem obj) {
		if (obj != null) {
			mImageLoader.displayImage(obj.urlThumbnail, imgThumbVideo,
					mImageOptions);
			Activity context = getActivity();
			if (context != null) {
				txtTimeVideo.setText(Utils.getDateTime(context,
						obj.updatedAt, false));
			}
			txtNameVideo.setText(obj.title);
			videoIsUpdated = true;
		}
	}

	/**
	 * Same pattern as the video tile, using the album thumbnail, update time and name.
	 */
	private void updatePhotoCellUI(CategoryItem obj) {
		if (obj != null) {
			mImageLoader.displayImage(obj.thumb_url, imgThumbPhoto,
					mImageOptions);
			txtTimePhoto.setText(Utils.getDateTime(getActivity(),
					obj.updatedAt, false));
			txtNamePhoto.setText(obj.name);
			photoIsUpdated = true;
		}
	}
	
	private void updatePlayerCellUI(final PlayerVO obj){
		if (obj != null) {
			mImageLoader.displayImage(obj.image, imgThumbPlayer,
					mPlayerOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							mImageLoader.displayImage("assets://player_images/"+obj.id+".jpg", imgThumbPlayer,
									mPlayerOptions);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
			String value ="";
			// When the item carries no latest post, the stored player with the same id supplies
			// both the post text and its type; if no stored player is found, the text stays empty.
			if(obj.latest_post != null && obj.latest_post.length() > 0){
				value = obj.latest_post;
			}else{
				PlayerVO tmpPlayer  = DBHelper.getInstance().getPlayerTable().getPlayer(obj.id);
				if(tmpPlayer != null){
					value = tmpPlayer.latest_post;
					obj.latest_post_type = tmpPlayer.latest_post_type;
				}
			}
			txtStatusPlayer.setText(value);
			txtNamePlayer.setText(obj.popular_name);

			txtTimePlayer.setText(Utils.getDateTime(getActivity(),
					obj.latest_post_time, false));
			txtPositionPlayer.setText(obj.position);
			imgStatusType.setText(""+obj.number_comment_lastest);
			// The post type picks the badge icon: 0 shows the Facebook icon, 1 the Twitter icon,
			// and any other value hides the badge.
			if(obj.latest_post_type == 0){
				imgStatusType.setVisibility(View.VISIBLE);
				imgStatusType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fb, 0, 0, 0);
			}else if(obj.latest_post_type ==1 ){
				imgStatusType.setVisibility(View.VISIBLE);
				imgStatusType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tw, 0, 0, 0);
			}
			else{
				imgStatusType.setVisibility(View.GONE);
			}
			playerIsUpdated = true;
		}
	}

	/**
	 * Shows the cast name and position and blanks the time text. The thumbnail load has a bundled
	 * fallback, used when it fails.
	 */
	private void updateBioCellUI(final Cast obj) {
		if (obj != null) {
			mImageLoader.displayImage(obj.thumbnail, imgProfileBio, mPlayerOptions, new ImageLoadingListener
					() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String key = "";
					try {
						String lang = Utils.getLanguageforRequest();
						String urlID = "bio/id_map.json";
						InputStream is = getActivity().getAssets().open(urlID);

						int size = is.available();

						byte[] buffer = new byte[size];

						is.read(buffer);

						is.close();

						String strJson = new String(buffer);

						JSONObject json = new JSONObject(strJson);

						if (json.has(lang)) {
							JSONObject resultLang = json.getJSONObject(lang);
							if (resultLang.has(obj.castId + "")) {
								key = resultLang.getString(obj.castId + "");
							}
						}

					} catch (Exception e) {
						Log.e("Error", e.getMessage() + "");
					}
					String url = "assets://bio/images/" + key + ".jpg";

					mImageLoader.displayImage(url, imgProfileBio, mPlayerOptions);

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
			txtNameBio.setText(obj.castName);
			txtPositionBio.setText(obj.castPosition);
			txtTimeBio.setText("");
			bioIsUpdated = true;
		}
	}

	/**
	 * Maps each tile id to a HomeActivity section; the share tile opens a chooser instead. Nothing
	 * happens once the fragment is detached, because getActivity then returns null.
	 */
	@Override
	public void onClick(View v) {
		HomeActivity activity = (HomeActivity) getActivity();
		if (activity != null) {
			switch (v.getId()) {
			case R.id.layout_cell_news:
				activity.onItemMenuClickListener(HomeActivity.TYPE_NEWS, false);
				break;
			case R.id.layout_cell_video:
				activity.onItemMenuClickListener(HomeActivity.TYPE_VIDEO, false);
				break;
			case R.id.layout_cell_photo:
				activity.onItemMenuClickListener(HomeActivity.TYPE_PHOTO, false);
				break;
			case R.id.layout_cell_social:
				activity.onItemMenuClickListener(HomeActivity.TYPE_PLAYER, false);
				break;
			case R.id.layout_cell_club:
				activity.onItemMenuClickListener(HomeActivity.TYPE_CLUB, false);
				break;
			case R.id.layout_cell_bio:
				activity.onItemMenuClickListener(HomeActivity.TYPE_CAST_AND_TECHCOMMITTEE, false);
				break;
			case R.id.layout_cell_star:
				activity.onItemMenuClickListener(HomeActivity.TYPE_STAR, false);
				break;
			case R.id.layout_cell_match:
				activity.onItemMenuClickListener(HomeActivity.TYPE_MATCHES, false);
				break;
			case R.id.layout_cell_cheering:
				activity.onItemMenuClickListener(HomeActivity.TYPE_FANSCHEERING, false);
				break;
			case R.id.layout_cell_comment:
				activity.onItemMenuClickListener(HomeActivity.TYPE_LIVE_COMMENTS, false);
				break;
			case R.id.layout_cell_store:
				activity.onItemMenuClickListener(HomeActivity.TYPE_STORE, false);
				break;
			case R.id.layout_cell_live:
				activity.onItemMenuClickListener(HomeActivity.TYPE_LIVE_SOLAR, false);
				break;
			case R.id.layout_cell_tell_friends:
				showPopupTellFriend();
				break;
			case R.id.layout_cell_moreapp:
				activity.onItemMenuClickListener(HomeActivity.TYPE_MORE_APP, false);
				break;
			default:
				break;
			}
		}
	}
    /**
     * Items come from a string array resource. Positions 0 to 3 map to Facebook, Twitter, email
     * and Google+ in onTellFriendClickListener, and the dialog closes after any choice. Cancel is
     * placed on the positive button and only dismisses the dialog.
     */
    public final void showPopupTellFriend() {
		CharSequence[] items = getResources().getStringArray(R.array.entries_sharing_preference);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.share_via))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							onTellFriendClickListener(0);
							break;
						case 1:
							onTellFriendClickListener(1);
							break;
						case 2:
							onTellFriendClickListener(2);
							break;
						case 3:
							onTellFriendClickListener(3);
							break;
						default:
							break;
						}
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
			
		});
		builder.show();
	}
	/**
	 * With no network, an alert is shown and nothing is posted. Google+ builds its own intent and
	 * returns early. The other targets set the message and share type; Facebook then posts through
	 * mFBShare and the rest through a share object from ShareFactory.
	 */
	private void onTellFriendClickListener(int type) {
		if (!NetworkUtil.isConnected(getActivity())) {
			WFCustomDialog.showAlertDialog(getActivity(),
					getActivity().getString(R.string.msg_no_network), "", false);
		} else {
			switch (type) {
			case 0:
				mPostMessage = getString(R.string.share_facebook_msg);
				shareType = ShareFactory.ShareType.Facebook;
				break;
			case 1:
				mPostMessage = getString(R.string.share_twitter_msg);
				shareType = ShareFactory.ShareType.Twitter;
				break;
			case 2:
				mPostMessage = getString(R.string.share_mail_msg);
				shareType = ShareFactory.ShareType.Email;
				break;
			case 3:
				shareGooglePlus();
				return;
			default:
				break;
			}
			if(shareType ==  ShareFactory.ShareType.Facebook){
					mFBShare.post(POST_LINK, mPostMessage);
			}else{
				IShare share = ShareFactory.createShare(getActivity(), shareType);
				share.post(POST_LINK, mPostMessage);
			}
		}
	}

	/**
	 * getShareIntent is given the Google+ package name; a null result is reported with the
	 * no_google_plus toast instead of starting an activity.
	 */
	private void shareGooglePlus() {
		Intent data = ShareFactory.getShareIntent(
				getActivity(),
				"com.google.android.apps.plus",
				getString(R.string.share_app_email_subject),
				getString(R.string.share_google_plus_msg));
		if (data != null) {
			startActivity(data);
		} else {
			Toast.makeText(getActivity(), getString(R.string.no_google_plus),
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Last step of a cycle, started only when the fragment is attached and the network is
	 * available. It sets isUpdating while Transporter fetches the home data and clears it on
	 * completion; any exception is swallowed and leaves a null list.
	 */
	class DataLoadFromServerTask extends
			AsyncTask<Integer, Integer, List<Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Object> doInBackground(Integer... params) {
			List<Object> list = null;
			try {
				isUpdating = true;
				list = Transporter.getInstance().getHomeData();

			} catch (Exception e) {

			}

			return list;
		}

		@Override
		protected void onPostExecute(List<Object> result) {
			super.onPostExecute(result);
			isUpdating = false;

		}

	}

	/**
	 * Fills the tiles the database step left empty. The cached home_data file is preferred;
	 * without it, the bundled home/home_data.json asset is read.
	 */
	class DataLoadFromLocalTask extends
			AsyncTask<Integer, Integer, List<Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Object> doInBackground(Integer... params) {
			List<Object> list = null;
			try {
				String jsonHome = "";
				if (FileCache.checkFile(HOME_DATA))
					jsonHome = FileCache.readFileAsString(HOME_DATA);
				else {
					String url = "home/" + HOME_DATA + ".json";
					try {
						InputStream is = getActivity().getAssets().open(url);

						int size = is.available();

						byte[] buffer = new byte[size];

						is.read(buffer);

						is.close();

						jsonHome = new String(buffer);

					} catch (Exception ex) {
						WFLog.getInstance().logD(ex.getMessage() + "");
					}
				}
				// Only non-empty text is parsed by Transporter into a list read by position;
				// otherwise the list stays null and no field is replaced.
				if (jsonHome != null && jsonHome.length() > 0)
					list = Transporter.getInstance().parseHomeJson(jsonHome);

			} catch (Exception e) {

			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Object> result) {
			// List positions are fixed: 0 video, 1 photo, 2 player, 3 bio, 4 news. The size checks
			// guard shorter lists, so a three-item list fills only video, photo and player. An
			// item replaces a field only when that tile was not filled this cycle.
			super.onPostExecute(result);
			hideRefreshLoading();
			if (result != null) {
				if (result.size() > 0 && !videoIsUpdated) {
					mVideo = (MediaItem) result.get(0);
				}
				if (result.size() > 1 && !photoIsUpdated) {
					mPhoto = (CategoryItem) result.get(1);
				}
				if (result.size() > 2 && !playerIsUpdated) {
					mPlayer = (PlayerVO) result.get(2);
				}
				if (result.size() > 3 && !bioIsUpdated) {
					mBio = (Cast) result.get(3);
				}
				if(result.size() > 4 && !newsIsUpdated){
					mNews = (News) result.get(4);
				}
			}
			// Unfilled tiles are drawn from their fields, which may still hold an item from an
			// earlier cycle when the list lacks that position; a null field leaves the tile as it
			// is.
			if (!videoIsUpdated) {
				updateVideoCellUI(mVideo);
			}

			if (!playerIsUpdated) {
				updatePlayerCellUI(mPlayer);
				if(WKSessionStores.getIntance().getBoolean("first_load_server", true)){
					WKSessionStores.getIntance().saveBoolean("first_load_server", false);
				}
			}

			if (!photoIsUpdated) {
				updatePhotoCellUI(mPhoto);
			}
			if(!newsIsUpdated){
				updateNewsCellUI(mNews,false);
			}
			if (!bioIsUpdated) {
				updateBioCellUI(mBio);
			}
			// The flags are cleared after drawing; a server fetch then starts if the fragment is
			// attached and the network is available.
			resetAllUpdatedFlags();
			if (getActivity() != null && Utils.checkNetworkAvailable(getActivity())) {
				new DataLoadFromServerTask().execute();
			}
		}

	}

	/**
	 * First step of each cycle, run off the UI thread. News prefers the latest item held by
	 * NewsFragment, then a restored one, then a random row; player, video, album and cast are
	 * random rows. Each non-null result is stored with its flag set, and onPostExecute hands over
	 * to updateAllCellUI.
	 */
	class LoadHomeDataFromDatabaseTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			DBHelper dbHelper = DBHelper.getInstance();
			
			News objNews = null;
			if(NewsFragment.getInstance().getLastestNews() != null){
				objNews= NewsFragment.getInstance().getLastestNews();
			}else{
				objNews =  NewsFragment.restoreLastestNews();
				if(objNews == null){
					 objNews = dbHelper.getNewsTable().getRandomNews();
				}
			}
			
			if (objNews != null) {
				mNews = objNews;
				newsIsUpdated = true;
			}
			
			PlayerVO objPlayer = dbHelper.getPlayerTable().getRandomPlayer();
			if (objPlayer != null) {
				mPlayer = objPlayer;
				playerIsUpdated = true;
			}
			
			DBManager dbMediaHelper = null;
			// Uses the application context when the fragment is no longer attached, so the media
			// tables can still be queried.
			if(getActivity() == null){
				dbMediaHelper = DBManager.getInstance(WISeFansApp.getContext());
			}
				
			else
				dbMediaHelper = DBManager.getInstance(getActivity());
			com.dorvovio.wisefans.solarimpulse.media.MediaItem objVideo = dbMediaHelper
					.getMediaTable().fetchRandomRow(true);
			if (objVideo != null) {
				mVideo = objVideo;
				videoIsUpdated = true;
			}
			com.dorvovio.wisefans.solarimpulse.media.CategoryItem objPhoto = dbMediaHelper
					.getAlbumTable().fetchRandomRow();
			if (objPhoto != null) {
				mPhoto = objPhoto;
				photoIsUpdated = true;
			}
			Cast objBio = dbHelper.getCastTable().getRandomCast();
			if (objBio != null) {
				mBio = objBio;
				bioIsUpdated = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			updateAllCellUI();
		}

	}
	
}
