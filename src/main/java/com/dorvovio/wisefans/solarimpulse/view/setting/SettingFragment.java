/*
 * Runs the settings screen. onCreateView inflates the layout, shows the saved language, and wires
 * six rows to onClick, which either starts an activity or opens a dialog. The "tell a friend"
 * dialog turns a row index into a share channel and message, then posts through the Facebook
 * helper or through an IShare from ShareFactory. The language dialog saves the chosen index in
 * WKSessionStores, changes the app language and sends HomeActivity back to its home screen. The
 * Facebook helper is created in onCreateView and its UI helper receives the fragment's lifecycle
 * callbacks, so those callbacks rely on onCreateView having run.
 */
package com.dorvovio.wisefans.solarimpulse.view.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvovio.sharing.IShare;
import com.dorvovio.sharing.ShareFactory;
import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.AboutActivity;
import com.dorvovio.wisefans.solarimpulse.app.Help;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.app.MyAccountsSettingActivity;
import com.dorvovio.wisefans.solarimpulse.app.NotificationSettings;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;
import com.dorvovio.wisefans.solarimpulse.util.NetworkUtil;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.view.WFCustomDialog;

import java.util.HashMap;
import java.util.Map;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private TextView mTxtNetworkStatus;
    private FacebookShare mFBShare = null;
    /**
     * Session-store key for the chosen language index. onCreateView reads it with default 0, and
     * showPopupLanguage reads it with default -1 to detect that nothing has been saved yet.
     */
    public static final String LOCALE = "locate";
    /**
     * These values equal the row indexes of the share dialog, so the dialog's `which` is passed
     * straight through: 0 Facebook, 1 Twitter, 2 Email.
     */
    public static final int TYPE_FACEBOOK = 0;
    public static final int TYPE_TWITTER = 1;
    public static final int TYPE_EMAIL = 2;
    public static final int TYPE_GOOGLE_PLUS = 3;

    private final String EVENT_NAME = "Settings";

    /**
     * The message and share type are fields rather than locals, so their values last from one
     * share attempt to the next.
     */
    private String mPostMessage = "";
    private final String POST_LINK = "";

    private ShareFactory.ShareType shareType = null;

    private RelativeLayout layoutHelp;
    private RelativeLayout layoutAbout;
    private RelativeLayout layoutLanguage;
    private RelativeLayout layoutTellFriend;
    private RelativeLayout layoutMyAccount;
    private RelativeLayout layoutNotification;
    private TextView mLanguageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mFBShare is assigned in onCreateView, which the fragment lifecycle runs before onResume.
        mFBShare.getUiHelper().onResume();
        int txt_id;
        // The status label is recomputed on every resume, so returning from another screen shows
        // the connectivity at that moment.
        if (NetworkUtil.isConnected(getActivity())) {
            txt_id = R.string.connected;
        } else {
            txt_id = R.string.disconnected;
        }
        mTxtNetworkStatus.setText(txt_id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("type", EVENT_NAME);
        logEventFlurryAgent("Notification Opened", articleParams);

        mTxtNetworkStatus = (TextView) rootView.findViewById(R.id.txt_network_status);
        layoutHelp = (RelativeLayout) rootView.findViewById(R.id.layout_help);
        layoutAbout = (RelativeLayout) rootView.findViewById(R.id.layout_about);
        layoutTellFriend = (RelativeLayout) rootView.findViewById(R.id.layout_tell_friend);
        layoutMyAccount = (RelativeLayout) rootView.findViewById(R.id.layout_my_account);
        layoutNotification = (RelativeLayout) rootView.findViewById(R.id.layout_notification);
        layoutLanguage = (RelativeLayout) rootView.findViewById(R.id.layout_language);
        mLanguageView = (TextView) rootView.findViewById(R.id.languageView);

        // When nothing is stored, index 0 is shown here, whereas showPopupLanguage falls back to
        // Utils.getLanguageDefault() instead.
        int item = WKSessionStores.getIntance().getInt(LOCALE, 0);
        String lang = Utils.getDisplayLanguage(item);
        mLanguageView.setText(lang);

        layoutHelp.setOnClickListener(this);
        layoutAbout.setOnClickListener(this);
        layoutNotification.setOnClickListener(this);
        layoutMyAccount.setOnClickListener(this);
        layoutTellFriend.setOnClickListener(this);
        layoutLanguage.setOnClickListener(this);

        // share initiate
        mFBShare = new FacebookShare(this);
        // The UI helper gets the saved state at view creation, which pairs with
        // onSaveInstanceState forwarding it out.
        mFBShare.getUiHelper().onCreate(savedInstanceState);
        return rootView;
    }

    /**
     * When offline, only an alert is shown; nothing is posted and the message and share type stay
     * as they were.
     */
    private void onTellFriendClickListener(int type) {
        if (!NetworkUtil.isConnected(getActivity())) {
            WFCustomDialog.showAlertDialog(getActivity(),
                    getActivity().getString(R.string.msg_no_network), "", false);
        } else {
            switch (type) {
            case TYPE_FACEBOOK:
                mPostMessage = getString(R.string.share_facebook_msg);
                shareType = ShareFactory.ShareType.Facebook;
                break;
            case TYPE_TWITTER:
                mPostMessage = getString(R.string.share_twitter_msg);
                shareType = ShareFactory.ShareType.Twitter;
                break;
            case TYPE_EMAIL:
                mPostMessage = getString(R.string.share_mail_msg);
                shareType = ShareFactory.ShareType.Email;
                break;
            // Leaves shareType and mPostMessage unchanged, so the previous channel and message (or
            // null on first use) flow into the post below.
            case TYPE_GOOGLE_PLUS:
                break;
            default:
                // Nothing to do
                break;
            }
            // Post data to social
            if (shareType == ShareFactory.ShareType.Facebook) {
                mFBShare.post(POST_LINK, mPostMessage);
            } else {
                IShare share = ShareFactory.createShare(getActivity(), shareType);
                share.post(POST_LINK, mPostMessage);
            }
        }
    }

    public final void showPopupTellFriend() {
        CharSequence[] items = getResources().getStringArray(R.array.entries_sharing_preference);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.share_via)).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                // Any row beyond index 2 is ignored and only closes the dialog.
                case TYPE_FACEBOOK:
                    onTellFriendClickListener(TYPE_FACEBOOK);
                    break;
                case TYPE_TWITTER:
                    onTellFriendClickListener(TYPE_TWITTER);
                    break;
                case TYPE_EMAIL:
                    onTellFriendClickListener(TYPE_EMAIL);
                    break;
                default:
                    break;
                }
                // Runs after every row, whether or not the row triggered a share.
                dialog.dismiss();
            }
        });

        // create and show the alert dialog
        builder.setPositiveButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result reaches the Facebook helper before the base fragment handles it.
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

    @Override
    public void onDestroy() {
        mFBShare.getUiHelper().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((HomeActivity) getActivity()).updateHeaderBar(8, getString(R.string.menu_setting), -1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After a rotation, a Facebook share dialog that is still visible is resized to the new
        // configuration; a hidden or missing dialog is left alone.
        final FacebookShare.ShareAppViaFBDialog dialog = mFBShare.getSharePhotoDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.setSizeDialog();
        }
        super.onConfigurationChanged(newConfig);
    }

    public final void showPopupLanguage() {
        // The -1 sentinel tells "never chosen" apart from index 0. For example, if no language has
        // been saved, getInt returns -1, so the default language's row is the one checked when the
        // dialog opens.
        int postion = WKSessionStores.getIntance().getInt(LOCALE, -1);
        if (postion == -1)
            postion = Utils.getLanguageDefault();
        CharSequence[] items = getResources().getStringArray(R.array.language);
        AlertDialog.Builder snoozeBuilder = new AlertDialog.Builder(getActivity());
        snoozeBuilder.setTitle(getString(R.string.st_select_language));
        // The clicked row index is both the value stored under LOCALE and the argument to
        // Utils.getLanguage and getDisplayLanguage, so the order of R.array.language defines what
        // a stored index means.
        snoozeBuilder.setSingleChoiceItems(items, postion, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                // Both stored counts are removed before the new language is saved.
                WKSessionStores.getIntance().delete("social_count");
                WKSessionStores.getIntance().delete("social_detail_count");

                WKSessionStores.getIntance().saveInt(LOCALE, item);
                String lang = Utils.getLanguage(item);
                mLanguageView.setText(Utils.getDisplayLanguage(item));
                // Once the language has changed, HomeActivity is asked to switch to its home item.
                Utils.changeLang(lang, getActivity(), true);
                ((HomeActivity) getActivity()).onItemMenuClickListener(HomeActivity.TYPE_HOME, false);
            }
        });

        // create and show the alert dialog
        snoozeBuilder.setPositiveButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = snoozeBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Help, About, My Account and Notifications each start their own activity; Tell a Friend
        // and Language open dialogs; other ids are ignored.
        switch (v.getId()) {
        case R.id.layout_help:
            Intent i = new Intent(getActivity(), Help.class);
            startActivity(i);
            break;
        case R.id.layout_about:
            i = new Intent(getActivity(), AboutActivity.class);
            startActivity(i);
            break;
        case R.id.layout_tell_friend:
            showPopupTellFriend();
            break;
        case R.id.layout_my_account:
            i = new Intent(getActivity(), MyAccountsSettingActivity.class);
            startActivity(i);
            break;
        case R.id.layout_notification:
            i = new Intent(getActivity(), NotificationSettings.class);
            startActivity(i);
            break;
        case R.id.layout_language:
            showPopupLanguage();
            break;

        default:
            break;
        }
    }
}
