/*
 * Hosts the app's main screen: a sliding-menu activity that shows one fragment at a time in
 * main_container and swaps it in response to menu clicks, header buttons, back presses,
 * push-notification intents and SCREEN_TYPE "jump" intents. mCurrentTab holds the active screen as
 * one of the TYPE_ constants and is compared before most swaps so the same screen is not opened
 * twice. The fan-cheering screen needs a login: SignUpActivity is started for a result,
 * onActivityResult turns a successful login into the showFanCheering flag, and onResume, which
 * runs after it, shows the cheering holder. The FacebookShare UI helper is fed each lifecycle
 * callback, and onDestroy tears down the account, session-store and database singletons.
 */
package com.dorvovio.wisefans.solarimpulse.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dorvovio.sharing.IShare;
import com.dorvovio.sharing.ShareFactory;
import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.club.AboutFragment;
import com.dorvovio.wisefans.solarimpulse.common.Constants;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.livecomment.LiveCommentFragment;
import com.dorvovio.wisefans.solarimpulse.livecomment.StatusContainer;
import com.dorvovio.wisefans.solarimpulse.livesolar.LiveSolarFragment;
import com.dorvovio.wisefans.solarimpulse.match.MatchFragmentHolder;
import com.dorvovio.wisefans.solarimpulse.media.MediaFragment;
import com.dorvovio.wisefans.solarimpulse.media.VideoFragment;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.vo.News;
import com.dorvovio.wisefans.solarimpulse.players.PlayersFragment;
import com.dorvovio.wisefans.solarimpulse.search.SearchFragment;
import com.dorvovio.wisefans.solarimpulse.sosie.view.WISeFansStarSosieTab;
import com.dorvovio.wisefans.solarimpulse.timeline.TimeLineFragment;
import com.dorvovio.wisefans.solarimpulse.util.NetworkUtil;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;
import com.dorvovio.wisefans.solarimpulse.view.WFCustomDialog;
import com.dorvovio.wisefans.solarimpulse.view.castandtechcommittee.CastFragment;
import com.dorvovio.wisefans.solarimpulse.view.fanscheering.AllFragment;
import com.dorvovio.wisefans.solarimpulse.view.fanscheering.FansCheeringFragmentHolder;
import com.dorvovio.wisefans.solarimpulse.view.fanscheering.JustMeFragment;
import com.dorvovio.wisefans.solarimpulse.view.gridmenu.LivelyGridMenuFragment;
import com.dorvovio.wisefans.solarimpulse.view.news.NewsDetailActivity;
import com.dorvovio.wisefans.solarimpulse.view.news.NewsFragment;
import com.dorvovio.wisefans.solarimpulse.view.setting.MoreAppsFragment;
import com.dorvovio.wisefans.solarimpulse.view.setting.SettingFragment;
import com.dorvovio.wisefans.solarimpulse.view.slidemenu.ActivityBaseClone;
import com.dorvovio.wisefans.solarimpulse.view.store.MainStoreFragment;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Extends the sliding-menu base class, from which getSlidingMenu, toggle, mSlidingMenuFragment,
 * store and logEventFlurryAgent used below are inherited.
 */
public class HomeActivity extends ActivityBaseClone {
	private TextView mTitle;
	private Spinner mTitleSpinner;
	private MediaFragment mediaFragment;
	private VideoFragment videoFragment;
	private PlayersFragment playerFragement;
	private Fragment mClubFragment;
	private TimeLineFragment mTimeLineFragment;
	private MatchFragmentHolder mMatchFragmentHolder;
	private LiveCommentFragment liveCommentFragment;
	/**
	 * Holds one of the TYPE_ constants; written by updateHeaderBar, the media and player listeners
	 * and the live tabs, and saved under "currenttab". It starts at 0, the value of TYPE_PLAYER,
	 * until one of those writes it.
	 */
	public int mCurrentTab;
	private LivelyGridMenuFragment homeFragment;
	private TextView mChildTitleView;
	public View mImgSwichMedia, mImgSwichPlayer;
	public ImageView imvSwitchPlayer;
	private ViewGroup layoutSearchOption;
	private SearchFragment searchFragment;
	private ProgressBar mLoading, prolivelyrefresh;
	private View mMainTitleLayout;
	private View layoutControlsRight;
	private View layoutControlsRightMore;
	private TextView txtHomeTitle;
	/**
	 * Created in onCreate; its UI helper receives onCreate, onResume, onPause,
	 * onSaveInstanceState, onActivityResult and onDestroy from this activity, and it posts the
	 * Facebook share in onTellFriendClickListener.
	 */
	private FacebookShare mFBShare = null;
	/**
	 * Text chosen per share channel in onTellFriendClickListener just before posting.
	 */
	private String mPostMessage = "";
	private final String POST_LINK = "";
	/**
	 * Set together with mPostMessage and read right after to pick Facebook or a factory-built
	 * share; it keeps its last value between calls.
	 */
	private ShareFactory.ShareType shareType = null;

	public static final String SCREEN_TYPE = "SCREEN_TYPE";

	/**
	 * Flag kept for callers of the accessors below; onCreate resets it to false after its intent
	 * handling.
	 */
	private boolean mLoadedNewsData = false;
	public boolean isLoadedNewsData() {
		return mLoadedNewsData;
	}

	public void setLoadedNewsData(boolean mLoadedNewsData) {
		this.mLoadedNewsData = mLoadedNewsData;
	}

	public ProgressBar getLoading() {
		return mLoading;
	}

	public TextView getChildTitleView() {
		return mChildTitleView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Init facebook share
		mFBShare = new FacebookShare(this);
		// The helper gets the same saved bundle as the activity so it can restore its own state
		// after recreation.
		mFBShare.getUiHelper().onCreate(savedInstanceState);

		// Set Content View
		if (Utils.isTablet(this)) {
			setContentView(R.layout.activity_home);
			mImgSwichPlayer = findViewById(R.id.social_control);
		} else {
			setContentView(R.layout.activity_home_360dp);
		}

		// Resets the "locate" session value to 0 on every creation, including recreation after a
		// configuration change.
		WKSessionStores.getIntance().saveInt("locate", 0);
		// Get Main Title
		mTitle = (TextView) findViewById(R.id.txt_main_title);

		// Get Tab Title
		mTitleSpinner = (Spinner) findViewById(R.id.mainSpinner);
		mMainTitleLayout = findViewById(R.id.mainTitleLayout);

		mChildTitleView = (TextView) findViewById(R.id.childTitleView);
		mChildTitleView.setSelected(true); // For text scrolling
		mImgSwichPlayer = findViewById(R.id.social_control);
		mImgSwichMedia = findViewById(R.id.media_control);
		imvSwitchPlayer = (ImageView) findViewById(R.id.imv_switch_player);
		mLoading = (ProgressBar) findViewById(R.id.pro_loading);
		prolivelyrefresh = (ProgressBar) findViewById(R.id.pro_lively_refresh);
		layoutControlsRight = findViewById(R.id.layout_controls_right);
		layoutControlsRightMore = findViewById(R.id.layout_controls_right_more);
		// Same view id as mTitle, so both fields reach one TextView: updateHeaderBar writes
		// through this one, push handling through mTitle.
		txtHomeTitle = (TextView) findViewById(R.id.txt_main_title);
		layoutSearchOption = (ViewGroup) findViewById(R.id.search_option_layout);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		// Default Fragment
		if (fm.findFragmentById(R.id.main_container) == null) {
			if (homeFragment == null) {
				homeFragment = new LivelyGridMenuFragment();
			}

			if (mMainTitleLayout != null) {
				// The home grid is shown without the title bar; onItemMenuClickListener makes it
				// visible again for every other screen.
				mMainTitleLayout.setVisibility(View.GONE);
			}
			// Added without addToBackStack, so the home grid is the root that back navigation
			// returns to.
			fragmentTransaction
					.add(R.id.main_container, homeFragment).commit();
		}

		SlidingMenu sm = getSlidingMenu();
		sm.setSlidingEnabled(true);
		setSlidingActionBarEnabled(true);
		// A scale of 0 keeps the menu behind the content still while the content slides.
		sm.setBehindScrollScale(0);

		RelativeLayout btnMenu = (RelativeLayout) findViewById(R.id.btn_slide_menu);
		
		// The header menu button opens or closes the sliding menu.
		btnMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggle();
			}
		});

		// Set New Intent New (Push Notification)
		handlePushNotification(getIntent());
		// Handle Jump Screen
		handleJumpScreen(getIntent());

		// Cleared after the push and jump handlers have run, so fragments they open start with the
		// flag false.
		mLoadedNewsData = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Facebook helper sees every result first, whatever the request code.
		mFBShare.getUiHelper().onActivityResult(requestCode, resultCode, data);
		// Only a successful result matters: a login started for cheering sets showFanCheering so
		// onResume, which follows this callback, shows the cheering holder; a login for voting
		// clears it. Other codes and failed results leave the flag alone.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case REQUEST_CODE_LOGIN_CHEERING:
				if (WFAccountProxy.getInstance().isLoggedIn()) {
					showFanCheering = true;
				}
				break;
			case REQUEST_CODE_LOGIN_VOTE:
				if (WFAccountProxy.getInstance().isLoggedIn()) {
					showFanCheering = false;
				}
				break;
			}
			break;
		}

		// Forward to current fragment
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				R.id.main_container);
		// Results are also passed on to whatever fragment is currently in main_container, after
		// the login handling above.
		fragment.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Called instead of recreation only for changes the activity declares it handles; the
		// change is passed only to the fragment in main_container.
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				R.id.main_container);
		fragment.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		mFBShare.getUiHelper().onPause();
		super.onPause();
	}

	public void updateHeaderBar(int type, String title, int rightRes) {
		// Stores the type first, so every branch below and later duplicate checks compare against
		// the new screen.
		mCurrentTab = type;

		// A null or empty title clears the text; otherwise it is upper-cased with the default
		// locale, e.g. "Photos" becomes "PHOTOS".
		if (title == null || title.length() == 0) {
			txtHomeTitle.setText("");
		} else {
			txtHomeTitle.setText(title.toUpperCase(Locale.getDefault()));
		}
		// Drops the listener left by the previous screen so a tap on the switch image cannot reach
		// the old handler.
		imvSwitchPlayer.setOnClickListener(null);
		mImgSwichMedia.setVisibility(View.GONE);
		mImgSwichPlayer.setVisibility(View.GONE);
		// Resource 0 clears the image; only TYPE_STAR with rightRes > 0 sets a new one below.
		imvSwitchPlayer.setImageResource(0);
		layoutControlsRight.setVisibility(View.GONE);
		layoutControlsRightMore.setVisibility(View.GONE);
		layoutSearchOption.setVisibility(View.GONE);
		mLoading.setVisibility(View.GONE);
		prolivelyrefresh.setVisibility(View.GONE);

		// Every control has just been hidden, so each branch only turns on what its screen uses.
		// This group shows the right-hand controls.
		if (mCurrentTab == TYPE_HOME || mCurrentTab == TYPE_FANSCHEERING_ALL
				|| mCurrentTab == TYPE_FANSCHEERING_JUSTME
				|| mCurrentTab == TYPE_FANSCHEERING || mCurrentTab == TYPE_MATCHES
				|| mCurrentTab == TYPE_STORE || mCurrentTab == TYPE_LIVE_SOLAR
				|| mCurrentTab == TYPE_NEWS) {
			layoutControlsRight.setVisibility(View.VISIBLE);
			if (mCurrentTab == TYPE_HOME) {
				Button mBtnSetting = (Button) findViewById(R.id.btn_lively_setting);
				mBtnSetting.setVisibility(View.VISIBLE);
			}
		} else if (mCurrentTab == TYPE_SEARCH) {
			layoutSearchOption.setVisibility(View.GONE);
		} else if (mCurrentTab == TYPE_PHOTO || mCurrentTab == TYPE_VIDEO) {
			// For video the media switch stays visible; photo hides it again and shows the
			// right-hand controls instead.
			mImgSwichMedia.setVisibility(View.VISIBLE);
			if (mCurrentTab == TYPE_PHOTO) {
				mImgSwichMedia.setVisibility(View.GONE);
				layoutControlsRight.setVisibility(View.VISIBLE);
				Button mBtnSetting = (Button) findViewById(R.id.btn_lively_setting);
				mBtnSetting.setVisibility(View.GONE);
			}
		} else if (mCurrentTab == TYPE_PLAYER) {
			mImgSwichPlayer.setVisibility(View.VISIBLE);
			imvSwitchPlayer.setVisibility(View.VISIBLE);
		} else if (mCurrentTab == TYPE_STAR) {
			mImgSwichPlayer.setVisibility(View.VISIBLE);
			imvSwitchPlayer.setVisibility(View.VISIBLE); // always show
			// rightRes is read only here; callers passing -1 or 0 leave the image empty.
			if (rightRes > 0) {
				imvSwitchPlayer.setImageResource(rightRes);
			}
		} else if (mCurrentTab == TYPE_CAST_AND_TECHCOMMITTEE) {
			// Both the more-controls layout and its refresh button end hidden for this screen.
			layoutControlsRightMore.setVisibility(View.GONE);

			// Get Refresh Button
			RelativeLayout btRefresh = (RelativeLayout) layoutControlsRightMore
					.findViewById(R.id.btn_more_refresh);
			btRefresh.setVisibility(View.GONE);

		} else if (mCurrentTab == TYPE_CLUB) {
			layoutSearchOption.setVisibility(View.GONE);
			layoutControlsRight.setVisibility(View.VISIBLE);
			Button mBtnSetting = (Button) findViewById(R.id.btn_lively_setting);
			mBtnSetting.setVisibility(View.GONE);
		}
		// Runs for every type, so the setting button is left hidden whatever branch ran above.
		Button mBtnSetting = (Button) findViewById(R.id.btn_lively_setting);
		mBtnSetting.setVisibility(View.GONE);
	}

	/**
	 * Listener control with sliding menu clicked Using in 2 cases: - Select
	 * from menu slide - On click layout menu like video,photos,news etc..
	 * 
	 * @param type
	 */
	public void onItemMenuClickListener(int type, boolean isToggle) {
		// Remove backstack
		removeBackStack();

		// Toggle sliding menu
		if (isToggle) {
			// Closes the sliding menu when the call comes from a menu item; callers such as
			// onBackPressed pass false.
			toggle();
		}

		// If current tab not active do

		if (mCurrentTab == type) {
			// Same screen: nothing is replaced, though the back stack has already been cleared and
			// the menu toggled. mCurrentTab is set in this method only for photo (through
			// updateHeaderBar), live comments and live solar; other screens keep the old value
			// until updateHeaderBar is called for them.
			return;
		}
		// Start change view from menu slide

		FragmentManager fm = getSupportFragmentManager();
		// Each case adds its own replace; the cases that do not commit (tell-friend, unknown
		// types) simply drop this transaction.
		FragmentTransaction fragmentTransaction = fm.beginTransaction();

		// Change slide menu ui when using layout
		if (mSlidingMenuFragment != null) {
			// Keeps the menu's highlighted item in step with the screen being opened.
			mSlidingMenuFragment.changeSlideMenuGuiUsingType(type);
		}

		// Resets the title bar for the new screen; the home case hides it again below.
		mMainTitleLayout.setVisibility(View.VISIBLE);
		mChildTitleView.setText("");
		mChildTitleView.setVisibility(View.GONE);
		switch (type) {

		case TYPE_HOME:
			if (homeFragment == null) {
				homeFragment = new LivelyGridMenuFragment();
			}
			// Replaced without a back-stack entry, and committed allowing state loss so returning
			// home still works if the state has already been saved, where a plain commit would
			// throw.
			fragmentTransaction.replace(R.id.main_container, homeFragment);
			// Don't use addToBackStack for Home Fragment
			fragmentTransaction.commitAllowingStateLoss();
			if (mSlidingMenuFragment != null) {
				// Called directly so the menu fragment refreshes its own state when home is shown.
				mSlidingMenuFragment.onResume();
			}
			mMainTitleLayout.setVisibility(View.GONE);
			break;
		case TYPE_PLAYER:
			if (playerFragement == null) {
				playerFragement = new PlayersFragment();
			}
			fragmentTransaction.replace(R.id.main_container, playerFragement);
			fragmentTransaction.commit();
			break;

		case TYPE_PHOTO:

			// The 1 has no effect, because rightRes is read only for TYPE_STAR.
			updateHeaderBar(TYPE_PHOTO, getString(R.string.menu_photo), 1);
			if (mediaFragment == null) {
				mediaFragment = new MediaFragment();
			}
			fragmentTransaction.replace(R.id.main_container, mediaFragment);
			fragmentTransaction.commit();
			break;
		case TYPE_VIDEO:
			if (videoFragment == null) {
				videoFragment = new VideoFragment();
			}
			fragmentTransaction.replace(R.id.main_container, videoFragment);
			fragmentTransaction.commit();
			break;
		case TYPE_NEWS:
			// A new news fragment is created on each visit; the -1 argument is passed as-is.
			NewsFragment mNewsFragment = NewsFragment.newInstance(-1);
			fragmentTransaction.replace(R.id.main_container, mNewsFragment);
			fragmentTransaction.commit();
			break;
		case TYPE_CAST_AND_TECHCOMMITTEE:
			CastFragment castFragment = CastFragment.newInstance("player");
			fragmentTransaction.replace(R.id.main_container, castFragment);
			fragmentTransaction.commit();
			break;
		case TYPE_MATCHES:
			// A new holder each visit, stored in the field so match push notifications reuse it.
			mMatchFragmentHolder = new MatchFragmentHolder();
			fragmentTransaction.replace(R.id.main_container,
					mMatchFragmentHolder);
			fragmentTransaction.commit();
			break;

		case TYPE_CLUB: {
			if (mClubFragment == null) {
				mClubFragment = new AboutFragment();
			}
			fragmentTransaction.replace(R.id.main_container, mClubFragment);
			fragmentTransaction.commit();
			break;
		}
		case TYPE_SEARCH:
			// Check if search fragment is exist? use this fragment
			if (searchFragment == null) {
				searchFragment = new SearchFragment();
			}
			fragmentTransaction.replace(R.id.main_container, searchFragment);
			fragmentTransaction.commit();
			break;

		case TYPE_SETTING:
			SettingFragment settingFragment = new SettingFragment();
			fragmentTransaction.replace(R.id.main_container, settingFragment,
					"settingfragment");
			fragmentTransaction.commit();
			break;

		case TYPE_MORE_APP:
			MoreAppsFragment moreFragment = new MoreAppsFragment();
			fragmentTransaction.replace(R.id.main_container, moreFragment);
			fragmentTransaction.commit();
			break;

		case TYPE_FANSCHEERING:
			// Cleared first so a stale flag from an earlier login cannot open the cheering screen
			// a second time in onResume.
			showFanCheering = false;
			if (WFAccountProxy.getInstance().isLoggedIn()) {
				FansCheeringFragmentHolder mfansCheeringFragment = new FansCheeringFragmentHolder();
				fragmentTransaction.replace(R.id.main_container,
						mfansCheeringFragment);
				fragmentTransaction.commit();
			} else {
				// Marks the login as started from inside the app rather than at launch.
				WFAccountProxy.loggedFromStart = false;
				Intent i = new Intent(this, SignUpActivity.class);
				// The result returns to onActivityResult with REQUEST_CODE_LOGIN_CHEERING; on
				// success the cheering holder is shown from onResume.
				startActivityForResult(i, REQUEST_CODE_LOGIN_CHEERING);
			}
			break;

		case TYPE_FANSCHEERING_ALL:
			AllFragment allFragment = new AllFragment();
			fragmentTransaction.replace(R.id.main_container, allFragment);
			fragmentTransaction.commit();
			break;
		case TYPE_FANSCHEERING_JUSTME:
			// Repeats the back-stack clearing already done at the top of this method.
			removeBackStack();
			JustMeFragment justMeFragment = new JustMeFragment();
			fragmentTransaction.replace(R.id.main_container, justMeFragment);
			fragmentTransaction.commit();
			break;
		case TYPE_TELL_FRIEND:
			// Only shows the share chooser; the begun transaction is never committed, so the
			// container is unchanged.
			showPopupTellFriend();
			break;

		case TYPE_STAR:
			// Records in the inherited store that this screen has been opened.
			store.saveBoolean("sosie_first", true);
			WISeFansStarSosieTab sosieFragment = new WISeFansStarSosieTab();
			fragmentTransaction.replace(R.id.main_container, sosieFragment);
			fragmentTransaction.commit();
			break;

		case TYPE_STORE:
			MainStoreFragment storeFragment = new MainStoreFragment();
			fragmentTransaction.replace(R.id.main_container, storeFragment);
			fragmentTransaction.commit();
			break;

		case TYPE_TIME_LINE:
			if (mTimeLineFragment == null) {
				mTimeLineFragment = new TimeLineFragment();
			}
			fragmentTransaction.replace(R.id.main_container, mTimeLineFragment);
			fragmentTransaction.commit();
			break;
		case TYPE_LIVE_COMMENTS:
			// Set explicitly, although updateHeaderBar on the next line also writes it.
			mCurrentTab = TYPE_LIVE_COMMENTS;
			updateHeaderBar(TYPE_LIVE_COMMENTS,
					getString(R.string.menu_live_comments), -1);
			if (liveCommentFragment == null) {
				liveCommentFragment = new LiveCommentFragment();
			}
			fragmentTransaction.replace(R.id.main_container,
					liveCommentFragment);
			fragmentTransaction.commit();
			break;
		case TYPE_LIVE_SOLAR:
			mCurrentTab = TYPE_LIVE_SOLAR;
			updateHeaderBar(TYPE_LIVE_SOLAR, getString(R.string.menu_live), -1);
			LiveSolarFragment mLiveSolarFragment = new LiveSolarFragment();
			fragmentTransaction.replace(R.id.main_container, mLiveSolarFragment);
		
			fragmentTransaction.commit();
			break;
		// Types with no case here, such as TYPE_NRN_PROFILE and TYPE_VOTES, only get the title
		// reset above.
		default:
			break;
		}
	}

	/**
	 * @return the mMainTitleLayout
	 */
	public View getMainTitleLayout() {
		return mMainTitleLayout;
	}

	/**
	 * @return the mTitleSpinner
	 */
	public Spinner getTitleSpinner() {
		return mTitleSpinner;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Same two handlers as onCreate in the same order, so a notification delivered to a
		// running instance still switches screens; jump handling runs second, so if both extras
		// are present its replace is committed last.
		WFLog.getInstance().logD("onNewIntent");
		// Handle Push Notification
		handlePushNotification(intent);
		// Handle Jump Screen
		handleJumpScreen(intent);
		super.onNewIntent(intent);
	}

	/**
	 * Extract push_type and switch to the matching screen
	 * 
	 * @param intent
	 */
	private void handlePushNotification(Intent intent) {
		// Extract Push Notification data
		HashMap<String, String> pushInfo = extractPushInfo(intent);
		// A null map means the intent carried no usable push_type, and nothing below runs.
		WFLog.getInstance().logD("Homeactivity ", "handlePushNotification");
		// If push info contains something, process it
		if (pushInfo != null) {
			// Push screens are never the home grid, so the title bar is shown.
			mMainTitleLayout.setVisibility(View.VISIBLE);
			// Log Event Flurry
			Map<String, String> articleParams = new HashMap<String, String>();

			// Determine push type
			String pushtype = pushInfo.get("push_type");
			// pushtype cannot be null here because extractPushInfo returns null for a missing or
			// empty type. A type that matches none of the branches only logs an empty parameter
			// map.
			if (pushtype.equals("media") || pushtype.equals("album")) {

				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				String mediaType = pushInfo.get("push_media_type");
				// Without a media type nothing is opened, and the event is logged with no
				// parameters.
				if (mediaType != null) {
					// Compared ignoring case; any other non-null value, not only "video", is
					// routed to the video screen.
					if (mediaType.equalsIgnoreCase("photo")) {
						if (mediaFragment == null) {
							mediaFragment = new MediaFragment();
						}

						// Already on photos: the fragment opens the item itself. Otherwise the
						// info is stored first and used once the fragment is attached by the
						// replace.
						if (mCurrentTab == TYPE_PHOTO) {
							mediaFragment.openPushNotification(pushInfo);
						} else {
							mTitle.setText(getString(R.string.menu_photo));
							mediaFragment.prepareOpenPushNotification(pushInfo);
							fragmentTransaction
									.replace(R.id.main_container,
											mediaFragment);
							fragmentTransaction.commitAllowingStateLoss();
						}
						// Parameters for the "Notification Opened" analytics event; the id may be
						// null if the intent lacked push_media_id.
						articleParams.put("type", "photo");
						articleParams.put("id",
								pushInfo.get("push_media_id"));
					} else {
						if (videoFragment == null) {
							videoFragment = new VideoFragment();
						}

						if (mCurrentTab == TYPE_VIDEO) {
							videoFragment.openPushNotification(pushInfo);

						} else {
							mTitle.setText(getString(R.string.menu_video));
							videoFragment.prepareOpenPushNotification(pushInfo);
							fragmentTransaction
									.replace(R.id.main_container,
											videoFragment);
							fragmentTransaction.commitAllowingStateLoss();
						}

						articleParams.put("type", "video");
						articleParams.put("id",
								pushInfo.get("push_media_id"));

					}
				}

			} else if (pushtype.equals("player")) {
				// Open player details
				if (playerFragement == null) {
					// A fragment built here carries the player tab label; the menu path creates it
					// with the plain constructor.
					playerFragement = PlayersFragment
							.getInstance(getString(R.string.player_tab_label));
				}

				// mCurrentTab can still say player while another fragment fills the container, so
				// the else branch checks the container itself before reloading in place.
				if (mCurrentTab != TYPE_PLAYER) {
					// Open Player Tab
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fm
							.beginTransaction();
					playerFragement.setPushInfo(pushInfo);

					fragmentTransaction.replace(R.id.main_container,
							playerFragement);
					fragmentTransaction.commitAllowingStateLoss();
				} else {
					// If User still at player tab, reopen for receiving intent
					Fragment fragment = getSupportFragmentManager()
							.findFragmentById(R.id.main_container);
					if (fragment instanceof PlayersFragment) {
						playerFragement.setPushInfo(pushInfo);
						// Reloads the fragment already on screen with the new push info instead of
						// replacing it.
						playerFragement.initializeData();
					} else {
						// Open Player Tab
						FragmentManager fm = getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = fm
								.beginTransaction();
						playerFragement.setPushInfo(pushInfo);

						fragmentTransaction.replace(R.id.main_container,
								playerFragement);
						fragmentTransaction.commitAllowingStateLoss();
					}

				}
				articleParams.put("id", pushInfo.get("push_player_id"));
				articleParams.put("type", "player");

			} else if (pushtype.equals("match")) {
				
	
				// if slide menu is showing first 
				if (getSlidingMenu().isMenuShowing())
					toggle();
				// Open Match Tab
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				// Reuses the holder from the menu path, so a match screen already showing gets the
				// new push info.
				if (mMatchFragmentHolder == null)
					mMatchFragmentHolder = new MatchFragmentHolder();

				mMatchFragmentHolder.setPushInfo(pushInfo);
				if (mCurrentTab != TYPE_MATCHES) {
					fragmentTransaction.replace(R.id.main_container,
							mMatchFragmentHolder);
					fragmentTransaction.commitAllowingStateLoss();
				} else {
					// reload data
					WFLog.getInstance().logD("Homeactivity ",
							"handlePushNotification old match");
					// On the match screen the holder reloads from the server through its handler
					// instead of being replaced.
					mMatchFragmentHolder.getHandler().sendEmptyMessage(Constants.MSG_LOAD_SERVER);
				}
			} else if (pushtype.equals("new")) {
				// News pushes open a separate detail activity; message, title and link come from
				// the keys extractPushInfo fills for type "new".
				News news = new News();
				news.content = pushInfo.get("message");
				news.categoryName = pushInfo.get("title");
				news.newsDetailUrl = pushInfo.get("link");
				Bundle bundle = new Bundle();
				bundle.putSerializable("news_object_key", news);
				Intent newsDetailIntent = new Intent(this,
						NewsDetailActivity.class);
				newsDetailIntent.putExtras(bundle);
				startActivity(newsDetailIntent);

				articleParams.put("type", "news");
			}

			// Log Event Flurry
			logEventFlurryAgent("Notification Opened", articleParams);
		}
	}

	@Override
	public void onBackPressed() {
		// On home, back clears the two social counters and then lets the activity close normally.
		if (mCurrentTab == TYPE_HOME) {
			WKSessionStores.getIntance().delete("social_count");
			WKSessionStores.getIntance().delete("social_detail_count");

			super.onBackPressed();
		} else if (mCurrentTab == TYPE_PHOTO && mediaFragment != null) {
			// The photo screen handles back itself, which leaves it room to step back inside its
			// own views.
			mediaFragment.onBackPressed();
		} else if (mCurrentTab == TYPE_FANSCHEERING_ALL
				|| mCurrentTab == TYPE_FANSCHEERING_JUSTME
				|| mCurrentTab == TYPE_FANSCHEERING) {
			FragmentManager fm = getSupportFragmentManager();
			// Cheering screens first unwind their own back stack and go home only when it is
			// empty.
			if (fm.getBackStackEntryCount() != 0) {
				fm.popBackStack();
			} else {
				onItemMenuClickListener(TYPE_HOME, false);
			}
		} else {
			// Every other screen returns to the home grid rather than closing the activity.
			onItemMenuClickListener(TYPE_HOME, false);
		}
	}

	/**
	 * Extract PUSH_TYPE in intent. Return Hasmap of extracted data
	 * 
	 * @param intent
	 * @return Hasmap contain key:push_type,player_id,post_id,post_type,media_id
	 *         and media_type
	 */
	private HashMap<String, String> extractPushInfo(Intent intent) {
		// Returns null when push_type is missing or empty, and also on any exception, such as a
		// null intent.
		HashMap<String, String> pushInfo = new HashMap<String, String>();
		try {
			String pushType = intent.getStringExtra("push_type");
			if (pushType == null || pushType.equals("")) {
				pushInfo = null;
				return pushInfo;
			}
			// Each type copies its own extras; absent extras are stored as null values. For
			// example push_type "album" with only push_media_type "photo" gives {push_type=album,
			// push_album_id=null, push_media_id=null, push_media_type=photo}.
			pushInfo.put("push_type", pushType);
			if (pushType.equals("player")) {
				String playerId = intent
						.getStringExtra("push_player_id");
				String postId = intent.getStringExtra("push_post_id");
				String postType = intent
						.getStringExtra("push_post_type");
				String playername = intent.getStringExtra("title");
				String playermessage = intent.getStringExtra("message");
				pushInfo.put("push_player_id", playerId);
				pushInfo.put("push_post_id", postId);
				pushInfo.put("push_post_type", postType);
				// For players the notification title is kept as push_player_name, whereas type
				// "new" keeps it under "title".
				pushInfo.put("push_player_name", playername);
				pushInfo.put("push_player_message", playermessage);

			} else if (pushType.equals("media")
					|| pushType.equals("album")) {
				String albumid = intent.getStringExtra("push_album_id");
				String mediaId = intent.getStringExtra("push_media_id");
				String mediaType = intent.getStringExtra("push_media_type");
				pushInfo.put("push_album_id", albumid);
				pushInfo.put("push_media_id", mediaId);
				pushInfo.put("push_media_type", mediaType);
			} else if (pushType.equals("match")) {
				pushInfo.put("objectId", intent.getStringExtra("objectId"));
				pushInfo.put("tournamentId",
						intent.getStringExtra("tournamentId"));
				pushInfo.put("seasonId", intent.getStringExtra("seasonId"));
				pushInfo.put("message",
						intent.getStringExtra("message"));
			} else if (pushType.equals("new")) {
				pushInfo.put("categoryId",
						intent.getStringExtra("categoryId"));
				pushInfo.put("newsId", intent.getStringExtra("newsId"));
				pushInfo.put("title",
						intent.getStringExtra("title"));
				pushInfo.put("message",
						intent.getStringExtra("message"));
				pushInfo.put("link",
						intent.getStringExtra("link"));
			}

		} catch (Exception e) {
			pushInfo = null;
		}
		return pushInfo;
	}

	/**
	 * Handle jump screen. Check intent contains screen type. If intent
	 * contains, process and active correct tab.
	 * 
	 * @param intent
	 */
	private void handleJumpScreen(Intent intent) {
		// Get jump screen type
		int type = intent.getIntExtra(SCREEN_TYPE, -1);
		// A missing SCREEN_TYPE extra gives -1, which matches no case; only player, video, photo
		// and news are handled, and the header is not updated here.
		FragmentManager fm;
		FragmentTransaction fragmentTransaction;
		switch (type) {
		case TYPE_PLAYER:
			// Skipped when the screen is already current; committed allowing state loss because
			// this can run from onNewIntent.
			if (mCurrentTab != TYPE_PLAYER) {
				fm = getSupportFragmentManager();
				fragmentTransaction = fm.beginTransaction();
				if (playerFragement == null) {
					playerFragement = new PlayersFragment();
				}

				fragmentTransaction.replace(R.id.main_container,
						playerFragement);
				fragmentTransaction.commitAllowingStateLoss();
			}
			break;
		case TYPE_VIDEO:
			if (mCurrentTab != TYPE_VIDEO) {
				fm = getSupportFragmentManager();
				fragmentTransaction = fm.beginTransaction();
				if (videoFragment == null) {
					videoFragment = new VideoFragment();
				}

				fragmentTransaction
						.replace(R.id.main_container, videoFragment);
				fragmentTransaction.commitAllowingStateLoss();
			}
			break;
		case TYPE_PHOTO:
			if (mCurrentTab != TYPE_PHOTO) {
				fm = getSupportFragmentManager();
				fragmentTransaction = fm.beginTransaction();
				if (mediaFragment == null) {
					mediaFragment = new MediaFragment();
				}

				fragmentTransaction
						.replace(R.id.main_container, mediaFragment);
				fragmentTransaction.commitAllowingStateLoss();
			}
			break;

		case TYPE_NEWS:

			if (mCurrentTab != TYPE_NEWS) {
				fm = getSupportFragmentManager();
				fragmentTransaction = fm.beginTransaction();
				NewsFragment mNewsFragment = NewsFragment.newInstance(-1);
				fragmentTransaction.replace(R.id.main_container, mNewsFragment);
				fragmentTransaction.commitAllowingStateLoss();
			}
			break;

		default:
			break;
		}
	}

	public void removeBackStack() {
		FragmentManager fm = getSupportFragmentManager();
		// popBackStack is asynchronous, so the count does not shrink during the loop and exactly
		// one pop is queued per entry.
		for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
			fm.popBackStack();
		}
	}

	// Screen Type for jumping screen

	public static final int TYPE_PLAYER = 0;
	/**
	 * Values are compared against mCurrentTab and SCREEN_TYPE extras; TYPE_NRN_PROFILE and
	 * TYPE_VOTES have no case in onItemMenuClickListener or handleJumpScreen.
	 */
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_PHOTO = 2;
	public static final int TYPE_NEWS = 3;
	public static final int TYPE_CAST_AND_TECHCOMMITTEE = 4;
	public static final int TYPE_MATCHES = 5;
	public static final int TYPE_CLUB = 6;
	public static final int TYPE_SEARCH = 7;
	public static final int TYPE_SETTING = 8;
	public static final int TYPE_MORE_APP = 9;
	public static final int TYPE_NRN_PROFILE = 10;
	public static final int TYPE_STAR = 11;

	public static final int TYPE_HOME = 12;
	public static final int TYPE_STORE = 13;
	public static final int TYPE_FANSCHEERING_JUSTME = 14;
	public static final int TYPE_FANSCHEERING_ALL = 15;
	public static final int TYPE_TIME_LINE = 16;
	public static final int TYPE_VOTES = 17;
	public static final int TYPE_FANSCHEERING = 18;
	public static final int TYPE_LIVE_COMMENTS = 19;
	public static final int TYPE_LIVE_SOLAR = 20;
	public static final int TYPE_TELL_FRIEND = 21;

	/**
	 * Set by onActivityResult after a cheering login, consumed and cleared by onResume, and kept
	 * across recreation under "showFanCheering".
	 */
	private boolean showFanCheering = false;
	/**
	 * The vote code is 1001, one above the cheering code, so the two logins can be told apart in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_LOGIN_CHEERING = 1000;
	public static final int REQUEST_CODE_LOGIN_VOTE = REQUEST_CODE_LOGIN_CHEERING + 1;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Tab and flag are saved so a login result delivered after recreation still reaches
		// onResume.
		outState.putInt("currenttab", mCurrentTab);
		outState.putBoolean("showFanCheering", showFanCheering);
		mFBShare.getUiHelper().onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs before onResume, so the restored flag is in place when onResume checks it; a
		// missing key gives 0 and false.
		mCurrentTab = savedInstanceState.getInt("currenttab");
		showFanCheering = savedInstanceState.getBoolean("showFanCheering");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mFBShare.getUiHelper().onResume();
		// onResume follows onActivityResult, so a successful cheering login shows the holder here;
		// clearing the flag keeps it from showing again on later resumes.
		if (showFanCheering) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			FansCheeringFragmentHolder fansCheeringFragment = new FansCheeringFragmentHolder();
			fragmentTransaction.replace(R.id.main_container,
					fansCheeringFragment);
			fragmentTransaction.commit();
			showFanCheering = false;
		}

	}

	@Override
	protected void onDestroy() {
		// The Facebook helper is told first, then the shared singletons are destroyed for the
		// whole app.
		mFBShare.getUiHelper().onDestroy();
		super.onDestroy();
		if (WFAccountProxy.getInstance() != null) {
			WFAccountProxy.getInstance().destroy();
		}
		if (WKSessionStores.getIntance() != null) {
			WKSessionStores.getIntance().destroy();
		}
		if (DBHelper.getInstance() != null) {
			DBHelper.getInstance().destroy();
		}
		if (playerFragement != null) {
			playerFragement.destroy();
		}

		// Stream shutdown runs on a separate thread so it does not block the main thread while the
		// activity is destroyed.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				StatusContainer.getInstance().shutdownStreamAndRemoveStatuses();
			}
		});
		thread.start();

	}

	/**
	 * Shows just my cheering
	 */
	View.OnClickListener onBtnFansCheeringJustMeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Skipped when already showing; the back stack is cleared so back from this screen
			// goes straight to the cheering logic in onBackPressed.
			if (mCurrentTab != TYPE_FANSCHEERING_JUSTME) {
				removeBackStack();
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				JustMeFragment justMeFragment = new JustMeFragment();
				fragmentTransaction.replace(R.id.main_container, justMeFragment);
				fragmentTransaction.commit();
			}
		}
	};

	/**
	 * Shows all cheering
	 */
	View.OnClickListener onBtnFansCheeringAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCurrentTab != TYPE_FANSCHEERING_ALL) {
				removeBackStack();
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				AllFragment allFragment = new AllFragment();
				fragmentTransaction.replace(R.id.main_container, allFragment);
				fragmentTransaction.commit();
			}
		}
	};

	View.OnClickListener onBtnNewsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unlike the media and player listeners below, this one does not set mCurrentTab.
			if (mCurrentTab != TYPE_NEWS) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				NewsFragment mNewsFragment = NewsFragment.newInstance(-1);
				fragmentTransaction.replace(R.id.main_container, mNewsFragment);
				fragmentTransaction.commit();
			}
		}
	};

	View.OnClickListener onBtnMediaClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (mCurrentTab != TYPE_PHOTO) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				// The tab is set before the commit, so a second tap before the fragment appears is
				// ignored.
				mCurrentTab = TYPE_PHOTO;
				if (mediaFragment == null) {
					mediaFragment = new MediaFragment();
				}
				fragmentTransaction.replace(R.id.main_container, mediaFragment);
				fragmentTransaction.commit();
			}
		}
	};

	View.OnClickListener onBtnPlayerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mCurrentTab != TYPE_PLAYER) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				// Set before the commit so repeated taps do not replace the fragment again.
				mCurrentTab = TYPE_PLAYER;
				if (playerFragement == null) {
					playerFragement = new PlayersFragment();
				}
				fragmentTransaction.replace(R.id.main_container,
						playerFragement);
				fragmentTransaction.commit();
			}
		}
	};

	public final void showPopupTellFriend() {
		// Entry order must match onTellFriendClickListener: 0 Facebook, 1 Twitter, 2 Email, 3
		// Google Plus.
		CharSequence items[] = getResources().getStringArray(
				R.array.entries_sharing_preference);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.share_via))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Indexes 0 to 3 are passed on; any further entry only dismisses the
						// dialog.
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
						}
						dialog.dismiss();
					}
				});
		// The positive button carries the cancel label and only closes the dialog.
		builder.setPositiveButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();
					}
				});

		// Create dialog
		Dialog dialog = builder.create();
		// Runs on every dismissal, after a choice or a cancel, so the menu always gets its
		// previous state back.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				mSlidingMenuFragment.restoreOldMenu();
			}
		});
		dialog.show();

	}

	private void onTellFriendClickListener(int type) {
		// Without a network connection only an alert is shown and nothing is shared.
		if (!NetworkUtil.isConnected(this)) {
			WFCustomDialog.showAlertDialog(this,
					getString(R.string.msg_no_network), "", false);
		} else {
			switch (type) {
			case 0: // Facebook
				mPostMessage = getString(R.string.share_facebook_msg);
				shareType = ShareFactory.ShareType.Facebook;
				break;
			case 1: // Twitter
				mPostMessage = getString(R.string.share_twitter_msg);
				shareType = ShareFactory.ShareType.Twitter;
				break;

			case 2: // Email
				mPostMessage = getString(R.string.share_mail_msg);
				shareType = ShareFactory.ShareType.Email;
				break;
			case 3: // Google Plus
				// Google Plus goes through an intent aimed at its package; a null intent means the
				// app cannot be reached, and a toast is shown.
				Intent i = ShareFactory.getShareIntent(
						this,
						"com.google.android.apps.plus",
						getString(R.string.share_app_email_subject),
						getString(R.string.share_google_plus_msg));
				if (i != null)
					startActivity(i);
				else {
					Toast.makeText(this, getString(R.string.no_google_plus),
							Toast.LENGTH_SHORT).show();
				}
				// Returns so the common post step below does not run for Google Plus.
				return;
			}

			// Facebook posts through mFBShare, whose UI helper is tied to this activity's
			// lifecycle; Twitter and Email get a new share object from the factory.
			if (shareType == ShareFactory.ShareType.Facebook) {
				mFBShare.post("", mPostMessage);
			} else {
				IShare share = ShareFactory.createShare(this, shareType);
				share.post("", mPostMessage);
			}
		}
	}

	

}
