/*
 * Builds and runs the slide-out navigation menu for HomeActivity. onCreateView inflates a tablet
 * or phone layout and caches every row, label and marker view. onResume refreshes the labels and
 * the signed-in user header, and onClick repaints the highlight and then hands navigation to the
 * activity. All highlighting goes through changeSlideMenuGui, which clears every row before
 * activating one, while changeSlideMenuGuiUsingType and restoreOldMenu keep a one-step history in
 * mCurrentLayoutMenuId and mOldLayoutMenuId so the activity can move the highlight or roll it
 * back. Logout goes through a confirmation dialog that signs out via WFAccountProxy, refreshes the
 * header and leaves screens that need a login; because the view fields are set only in
 * onCreateView, the UI methods rely on it having run first.
 */
package com.dorvovio.wisefans.solarimpulse.view.slidemenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.config.ALog;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.vo.WFUser;
import com.dorvovio.wisefans.solarimpulse.util.ImageUtils;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.view.WFCustomDialog;

/**
 * Side menu of HomeActivity. Each row click is forwarded to HomeActivity.onItemMenuClickListener
 * as a HomeActivity TYPE_ constant, and the active row is marked by showing its image view and
 * tinting its label. The types in onClick and changeSlideMenuGuiUsingType must stay in step, or
 * highlighting and navigation drift apart.
 */
public class SlidingMenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key under which mContent is written in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_CONTENT = "SlidingMenuFragment:Content";

    /**
     * Log tag taken from the class's simple name, used by the ALog.d calls that trace highlight
     * history changes.
     */
    private static final String TAG = SlidingMenuFragment.class.getSimpleName();

    /**
     * Clickable row containers, each registered with this fragment as its click listener in
     * onCreateView; their resource IDs are the values that onClick, changeSlideMenuGui and the two
     * history fields switch on.
     */
    private View layoutPlayer;

    private View layoutPhoto;

    private View layoutVideo;

    private View layoutStar;

    private View layoutClub;

    private View layoutMatches;

    private View layoutSearch;

    private View layoutMoreApp;

    private View layoutNews;

    private View layoutSetting;

    private View layoutElenco;

    private View layoutHome;

    private View layoutStore;

    private View layoutLiveTweets;

    private View layoutLive;

    private View layoutTellFriend;

    private View layoutTimeLine;

    private View layoutFansCheering; // fan cheering

    /**
     * Header block with name, email and avatar; onResume shows it only while WFAccountProxy
     * reports a current user and hides it with GONE otherwise.
     */
    private View layoutUserInfor; 
    
    /**
     * Logout row; onResume hides it when no user is signed in, and onClick opens the confirmation
     * flow only when a user exists.
     */
    private View layoutLogout;

    /**
     * Row labels; changeSlideMenuGui paints them with the normal or active color, and
     * updateTextMenu resets most of their texts from string resources.
     */
    private TextView tvPlayer;

    private TextView tvPhoto;

    private TextView tvVideo;

    private TextView tvStar;

    private TextView tvClub;

    private TextView tvMatches;

    private TextView tvSearch;

    private TextView tvMoreApp;

    private TextView tvNews;

    private TextView tvSetting;

    private TextView tvElenco;

    private TextView tvHome;

    private TextView tvStore;

    private TextView tvTweet;

    private TextView tvLive;

    private TextView tvTellFriend;

    private TextView tvTimeLine;

    private TextView tvFansCheering;

    private TextView tvLogout;

    /**
     * Header views filled by updateUserInfor from the current user or, with no user, reset to the
     * default avatar and the login prompt.
     */
    private TextView txtEmail;

    private TextView txtUserName;
    
    private ImageView imgAvatar; 

    /**
     * Per-row marker views; changeSlideMenuGui sets them INVISIBLE rather than GONE, so each keeps
     * its space and rows don't shift when the active marker appears.
     */
    private View imgPlayer;

    private View imgPhoto;

    private View imgVideo;

    private View imgStar;

    private View imgClub;

    private View imgMatches;

    private View imgSearch;

    private View imgMoreApp;

    private View imgNews;

    private View imgSetting;

    private View imgElenco;

    private View imgHome;

    private View imgStore;

    private View imgTimeLine;

    private View imgTweet;

    private View imgLive;

    private View imgTellFriend;

    private View imgFansCheering;

    /**
     * Image loader and its options are created on the first updateUserInfor call and reused on
     * every later call.
     */
    private ImageLoader imageLoader;

    private DisplayImageOptions displayImageOptions;

    /**
     * Row layout ID that was active before the latest changeSlideMenuGuiUsingType call;
     * restoreOldMenu returns to it, and 0 means no row.
     */
    private int mOldLayoutMenuId = 0;

    /**
     * Row layout ID last set by onCreateView, changeSlideMenuGuiUsingType or restoreOldMenu;
     * onClick repaints the highlight directly and leaves this field unchanged.
     */
    private int mCurrentLayoutMenuId = 0;

    /**
     * Value saved to and restored from instance state; it keeps "???" when nothing was saved.
     */
    private String mContent = "???";

    /**
     * Returns a fresh fragment with default state; nothing from the instance it is called on is
     * carried over.
     */
    public SlidingMenuFragment newInstance() {
        return new SlidingMenuFragment();
    }

   
    @Override
    public void onResume() {
        super.onResume();
        // Label texts are set from resources again on every resume, not just when the view is
        // created.
        updateTextMenu();
        // The user is read on every resume, so a sign-in or sign-out made on another screen shows
        // here the next time the fragment resumes.
        WFUser user  = WFAccountProxy.getInstance().getCurrentUser();
        if (null != user) {
            updateUserInfor(user);
            if (null != layoutLogout) {
                layoutLogout.setVisibility(View.VISIBLE);
                layoutUserInfor.setVisibility(View.VISIBLE);
            } 
            
        } else {
            // user = null
            if (null != layoutLogout) {
                layoutLogout.setVisibility(View.GONE);
                layoutUserInfor.setVisibility(View.GONE);
            }            
            // With no user, the avatar falls back to the bundled default and the name line becomes
            // the login prompt; the email text is left as it was.
            imgAvatar.setImageResource(R.drawable.ic_menu_user_default);
            setDefaultUserName(txtUserName);
        }
    }


    private void updateUserInfor(WFUser user) {
        // Username and email are shown exactly as stored on the user object, with no formatting or
        // null handling here.
        txtUserName.setText(user.username);
        txtEmail.setText(user.email);
        if(imageLoader == null){
            imageLoader = ImageLoader.getInstance();
            // The default avatar drawable is passed for both arguments, so the same image appears
            // in both of the states these options cover.
            displayImageOptions = ImageUtils.getDisplayImageOptions(R.drawable.ic_menu_user_default,
                    R.drawable.ic_menu_user_default);
        }
        // Universal Image Loader loads the avatar URL asynchronously into imgAvatar, so the image
        // may appear after onResume has returned.
        imageLoader.displayImage(user.avatar, imgAvatar, displayImageOptions);
    }


    /**
     * Sets each label's text from a string resource; note that the club row shows the menu_about
     * string.
     */
    private void updateTextMenu() {
        tvPlayer.setText(R.string.menu_player);
        tvPhoto.setText(R.string.menu_photo);
        tvVideo.setText(R.string.menu_video);
        tvStar.setText(R.string.menu_star);
        tvClub.setText(R.string.menu_about);
        tvMatches.setText(R.string.menu_matches);
        tvSearch.setText(R.string.menu_search);
        tvMoreApp.setText(R.string.menu_more_app);
        tvNews.setText(R.string.menu_news);
        tvSetting.setText(R.string.menu_setting);
        tvElenco.setText(R.string.menu_elenco);
        tvHome.setText(R.string.menu_home);
        tvStore.setText(R.string.menu_store);
        tvTweet.setText(R.string.menu_live_comments);
        tvLive.setText(R.string.menu_live);
        tvTimeLine.setText(R.string.menu_time_Line);
        tvFansCheering.setText(R.string.menu_fanscheering);
        tvLogout.setText(R.string.menu_button_logout);

    }

    private void setDefaultUserName(TextView txtUserName) {
        // Reads the string through the host activity, so the fragment must be attached when this
        // runs.
        txtUserName.setText(getActivity().getString(R.string.login));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view;
        // Tablets get fragment_menu and other devices get fragment_menu_360dp; both layouts must
        // define every ID looked up below, because the results are used without null checks.
        if (Utils.isTablet(getActivity())) {
            view = inflater.inflate(R.layout.fragment_menu, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_menu_360dp, container,
                    false);
        }

        txtEmail = (TextView) view.findViewById(R.id.txt_user_email_value);
        txtUserName = (TextView) view.findViewById(R.id.txt_username);
        imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
        layoutUserInfor = view.findViewById(R.id.ll_user_infor); // layout user
        
        layoutPlayer = view.findViewById(R.id.layout_player);
        layoutPhoto = view.findViewById(R.id.layout_photo);
        layoutVideo = view.findViewById(R.id.layout_video);
        layoutStar = view.findViewById(R.id.layout_star);
        layoutClub = view.findViewById(R.id.layout_club);
        layoutMatches = view.findViewById(R.id.layout_matches);
        layoutSearch = view.findViewById(R.id.layout_search);
        layoutMoreApp = view.findViewById(R.id.layout_more_app);
        layoutNews = view.findViewById(R.id.layout_news);
        layoutSetting = view.findViewById(R.id.layout_setting);
        layoutElenco = view.findViewById(R.id.layout_elenco);
        // The elenco row is hidden but still gets a click listener, and
        // TYPE_CAST_AND_TECHCOMMITTEE still maps to it in changeSlideMenuGuiUsingType.
        layoutElenco.setVisibility(View.GONE); // hide elenco
        layoutHome = view.findViewById(R.id.layout_home);
        layoutStore = view.findViewById(R.id.layout_store);
        layoutLiveTweets = view.findViewById(R.id.layout_tweet);
        layoutLive = view.findViewById(R.id.layout_live);
        layoutTellFriend = view.findViewById(R.id.layout_tell_friends);
        layoutTimeLine = view.findViewById(R.id.layout_timeline);
        layoutFansCheering = view.findViewById(R.id.layout_fanscheering);
        layoutLogout = view.findViewById(R.id.layout_logout);

        tvPlayer = (TextView) view.findViewById(R.id.menu_player);
        tvPhoto = (TextView) view.findViewById(R.id.menu_photo);
        tvVideo = (TextView) view.findViewById(R.id.menu_video);
        tvStar = (TextView) view.findViewById(R.id.menu_star);
        tvClub = (TextView) view.findViewById(R.id.menu_club);
        tvMatches = (TextView) view.findViewById(R.id.menu_matches);
        tvSearch = (TextView) view.findViewById(R.id.menu_search);
        tvMoreApp = (TextView) view.findViewById(R.id.menu_more_app);
        tvNews = (TextView) view.findViewById(R.id.menu_news);
        tvSetting = (TextView) view.findViewById(R.id.menu_setting);
        tvElenco = (TextView) view.findViewById(R.id.menu_elenco);
        tvHome = (TextView) view.findViewById(R.id.menu_home);
        tvStore = (TextView) view.findViewById(R.id.menu_store);
        tvTweet = (TextView) view.findViewById(R.id.menu_tweet);
        tvLive = (TextView) view.findViewById(R.id.menu_live);
        tvTellFriend = (TextView) view.findViewById(R.id.menu_tell_friends);
        tvTimeLine = (TextView) view.findViewById(R.id.menu_time_Line);
        tvFansCheering = (TextView) view.findViewById(R.id.menu_fanscheering);
        tvLogout = (TextView) view.findViewById(R.id.menu_button_logout);

        imgPlayer = view.findViewById(R.id.img_player);
        imgPhoto = view.findViewById(R.id.img_photo);
        imgVideo = view.findViewById(R.id.img_video);
        imgStar = view.findViewById(R.id.img_star);
        imgClub = view.findViewById(R.id.img_club);
        imgMatches = view.findViewById(R.id.img_matches);
        imgSearch = view.findViewById(R.id.img_search);
        imgMoreApp = view.findViewById(R.id.img_more_app);
        imgNews = view.findViewById(R.id.img_news);
        imgSetting = view.findViewById(R.id.img_setting);
        imgElenco = view.findViewById(R.id.img_elenco);
        imgHome = view.findViewById(R.id.img_home);
        imgStore = view.findViewById(R.id.img_store);
        imgTimeLine = view.findViewById(R.id.img_timeline);
        imgFansCheering = view.findViewById(R.id.img_fanscheering);
        imgTweet = view.findViewById(R.id.img_tweet);
        imgLive = view.findViewById(R.id.img_live);
        imgTellFriend = view.findViewById(R.id.img_tell_friends);

        // Every row except the user header sends its clicks to onClick, which tells the rows apart
        // by view ID.
        layoutPlayer.setOnClickListener(this);
        layoutStar.setOnClickListener(this);
        layoutClub.setOnClickListener(this);
        layoutMatches.setOnClickListener(this);
        layoutSearch.setOnClickListener(this);
        layoutElenco.setOnClickListener(this);
        layoutMoreApp.setOnClickListener(this);
        layoutSetting.setOnClickListener(this);
        layoutNews.setOnClickListener(this);
        layoutHome.setOnClickListener(this);
        layoutPhoto.setOnClickListener(this);
        layoutVideo.setOnClickListener(this);
        layoutStore.setOnClickListener(this);
        layoutLiveTweets.setOnClickListener(this);
        layoutLive.setOnClickListener(this);
        layoutTellFriend.setOnClickListener(this);
        layoutTimeLine.setOnClickListener(this);
        layoutFansCheering.setOnClickListener(this);
        layoutLogout.setOnClickListener(this);

        // Home is the starting selection; both history fields point at it, so a restoreOldMenu
        // before any type change keeps home highlighted.
        mCurrentLayoutMenuId = layoutHome.getId();
        mOldLayoutMenuId = mCurrentLayoutMenuId;
        // The first paint comes only after every view field is assigned, because
        // changeSlideMenuGui dereferences all markers and labels.
        changeSlideMenuGui(mCurrentLayoutMenuId);

        // More-app is hidden after the first paint but keeps its listener and its highlight case.
        layoutMoreApp.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation savedInstanceState is null, and the containsKey check also keeps the
        // "???" default when a saved bundle lacks this key.
        if ((savedInstanceState != null)
                && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }

    private void confirmLogOutAll() {
        // This listener is handed to the confirmation dialog, and its body runs only from that
        // dialog's button callback, never directly from the row click.
        WFCustomDialog.WFDialogListener confirmLogoutAllListener = new WFCustomDialog.WFDialogListener() {

            @Override
            public void onButtonClick() {
                // Signs out first, so the onResume call below sees the proxy's state after logout
                // and updates the header and logout row to match.
                logOutCertifyId();
                // The cast assumes the host activity is HomeActivity, as in onClick.
                HomeActivity homeActivity = (HomeActivity) getActivity();
                homeActivity.toggle(); // hide slide menu when logout                
                // onResume is called directly here, not by the framework, to rerun the header
                // refresh while the fragment stays on screen.
                onResume();
                // screens that need a logged-in user go back to home
                if (homeActivity.mCurrentTab == HomeActivity.TYPE_FANSCHEERING_ALL) {
                    homeActivity.onItemMenuClickListener(HomeActivity.TYPE_HOME,true);
                } else if (homeActivity.mCurrentTab == HomeActivity.TYPE_FANSCHEERING_JUSTME){
                    homeActivity.onItemMenuClickListener(HomeActivity.TYPE_HOME,true);
                }else if (homeActivity.mCurrentTab == HomeActivity.TYPE_FANSCHEERING) {
                    homeActivity.onItemMenuClickListener(HomeActivity.TYPE_HOME,true);
                } else if (homeActivity.mCurrentTab == HomeActivity.TYPE_VOTES) {
                    homeActivity.onItemMenuClickListener(HomeActivity.TYPE_HOME,true);
                }
            }
        };
        // Only shows the dialog; signing out happens later in the listener.
        prepConfirmLogoutDialog(confirmLogoutAllListener);
    }

    private void prepConfirmLogoutDialog(WFCustomDialog.WFDialogListener confirmLogoutListener) {
        // Message comes from confirm_log_out and the title from app_name; the logout listener goes
        // in as the fifth argument.
        WFCustomDialog.showConfirmDialog(
                getActivity(),
                getString(R.string.confirm_log_out),
                getString(R.string.app_name),
                false,
                confirmLogoutListener,null);
    }

    private void logOutCertifyId() {
        try {
            // Any exception from the proxy's logout is caught and discarded, so the dialog
            // callback still goes on to close the menu and refresh the header.
            WFAccountProxy.getInstance().logout();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // The cast requires a HomeActivity host; a null activity, as after detach, makes the click
        // do nothing at all.
        HomeActivity homeActivity = (HomeActivity) getActivity();
        if (null != homeActivity) {
            // Highlight is repainted from the clicked view's ID before navigation; a row with no
            // highlight case, such as logout, leaves every row in the normal color.
            changeSlideMenuGui(v.getId());
            switch (v.getId()) {
                case R.id.layout_player:
                    homeActivity.onItemMenuClickListener(HomeActivity.TYPE_PLAYER,
                            true);
                    break;
                case R.id.layout_club:
                    homeActivity.onItemMenuClickListener(HomeActivity.TYPE_CLUB,
                            true);
                    break;
                case R.id.layout_star:
                    homeActivity.onItemMenuClickListener(HomeActivity.TYPE_STAR,
                            true);
                    break;
                case R.id.layout_elenco:
                    homeActivity.onItemMenuClickListener(HomeActivity.TYPE_CAST_AND_TECHCOMMITTEE,
                            true);
                    break;
                case R.id.layout_matches:
                    homeActivity.onItemMenuClickListener(
                            HomeActivity.TYPE_MATCHES, true);
                    break;
                case R.id.layout_search:
                    homeActivity.onItemMenuClickListener(
                            HomeActivity.TYPE_SEARCH, true);
                    break;
                case R.id.layout_setting:
                    homeActivity.onItemMenuClickListener(
                            HomeActivity.TYPE_SETTING, true);
                    break;
                case R.id.layout_news:
                    homeActivity.onItemMenuClickListener(HomeActivity.TYPE_NEWS,
                            true);
                    break;
                case R.id.layout_home:
                    homeActivity.onItemMenuClickListener(HomeActivity.TYPE_HOME,
                            true);
                    break;
                case R.id.layout_photo:
                    homeActivity.onItemMenuClickListener(HomeActivity.TYPE_PHOTO, true);
                    break;
                case R.id.layout_video:
                    homeActivity.onItemMenuClickListener(HomeActivity.TYPE_VIDEO, true);
                    break;
                case R.id.layout_more_app:
                    homeActivity.onItemMenuClickListener(HomeActivity.TYPE_MORE_APP, true);
                    break;
                case R.id.layout_store:
                    homeActivity.onItemMenuClickListener(HomeActivity.TYPE_STORE, true);
                    break;
                case R.id.layout_tweet:
                    homeActivity.onItemMenuClickListener(HomeActivity.TYPE_LIVE_COMMENTS, true);
                    break;
                case R.id.layout_live:
                    homeActivity.onItemMenuClickListener(HomeActivity.TYPE_LIVE_SOLAR, true);
                    break;
                case R.id.layout_tell_friends:
                    homeActivity.onItemMenuClickListener(HomeActivity.TYPE_TELL_FRIEND, true);
                    break;
                case R.id.layout_timeline:
                    homeActivity.onItemMenuClickListener(HomeActivity.TYPE_TIME_LINE, true);
                    break;
                case R.id.layout_fanscheering:
                    homeActivity.onItemMenuClickListener(HomeActivity.TYPE_FANSCHEERING, true);
                    break;
                case R.id.layout_logout:
                    // The logout row acts only when a user is signed in; otherwise the click has
                    // already cleared the highlight and does nothing more.
                    if (null != WFAccountProxy.getInstance().getCurrentUser()) {
                        confirmLogOutAll();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Highlights the menu entry that belongs to the given home menu type.
     *
     * @param homeMenuType home menu type as passed to onItemMenuClickListener
     */
    public void changeSlideMenuGuiUsingType(int homeMenuType) {
        // Inverse of the mapping in onClick. Any type not listed maps to 0, which leaves no row
        // highlighted. For example, TYPE_FANSCHEERING_ALL has no row.
        final int viewId;
        switch (homeMenuType) {
            case HomeActivity.TYPE_PLAYER:
                viewId = R.id.layout_player;
                break;
            case HomeActivity.TYPE_CLUB:
                viewId = R.id.layout_club;
                break;
            case HomeActivity.TYPE_STAR:
                viewId = R.id.layout_star;
                break;
            case HomeActivity.TYPE_CAST_AND_TECHCOMMITTEE:
                viewId = R.id.layout_elenco;
                break;
            case HomeActivity.TYPE_MATCHES:
                viewId = R.id.layout_matches;
                break;
            case HomeActivity.TYPE_SEARCH:
                viewId = R.id.layout_search;
                break;
            case HomeActivity.TYPE_SETTING:
                viewId = R.id.layout_setting;
                break;
            case HomeActivity.TYPE_NEWS:
                viewId = R.id.layout_news;
                break;
            case HomeActivity.TYPE_HOME:
                viewId = R.id.layout_home;
                break;
            case HomeActivity.TYPE_PHOTO:
                viewId = R.id.layout_photo;
                break;
            case HomeActivity.TYPE_VIDEO:
                viewId = R.id.layout_video;
                break;
            case HomeActivity.TYPE_MORE_APP:
                viewId = R.id.layout_more_app;
                break;
            case HomeActivity.TYPE_STORE:
                viewId = R.id.layout_store;
                break;
            case HomeActivity.TYPE_LIVE_COMMENTS:
                viewId = R.id.layout_tweet;
                break;
            case HomeActivity.TYPE_LIVE_SOLAR:
                viewId = R.id.layout_live;
                break;
            case HomeActivity.TYPE_TELL_FRIEND:
                viewId = R.id.layout_tell_friends;
                break;
            case HomeActivity.TYPE_TIME_LINE:
                viewId = R.id.layout_timeline;
                break;
            case HomeActivity.TYPE_FANSCHEERING:
                viewId = R.id.layout_fanscheering;
                break;
            default:
                viewId = 0;
                break;
        }
        // Shifts the history one step: with current layout_home and type TYPE_NEWS, old becomes
        // layout_home and current becomes layout_news.
        mOldLayoutMenuId = mCurrentLayoutMenuId;
        mCurrentLayoutMenuId = viewId;
        ALog.d(TAG,"changeSlideMenuGui, mCurentLayoutMenuId="+mCurrentLayoutMenuId+", mOldLayoutMenuId="+ mOldLayoutMenuId);
        changeSlideMenuGui(viewId);
    }

    /**
     * Clears every tracked row to the normal color with a hidden marker, then activates the row
     * whose layout ID equals viewId; 0 or an unmatched ID leaves all rows normal, and the history
     * fields are not touched here.
     */
    public void changeSlideMenuGui(int viewId) {
        // The support Fragment's getResources throws IllegalStateException when the fragment is
        // not attached, so calls made while detached are skipped with no repaint.
        if (getActivity() != null && this.isAdded()) {
            final int actionBarTextActive = this.getResources().getColor(R.color.active_slide_menu);
            final int actionBarTextNormal = this.getResources().getColor(R.color.normal_slide_menu);
            // The reset pass runs first, so after the switch at most one row shows its marker and
            // active color.
            imgPlayer.setVisibility(View.INVISIBLE);
            tvPlayer.setTextColor(actionBarTextNormal);
            imgPhoto.setVisibility(View.INVISIBLE);
            tvPhoto.setTextColor(actionBarTextNormal);
            imgVideo.setVisibility(View.INVISIBLE);
            tvVideo.setTextColor(actionBarTextNormal);
            imgStar.setVisibility(View.INVISIBLE);
            tvStar.setTextColor(actionBarTextNormal);
            imgClub.setVisibility(View.INVISIBLE);
            tvClub.setTextColor(actionBarTextNormal);
            imgMatches.setVisibility(View.INVISIBLE);
            tvMatches.setTextColor(actionBarTextNormal);
            imgSearch.setVisibility(View.INVISIBLE);
            tvSearch.setTextColor(actionBarTextNormal);
            imgMoreApp.setVisibility(View.INVISIBLE);
            tvMoreApp.setTextColor(actionBarTextNormal);
            imgNews.setVisibility(View.INVISIBLE);
            tvNews.setTextColor(actionBarTextNormal);
            imgSetting.setVisibility(View.INVISIBLE);
            tvSetting.setTextColor(actionBarTextNormal);
            imgElenco.setVisibility(View.INVISIBLE);
            tvElenco.setTextColor(actionBarTextNormal);
            imgHome.setVisibility(View.INVISIBLE);
            tvHome.setTextColor(actionBarTextNormal);
            imgStore.setVisibility(View.INVISIBLE);
            tvStore.setTextColor(actionBarTextNormal);
            imgTimeLine.setVisibility(View.INVISIBLE);
            tvTimeLine.setTextColor(actionBarTextNormal);
            imgFansCheering.setVisibility(View.INVISIBLE);
            tvFansCheering.setTextColor(actionBarTextNormal);
            imgTweet.setVisibility(View.INVISIBLE);
            tvTweet.setTextColor(actionBarTextNormal);
            imgLive.setVisibility(View.INVISIBLE);
            tvLive.setTextColor(actionBarTextNormal);
            imgTellFriend.setVisibility(View.INVISIBLE);
            tvTellFriend.setTextColor(actionBarTextNormal);
            // Cases are row layout IDs, not marker or label IDs, matching what onClick and
            // changeSlideMenuGuiUsingType pass in.
            switch (viewId) {
                case R.id.layout_player:
                    imgPlayer.setVisibility(View.VISIBLE);
                    tvPlayer.setTextColor(actionBarTextActive);
                    break;
                case R.id.layout_club:
                    imgClub.setVisibility(View.VISIBLE);
                    tvClub.setTextColor(actionBarTextActive);
                    break;
                case R.id.layout_star:
                    imgStar.setVisibility(View.VISIBLE);
                    tvStar.setTextColor(actionBarTextActive);
                    break;
                case R.id.layout_elenco:
                    imgElenco.setVisibility(View.VISIBLE);
                    tvElenco.setTextColor(actionBarTextActive);
                    break;
                case R.id.layout_matches:
                    imgMatches.setVisibility(View.VISIBLE);
                    tvMatches.setTextColor(actionBarTextActive);
                    break;
                case R.id.layout_search:
                    imgSearch.setVisibility(View.VISIBLE);
                    tvSearch.setTextColor(actionBarTextActive);
                    break;
                case R.id.layout_setting:
                    imgSetting.setVisibility(View.VISIBLE);
                    tvSetting.setTextColor(actionBarTextActive);
                    break;
                case R.id.layout_news:
                    imgNews.setVisibility(View.VISIBLE);
                    tvNews.setTextColor(actionBarTextActive);
                    break;
                case R.id.layout_home:
                    imgHome.setVisibility(View.VISIBLE);
                    tvHome.setTextColor(actionBarTextActive);
                    break;
                case R.id.layout_photo:
                    imgPhoto.setVisibility(View.VISIBLE);
                    tvPhoto.setTextColor(actionBarTextActive);
                    break;
                case R.id.layout_video:
                    imgVideo.setVisibility(View.VISIBLE);
                    tvVideo.setTextColor(actionBarTextActive);
                    break;
                case R.id.layout_more_app:
                    imgMoreApp.setVisibility(View.VISIBLE);
                    tvMoreApp.setTextColor(actionBarTextActive);
                    break;
                case R.id.layout_store:
                    imgStore.setVisibility(View.VISIBLE);
                    tvStore.setTextColor(actionBarTextActive);
                    break;
                case R.id.layout_tweet:
                    imgTweet.setVisibility(View.VISIBLE);
                    tvTweet.setTextColor(actionBarTextActive);
                    break;
                case R.id.layout_live:
                    imgLive.setVisibility(View.VISIBLE);
                    tvLive.setTextColor(actionBarTextActive);
                    break;
                case R.id.layout_tell_friends:
                    imgTellFriend.setVisibility(View.VISIBLE);
                    tvTellFriend.setTextColor(actionBarTextActive);
                    break;
                case R.id.layout_timeline:
                    imgTimeLine.setVisibility(View.VISIBLE);
                    tvTimeLine.setTextColor(actionBarTextActive);
                    break;
                case R.id.layout_fanscheering:
                    imgFansCheering.setVisibility(View.VISIBLE);
                    tvFansCheering.setTextColor(actionBarTextActive);
                    break;
                default:
                    break;
            }
        }        
    }

    /**
     * Reverts to mOldLayoutMenuId without changing it: after TYPE_NEWS was set from home, one call
     * repaints home and a second call still leaves home.
     */
    public void restoreOldMenu() {
        ALog.d(TAG,"restoreOldMenu, mCurentLayoutMenuId="+mCurrentLayoutMenuId+", mOldLayoutMenuId="+ mOldLayoutMenuId);
        mCurrentLayoutMenuId = mOldLayoutMenuId;
        changeSlideMenuGui(mOldLayoutMenuId);
    }
}
