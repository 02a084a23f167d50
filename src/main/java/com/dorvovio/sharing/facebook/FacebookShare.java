/*
 * Wraps the Facebook SDK session so the app can post text, links and photos, comment on and like
 * objects, and query friends and friend photos through the IShare contract. Each public action
 * first checks whether the active session holds publish_actions. If it does, the action runs at
 * once. If not, the action and its arguments are recorded in pendingAction, postParams and related
 * fields, and a login or permission request starts. Every session transition comes back through
 * changePermissionCallback into onSessionStateChange, which replays the recorded action through
 * handlePendingAction or drops it when login is cancelled or refused. Only one action can wait at
 * a time, so a newer request overwrites the stored one. Results reach callers through
 * Request.Callback listeners, and UI work is moved onto the parent activity's UI thread.
 */
package com.dorvovio.sharing.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.android.FacebookError;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.dorvovio.sharing.IShare;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.ActivityBase;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.config.ALog;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.task.AccountListener;
import com.dorvovio.wisefans.solarimpulse.model.vo.WFUser;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;
import com.dorvovio.wisefans.solarimpulse.sosie.model.FriendImageItem;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's UiLifecycleHelper relies on the host forwarding its lifecycle and activity-result
 * calls, and getUiHelper exposes the helper for that purpose. Instances hold per-request state in
 * fields, so one instance serves one waiting action at a time.
 */
public class FacebookShare implements IShare {

    /**
     * Used when a session is opened for read only; hasReadPermission accepts either entry.
     */
    public static final String[] FACEBOOK_READ_PERMISSIONS = new String[] { "public_profile", "email" };
    /**
     * hasPublishPermission checks only "publish_actions", so a session granted just the second
     * entry still counts as lacking publish rights.
     */
    public static final String[] FACEBOOK_PUBLISH_PERMISSIONS = new String[] { "publish_actions", "publish_stream" };

    /**
     * Names the action to replay once login or a permission grant finishes; NONE means nothing is
     * waiting. handlePendingAction reads the matching arguments from postParams and the fields
     * below.
     */
    private enum PendingAction {
        NONE, POST_PHOTO, POST_FEED, POST_COMMENT, POST_LIKE_POST, POST_UNLIKE_POST, POST_LIKE_COMMENT,
        POST_UNLIKE_COMMENT, SHARE_MEDIA_LINK, SHARE_APP,
        REQUEST_PUBLISH_PERMISSION, REQUEST_READ_PERMISSION, GET_USER_INFO
    }

    /**
     * Last session seen; wasLoggedIn, obtainAccessToken and onSessionStateChange each overwrite
     * it.
     */
    private Session fbSession;

    /**
     * Set by the public entry points just before they start login, then reset to NONE by
     * handlePendingAction, or by onSessionStateChange when login is cancelled or fails
     * authorization.
     */
    private PendingAction pendingAction = PendingAction.NONE;

    /**
     * Message text for the POST_FEED replay; the compose dialog's Post button also rewrites it
     * with the user's typed text.
     */
    private String mPostMessage;
    /**
     * Callback for the waiting action. showLoginDialog and showLoginDialogForFragment replace it
     * only when they are given a non-null listener. requestReadPermission and the photo dialog
     * constructor assign it directly. The comment and like replays cast it to
     * UserActionRequestListener, so those flows must leave a listener of that type here.
     */
    private Request.Callback requestListener;
    /**
     * Picture URL that the SHARE_MEDIA_LINK replay hands to the link-share dialog.
     */
    private String mPostMediaLink = "";
    /**
     * The one progress dialog this class owns; showProgressDialog replaces it and
     * closeProgressDialog dismisses it and sets it back to null.
     */
    private ProgressDialog loadingProgress = null;

    private String TAG = FacebookShare.class.getName();
    private Activity mParent;
    /**
     * Shared bundle holding the waiting action's arguments under fixed keys ("msg", "postId",
     * "commentText", "objectId", "fb_media_item_description", and the five SHARE_APP keys). Most
     * entry points clear it first, so only the latest action's values survive.
     */
    private Bundle postParams = new Bundle();
    /**
     * Bitmap kept for the POST_PHOTO replay.
     */
    private Bitmap photoToPost = null;

    /**
     * Controllers whose progress dialogs are closed before login starts and reopened when a
     * comment or like is replayed; each send method sets the one its replay reads.
     */
    private BaseFragment mFragmentController;
    private ActivityBase mActivityController;
    /**
     * Non-null only with the Fragment constructor. When the fragment is attached, the fragment
     * variants of the login helpers are used so the login result is delivered to the fragment.
     */
    private Fragment mFragment = null;
    /**
     * Only the Activity constructor sets these two strings. With the Fragment constructor they
     * stay null, and postToFB then substitutes app_name for a null appName.
     */
    private String FB_REGISTER_FULL_DESCRIPTION;
    private String FB_REGISTER_APP_NAME;
    /**
     * The single status callback passed to the UI helper and to the open and permission requests
     * built here, so those session transitions all funnel into onSessionStateChange.
     */
    private Session.StatusCallback changePermissionCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * The compose dialog shown most recently; the photo-post and friend-photo callbacks dismiss it
     * and set it back to null.
     */
    public ShareAppViaFBDialog sharePhotoDialog = null;

    private UiLifecycleHelper uiHelper;

    /**
     * Reads both description strings from resources up front and binds the lifecycle helper to
     * this activity.
     */
    public FacebookShare(Activity parent) {
        FB_REGISTER_FULL_DESCRIPTION = parent.getString(R.string.share_facebook_msg);
        FB_REGISTER_APP_NAME = parent.getString(R.string.fb_register_app_name);
        mParent = parent;
        uiHelper = new UiLifecycleHelper(mParent, changePermissionCallback);
    }

    /**
     * The fragment should already be attached, because mParent comes from getActivity() here and
     * is used for every later dialog, toast and string lookup.
     */
    public FacebookShare(Fragment parent) {
        mFragment = parent;
        mParent = mFragment.getActivity();
        uiHelper = new UiLifecycleHelper(mFragment.getActivity(), changePermissionCallback);
    }

    /**
     * Builds a brand-new session and makes it the active one, replacing any earlier active
     * session, then opens it with publish permissions. SUPPRESS_SSO makes the SDK use its own web
     * login dialog instead of an installed Facebook app.
     */
    public static void openActiveSessionForPublish(Activity activity, Session.StatusCallback callback,
            String[] permissions) {
        Session session = new Session.Builder(activity).build();
        Session.OpenRequest openReq = new Session.OpenRequest(activity);
        openReq.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
        // Set as active before opening, so later Session.getActiveSession() calls, including those
        // made from the state callback, see this session.
        Session.setActiveSession(session);
        openReq.setPermissions(Arrays.asList(permissions));
        openReq.setCallback(callback);
        session.openForPublish(openReq);
    }

    /**
     * Same as the activity version, but the OpenRequest is built from the fragment so the login
     * result returns through the fragment.
     */
    public static void openActiveSessionForPublishFragment(Fragment fragment, Session.StatusCallback callback,
            String[] permissions) {
        Session session = new Session.Builder(fragment.getActivity()).build();
        Session.OpenRequest openReq = new Session.OpenRequest(fragment);
        openReq.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
        Session.setActiveSession(session);
        openReq.setPermissions(Arrays.asList(permissions));
        openReq.setCallback(callback);
        session.openForPublish(openReq);
    }

    /**
     * Opens a fresh active session with read permissions only. Publish rights are requested later
     * through the NewPermissionsRequest branch of showLoginDialog, once onSessionStateChange sees
     * the session opened.
     */
    public static void openActiveSessionForRead(Activity activity, Session.StatusCallback callback) {
        Session session = new Session(activity);
        Session.OpenRequest openReq = new Session.OpenRequest(activity);
        openReq.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
        openReq.setPermissions(Arrays.asList(FACEBOOK_READ_PERMISSIONS));
        openReq.setCallback(callback);
        Session.setActiveSession(session);
        session.openForRead(openReq);
    }

    // Open active session for read, used for fragment
    public static void openActiveSessionForRead(Fragment fragment, Session.StatusCallback callback) {
        Session session = new Session.Builder(fragment.getActivity()).build();
        Session.OpenRequest openReq = new Session.OpenRequest(fragment);
        openReq.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
        openReq.setPermissions(Arrays.asList(FACEBOOK_READ_PERMISSIONS));
        openReq.setCallback(callback);
        Session.setActiveSession(session);
        session.openForRead(openReq);
    }

    /**
     * Chooses the next login step from the active session's state: open a cached token for
     * publish, open an unopened session for read, rebuild a closed session, or ask an open session
     * for extra publish permissions. It first posts message 1 to the shared ActivityBase handler.
     */
    @SuppressWarnings("incomplete-switch")
    private void showLoginDialog(final Request.Callback listener) {
        Message msgObj = ActivityBase.handler.obtainMessage();
        msgObj.what = 1;
        ActivityBase.handler.sendMessage(msgObj);
        Session session = Session.getActiveSession();
        // A null listener keeps whatever callback is already stored, so replays and callers that
        // pass null reuse the earlier listener.
        if (listener != null) {
            requestListener = listener;
        }
        if (session != null) {
            // A cached token exists but has not been opened yet, so the session is opened straight
            // for publish, allowing the installed app with a fallback to the web dialog.
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                WFLog.getInstance().logD(TAG, "CREATED_TOKEN_LOADED >> openForRead " + session);
                session.openForPublish(new Session.OpenRequest(mParent)
                        .setPermissions(Arrays.asList(FACEBOOK_PUBLISH_PERMISSIONS))
                        .setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK));
            } else {
                // For a created session with no cached token, read comes first. Traced for post():
                // pendingAction is POST_FEED, and openForRead leads to OPENED.
                // onSessionStateChange finds no publish permission and calls back here into the
                // requestNewPublishPermissions branch. The grant then arrives as
                // OPENED_TOKEN_UPDATED, which replays the post.
                if (!session.isClosed() && !session.isOpened()) {
                    WFLog.getInstance().logD(TAG, "!session.isClosed() && !session.isOpened() >> openForRead " + session);
                    Session.OpenRequest openRequest = new Session.OpenRequest(mParent)
                            .setPermissions(Arrays.asList(FACEBOOK_READ_PERMISSIONS)).setCallback(changePermissionCallback);
                    openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
                    session.openForRead(openRequest);
                } else if (session.isClosed()) {
                    WFLog.getInstance().logD(TAG, "session.isClose() >> openActiveSession " + session);
                    openActiveSessionForPublish(mParent, changePermissionCallback, FACEBOOK_PUBLISH_PERMISSIONS);
                } else {
                    WFLog.getInstance().logD(TAG, "session.isopen() >> requestNewPublishPermissions " + session);
                    Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mParent,
                            Arrays.asList(FACEBOOK_PUBLISH_PERMISSIONS));
                    newPermissionsRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
                    session.requestNewPublishPermissions(newPermissionsRequest);
                }
            }
        } else {
            // No active session at all: create one and open it for publish directly.
            WFLog.getInstance().logD(TAG, "showLoginDialog >> session null");
            openActiveSessionForPublish(mParent, changePermissionCallback, FACEBOOK_PUBLISH_PERMISSIONS);
        }

    }

    // Show login dialog for fragment
    private void showLoginDialogForFragment(final Request.Callback listener) {
        Message msgObj = ActivityBase.handler.obtainMessage();
        msgObj.what = 1;
        ActivityBase.handler.sendMessage(msgObj);
        Session session = Session.getActiveSession();
        if (listener != null) {
            requestListener = listener;
        }
        if (session != null) {
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                Session.OpenRequest openReq = new Session.OpenRequest(mFragment);
                openReq.setPermissions(Arrays.asList(FACEBOOK_PUBLISH_PERMISSIONS))
                        .setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
                session.openForPublish(openReq);
            } else {
                if (!session.isClosed() && !session.isOpened()) {
                    session.openForRead(new Session.OpenRequest(mFragment).setPermissions(
                            Arrays.asList(FACEBOOK_READ_PERMISSIONS)).setCallback(changePermissionCallback));
                } else if (session.isClosed()) {
                    openActiveSessionForPublishFragment(mFragment, changePermissionCallback, FACEBOOK_PUBLISH_PERMISSIONS);
                } else {
                    WFLog.getInstance().logD(TAG, "session.isopen() >> requestNewPublishPermissions " + session);
                    com.facebook.Session.NewPermissionsRequest newPermissionsRequest = new com.facebook.Session.NewPermissionsRequest(
                            mFragment, Arrays.asList(FACEBOOK_PUBLISH_PERMISSIONS));
                    session.requestNewPublishPermissions(newPermissionsRequest);
                }
            }
        } else {
            openActiveSessionForPublishFragment(mFragment, changePermissionCallback, FACEBOOK_PUBLISH_PERMISSIONS);
        }

    }

    /**
     * The order of checks matters. A cancelled or refused login is checked first, so the waiting
     * action is dropped and not replayed. OPENED_TOKEN_UPDATED means newly granted permissions, so
     * the action replays. A plain opened state replays read requests at once, while other actions
     * need publish_actions or go back through the login helpers for it.
     */
    @SuppressWarnings("incomplete-switch")
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        fbSession = session;
        // Runs on every transition, so WebServiceConfig always carries the token matching the
        // current session state.
        obtainAccessToken();
        // The exception check applies only while an action waits; with NONE pending, an exception
        // falls through to the state checks.
        if (pendingAction != PendingAction.NONE
                && (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException)) {
            pendingAction = PendingAction.NONE;
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
            handlePendingAction();
        } else if (session.isOpened()) {
            if (pendingAction == PendingAction.REQUEST_READ_PERMISSION) {
                handlePendingAction();
            } else if (pendingAction != PendingAction.NONE) {
                if (hasPublishPermission()) {
                    handlePendingAction();
                } else {
                    if (mFragment != null && mFragment.isAdded()) {
                        showLoginDialogForFragment(null);
                    } else {
                        showLoginDialog(null);
                    }
                }

            }
            // Runs for every opened state reaching this branch, even with nothing pending;
            // onGetUserInfo skips the network call once a username is stored.
            onGetUserInfo();
        }

    }

    private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        return session != null && session.isOpened() && session.getPermissions().contains("publish_actions");
    }

    /**
     * When permission is already held, the listener is called at once with a null Response, so
     * listeners must accept null.
     */
    public void requestPublishPermission(Request.Callback requestListener) {
        if (hasPublishPermission()) {
            requestListener.onCompleted(null);
        } else {
            pendingAction = PendingAction.REQUEST_PUBLISH_PERMISSION;
            if (mFragment != null && mFragment.isAdded()) {
                showLoginDialogForFragment(requestListener);
            } else {
                showLoginDialog(requestListener);
            }
        }
    }

    /**
     * Either read permission is enough, and the session must be open.
     */
    private boolean hasReadPermission() {
        Session session = Session.getActiveSession();
        return session != null
                && session.isOpened()
                && (session.getPermissions().contains("email") || session.getPermissions().contains("public_profile"));
    }

    /**
     * Publish permission also satisfies a read request. Otherwise it stores the listener itself
     * and always opens a new read session, replacing any active one. The REQUEST_READ_PERMISSION
     * replay happens on the first opened state.
     */
    public void requestReadPermission(Request.Callback requestListener) {
        if (hasReadPermission() || hasPublishPermission()) {
            requestListener.onCompleted(null);
        } else {
            pendingAction = PendingAction.REQUEST_READ_PERMISSION;
            this.requestListener = requestListener;
            // Unlike the other entry points, this picks the fragment path whenever mFragment is
            // set, whether or not the fragment is attached.
            if (mFragment != null) {
                openActiveSessionForRead(mFragment, changePermissionCallback);
            } else {
                openActiveSessionForRead(mParent, changePermissionCallback);
            }
        }

    }

    /**
     * Acts only when the stored username equals "N/A", ignoring case. It fetches /me, saves the
     * display name, falling back to the username when the name is empty. Then, if the app account
     * has a non-empty access token, it links the Facebook id, token and token expiry to the app
     * account.
     */
    private void onGetUserInfo() {
        String username = FacebookSessionStore.getUsername(mParent.getApplicationContext());
        if (username.equalsIgnoreCase("N/A")) {
            Request request = Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser grapUser, Response response) {
                    final GraphUser grapUserInternal = grapUser;
                    final Response responseInternal = response;
                    // The result is handled on the UI thread. If the request failed, grapUser is
                    // null and the toString call throws; the generic catch only logs, so nothing
                    // is saved or linked.
                    mParent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                WFLog.getInstance().logD(
                                        TAG,
                                        "GetUsernameRequestListenerResponse: " + responseInternal.toString()
                                                + " GraphUser " + grapUserInternal.toString());
                                String username = grapUserInternal.getName();
                                if (username == null || username.length() == 0) {
                                    username = grapUserInternal.getUsername();
                                }
                                FacebookSessionStore.saveUsername(mParent.getApplicationContext(), username);

                                // Save token id to server
                                String socialId = grapUserInternal.getId();
                                String fbToken = Session.getActiveSession().getAccessToken();
                                Date fbTokenExpireDate = Session.getActiveSession().getExpirationDate();
                                // Expiry is sent as epoch milliseconds.
                                long fbTokenExpireLong = fbTokenExpireDate.getTime();

                                // Linking happens only while an app account session token exists;
                                // otherwise only the username is saved locally.
                                if (!WFAccountProxy.getInstance().getWFAccessToken()
                                        .equals("")) {
                                    WFUser user = new WFUser();
                                    user.FBToken = fbToken;
                                    user.FBTokenExpireDate = fbTokenExpireLong;
                                    user.socialUserId = socialId;
                                    user.sessionToken = WFAccountProxy
                                            .getInstance().getWFAccessToken();
                                    user.userId = WFAccountProxy.getInstance()
                                            .getWFUserId();
                                    WFAccountProxy.getInstance().linkFB(user,
                                            new AccountListener() {
                                                
                                                @Override
                                                public void onSuccess() {
                                                    WFLog.getInstance().logD(TAG, "link FB account success");

                                                }
                                                
                                                @Override
                                                public void onFail(String msg) {
                                                    WFLog.getInstance().logD(TAG, "link FB account failure");
                                                    
                                                }
                                            });
                                }
                            } catch (FacebookError err) {
                                Log.w("GetUsernameRequestListener", "Facebook Error: " + err.getMessage());
                                err.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                                WFLog.getInstance().logE(TAG, e.toString());
                            }
                        }
                    });
                }
            });
            request.executeAsync();
        }
    }

    /**
     * Copies and resets pendingAction before dispatching, so an action replays at most once even
     * if the work it starts triggers another state change.
     */
    private void handlePendingAction() {
        PendingAction previouslyPendingAction = pendingAction;
        pendingAction = PendingAction.NONE;
        switch (previouslyPendingAction) {
            case POST_PHOTO:
                // Shows the photo compose dialog with the bitmap and text saved by
                // postPhotoToWall; requestListener is the upload callback that method built.
                sharePhotoDialog = new ShareAppViaFBDialog(mParent, photoToPost, postParams.getString("msg"), requestListener);
                sharePhotoDialog.show();
                break;
            case POST_FEED:
                // Feed replay shows the text-only dialog; the saved message becomes the
                // description and the text box starts empty.
                sharePhotoDialog = new ShareAppViaFBDialog(mParent, mPostMessage);
                sharePhotoDialog.show();
                break;
            case POST_COMMENT:
                // The ActivityBase overload of sendPostComment clears mFragmentController, so the
                // progress dialog shows on whichever controller queued the comment.
                String postId = postParams.getString("postId");
                if (mFragmentController != null) {
                    mFragmentController.showProgressDialog(mParent.getString(R.string.processing_data));
                } else {
                    mActivityController.showProgressDialog(mParent.getString(R.string.processing_data));
                }
                // requestListener must still be the UserActionRequestListener given to
                // sendPostComment, or this cast throws.
                executePostComment(postId, postParams.getString("commentText"), (UserActionRequestListener) requestListener);
                break;

            case POST_LIKE_POST:
                String likePostId = postParams.getString("objectId");
                // Post likes report progress on the activity controller set by sendLikePost.
                mActivityController.showProgressDialog(mParent.getString(R.string.processing_data));
                executeLikeUnlikePost(true, likePostId, (UserActionRequestListener) requestListener);
                break;

            case POST_UNLIKE_POST:
                String unlikePostId = postParams.getString("objectId");
                mActivityController.showProgressDialog(mParent.getString(R.string.processing_data));
                executeLikeUnlikePost(false, unlikePostId, (UserActionRequestListener) requestListener);
                break;

            case POST_LIKE_COMMENT:
                String likeCommentId = postParams.getString("objectId");
                // Comment likes report progress on the fragment controller set by sendLikeComment.
                mFragmentController.showProgressDialog(mParent.getString(R.string.processing_data));
                executeLikeUnlikeComment(true, likeCommentId, (UserActionRequestListener) requestListener);
                break;

            case POST_UNLIKE_COMMENT:
                String unlikeCommentId = postParams.getString("objectId");
                mFragmentController.showProgressDialog(mParent.getString(R.string.processing_data));
                executeLikeUnlikeComment(false, unlikeCommentId, (UserActionRequestListener) requestListener);
                break;
            case SHARE_MEDIA_LINK:
                // The description comes from postParams, saved there by shareItem.
                sharePhotoDialog = new ShareAppViaFBDialog(mParent, mPostMediaLink, "http://fanportal.example/sharing/", FB_REGISTER_APP_NAME, postParams.getString("fb_media_item_description"));
                sharePhotoDialog.show();
                break;
            case SHARE_APP:
                // Reads the five keys stored by shareAppToWall and posts to me/feed without
                // showing a dialog.
                postToFB(postParams.getString("postMessage"), postParams.getString("picturePath"),
                        postParams.getString("registerLink"), postParams.getString("appName"),
                        postParams.getString("description"), requestListener);
                break;
            // Permission-only requests just report completion with a null Response; getFriendList
            // relies on this to run its deferred query.
            case REQUEST_PUBLISH_PERMISSION:
                if (requestListener != null) {
                    requestListener.onCompleted(null);
                }
                break;
            case REQUEST_READ_PERMISSION:
                if (requestListener != null) {
                    requestListener.onCompleted(null);
                }
                break;
            case NONE:
            default:
                break;
        }
    }

    /**
     * Joins message and link with one space, message first: post("L", "Hi") posts "Hi L".
     */
    @Override
    public void post(String link, String msg) {
        post(msg + " " + link);
    }

    /**
     * linkThumbnail becomes the picture of a link share and msg becomes its description; the
     * message itself is typed by the user in the dialog.
     */
    @Override
    public void shareItem(String linkThumbnail, String msg) {
        postParams.clear();
        mPostMediaLink = linkThumbnail;
        String fb_media_item_description = msg;
        mPostMessage = "";
        if (hasPublishPermission()) {
            sharePhotoDialog = new ShareAppViaFBDialog(mParent, mPostMediaLink,
                    "http://fanportal.example/sharing/", FB_REGISTER_APP_NAME, fb_media_item_description);
            sharePhotoDialog.show();
        } else {
            // Only the description needs storing; mPostMediaLink already holds the picture for the
            // replay.
            postParams.putString("fb_media_item_description", fb_media_item_description);
            pendingAction = PendingAction.SHARE_MEDIA_LINK;
            if (mFragment != null && mFragment.isAdded()) {
                showLoginDialogForFragment(null);
            } else {
                showLoginDialog(null);
            }
        }
    }

    /**
     * Unlike the other entry points, this keeps postParams as it is; the replay needs only
     * mPostMessage.
     */
    public void post(String msg) {
        mPostMessage = msg;
        WFLog.getInstance().logD(TAG, "post >>> " + mPostMessage);
        if (hasPublishPermission()) {
            sharePhotoDialog = new ShareAppViaFBDialog(mParent, msg);
            sharePhotoDialog.show();
        } else {
            pendingAction = PendingAction.POST_FEED;
            if (mFragment != null && mFragment.isAdded()) {
                showLoginDialogForFragment(null);
            } else {
                showLoginDialog(null);
            }
        }

    }

    /**
     * The compose dialog's Post button also ends here, so a dialog post queues SHARE_APP and logs
     * in again if publish rights are missing by then.
     */
    public void shareAppToWall(String postMessage, String picturePath, String registerLink, String appName,
            String description, Request.Callback requestListener) {
        if (hasPublishPermission()) {
            postToFB(postMessage, picturePath, registerLink, appName, description, requestListener);
        } else {
            postParams.clear();
            postParams.putString("appName", appName);
            postParams.putString("postMessage", postMessage);
            postParams.putString("picturePath", picturePath);
            postParams.putString("registerLink", registerLink);
            postParams.putString("description", description);
            pendingAction = PendingAction.SHARE_APP;
            if (mFragment != null && mFragment.isAdded()) {
                showLoginDialogForFragment(requestListener);
            } else {
                showLoginDialog(requestListener);
            }
        }
    }

    /**
     * Posts a link share to me/feed with message, picture, link, name and description. A null
     * appName is replaced by the app_name resource; other null values are passed on as they are.
     */
    private void postToFB(String message, String picturePath, String link,
            String appName, String description,
            Request.Callback requestListener) {
        Bundle parameters = new Bundle();
        if (appName == null) {
            appName = mParent.getString(R.string.app_name);
        }

        parameters.putString("message", message);
        parameters.putString("picture", picturePath);
        parameters.putString("link", link);
        parameters.putString("name", appName);
        parameters.putString("description", description);

        // The request uses whatever session is active when this runs.
        Request postToWall = new Request(Session.getActiveSession(), "me/feed",
                parameters, HttpMethod.POST);

        postToWall.setCallback(requestListener);
        postToWall.executeAsync();
    }

    /**
     * Shared helper: POSTs parameters to a graph path relative to the API root and hands the raw
     * Response to the callback.
     */
    private void executePostToFB(String graphPath, Bundle parameters,
            Request.Callback requestListener) {
        Request postToWall = new Request(Session.getActiveSession(), graphPath,
                parameters, HttpMethod.POST);
        postToWall.setCallback(requestListener);
        postToWall.executeAsync();
    }

    /**
     * Same as executePostToFB, but with the DELETE method.
     */
    private void executeDeleteFromFB(String graphPath, Bundle parameters,
            Request.Callback requestListener) {
        Request postToWall = new Request(Session.getActiveSession(), graphPath,
                parameters, HttpMethod.DELETE);
        postToWall.setCallback(requestListener);
        postToWall.executeAsync();
    }

    /**
     * Same as executePostToFB, but with the GET method; used for paged friend lists.
     */
    private void executeGetFromFB(String graphPath, Bundle parameters,
            Request.Callback requestListener) {
        Request postToWall = new Request(Session.getActiveSession(), graphPath,
                parameters, HttpMethod.GET);
        postToWall.setCallback(requestListener);
        postToWall.executeAsync();
    }

    /**
     * The controller is stored before the permission check because the POST_COMMENT replay reopens
     * its progress dialog. Its progress dialog is closed here because the login UI takes over.
     */
    public void sendPostComment(String postId, BaseFragment ctrl,
            String commentText, UserActionRequestListener requestListener) {
        mFragmentController = ctrl;

        postParams.clear();
        if (hasPublishPermission()) {
            executePostComment(postId, commentText, requestListener);
        } else {
            pendingAction = PendingAction.POST_COMMENT;
            mFragmentController.closeProgressDialog();
            postParams.putString("postId", postId);
            postParams.putString("commentText", commentText);
            if (mFragment != null && mFragment.isAdded()) {
                showLoginDialogForFragment(requestListener);
            } else {
                showLoginDialog(requestListener);
            }

        }

    }

    /**
     * Works like the fragment overload but reports progress on an activity controller.
     */
    public void sendPostComment(String postId, ActivityBase ctrl,
            String commentText, UserActionRequestListener requestListener) {
        mActivityController = ctrl;
        mFragmentController = null;

        postParams.clear();
        if (hasPublishPermission()) {
            executePostComment(postId, commentText, requestListener);
        } else {
            pendingAction = PendingAction.POST_COMMENT;
            mActivityController.closeProgressDialog();
            postParams.putString("postId", postId);
            postParams.putString("commentText", commentText);
            if (mFragment != null && mFragment.isAdded()) {
                showLoginDialogForFragment(requestListener);
            } else {
                showLoginDialog(requestListener);
            }

        }

    }

    /**
     * liked == 0 means not yet liked, so a like is sent as POST; any other value sends DELETE. For
     * example, liked = 1 becomes executeLikeUnlikePost(false, ...), which issues DELETE
     * /{objectId}/likes.
     */
    public void sendLikePost(int liked, String objectId, ActivityBase ctrl, UserActionRequestListener requestListener) {
        mActivityController = ctrl;
        if (hasPublishPermission()) {
            if (liked == 0) {
                executeLikeUnlikePost(true, objectId, requestListener);
            } else {
                executeLikeUnlikePost(false, objectId, requestListener);
            }
        } else {
            mActivityController.closeProgressDialog();
            postParams.clear();
            if (liked == 0) {
                pendingAction = PendingAction.POST_LIKE_POST;
            } else {
                pendingAction = PendingAction.POST_UNLIKE_POST;
            }
            postParams.putString("objectId", objectId);
            if (mFragment != null && mFragment.isAdded()) {
                showLoginDialogForFragment(requestListener);
            } else {
                showLoginDialog(requestListener);
            }
        }
    }

    /**
     * isLiked describes the current state, so true unlikes (DELETE) and false likes (POST); the
     * deferred path records the same choice as a PendingAction.
     */
    public void sendLikeComment(boolean isLiked, String objectId, BaseFragment ctrl,
            UserActionRequestListener requestListener) {
        mFragmentController = ctrl;

        if (hasPublishPermission()) {
            if (isLiked) {
                executeLikeUnlikeComment(false, objectId, requestListener);
            } else {
                executeLikeUnlikeComment(true, objectId, requestListener);
            }
        } else {
            mFragmentController.closeProgressDialog();
            postParams.clear();
            if (isLiked) {
                pendingAction = PendingAction.POST_UNLIKE_COMMENT;
            } else {
                pendingAction = PendingAction.POST_LIKE_COMMENT;
            }
            postParams.putString("objectId", objectId);
            if (mFragment != null && mFragment.isAdded()) {
                showLoginDialogForFragment(requestListener);
            } else {
                showLoginDialog(requestListener);
            }

        }

    }

    /**
     * Counts only an open active session, and also refreshes fbSession as a side effect.
     */
    public boolean wasLoggedIn() {
        boolean ret = false;
        fbSession = Session.getActiveSession();
        if ((fbSession == null) || (!fbSession.isOpened())) {
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * GETs /{postId}/comments with no parameters and forwards the raw Response; the listener may
     * be null.
     */
    public void getComments(String postId, final UserActionRequestListener listener) {
        Request request = new Request(Session.getActiveSession(), "/" + postId + "/comments", null,
                HttpMethod.GET, new Request.Callback() {

                    @Override
                    public void onCompleted(Response response) {
                        ALog.d(TAG, "getComments, " + response.toString());
                        if (listener != null) {
                            listener.onCompleted(response);
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * likes true sends POST to /{objectId}/likes and false sends DELETE to the same path. The
     * listener may be null.
     */
    public void executeLikeUnlikeComment(boolean likes, String objectId, final UserActionRequestListener listener) {
        HttpMethod method = HttpMethod.POST;
        if (!likes) {
            method = HttpMethod.DELETE;
        }
        Request request = new Request(Session.getActiveSession(), "/" + objectId + "/likes", null,
                method, new Request.Callback() {

                    @Override
                    public void onCompleted(Response response) {
                        ALog.d(TAG, "executeLikeUnlikePost, " + response.toString());
                        if (listener != null) {
                            listener.onCompleted(response);
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * Same request shape as executeLikeUnlikeComment; post and comment likes share the /likes
     * endpoint.
     */
    public void executeLikeUnlikePost(boolean likes, String objectId, final UserActionRequestListener listener) {
        HttpMethod method = HttpMethod.POST;
        if (!likes) {
            method = HttpMethod.DELETE;
        }
        Request request = new Request(Session.getActiveSession(), "/" + objectId + "/likes", null,
                method, new Request.Callback() {

                    @Override
                    public void onCompleted(Response response) {
                        ALog.d(TAG, "executeLikeUnlikePost, " + response.toString());
                        if (listener != null) {
                            listener.onCompleted(response);
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * POSTs the text as "message" to /{objectId}/comments. The listener is called without a null
     * check, so callers must pass one.
     */
    public void executePostComment(String objectId, String commentText, final UserActionRequestListener listener) {
        Bundle params = new Bundle();
        params.putString("message", commentText);
        Request request = new Request(Session.getActiveSession(), "/" + objectId + "/comments",
                params, HttpMethod.POST, new Request.Callback() {

                    @Override
                    public void onCompleted(Response response) {
                        ALog.d(TAG, "executePostComment, " + response.toString());
                        listener.onCompleted(response);
                    }
                });
        request.executeAsync();
    }

    /**
     * Runs an FQL query as a GET on the "fql" graph path, with the query text in parameter "q".
     */
    private void executeFQL(String q, Request.Callback callback) {
        Request request = Request.newGraphPathRequest(Session.getActiveSession(), "fql", callback);
        request.getParameters().putString("q", q);
        request.executeAsync();
    }

    // Falls back to the app access token when no session is open
    public void obtainAccessToken() {

        fbSession = Session.getActiveSession();
        if ((fbSession == null) || (!fbSession.isOpened())) {
            WebServiceConfig.setFBAccessToken("YOUR_FB_APP_ID|YOUR_FB_APP_SECRET");
        } else {
            WebServiceConfig.setFBAccessToken(fbSession.getAccessToken());
        }

    }

    /**
     * Closes any earlier dialog first so only one exists. The dialog is indeterminate and
     * cancelable, with an empty title.
     */
    protected void showProgressDialog(String s) {
        closeProgressDialog();
        loadingProgress = ProgressDialog.show(mParent, "", s, true, true);
    }

    /**
     * The null check makes repeated calls harmless, as when both a callback and a dialog dismissal
     * close it.
     */
    protected void closeProgressDialog() {
        if (loadingProgress != null) {
            loadingProgress.dismiss();
            loadingProgress = null;
        }
    }

    protected void showToastMassage(int id) {
        Toast.makeText(mParent, id, Toast.LENGTH_LONG).show();
    }

    protected void showToastMassage(String m) {
        Toast.makeText(mParent, m, Toast.LENGTH_LONG).show();
    }

    public ShareAppViaFBDialog getSharePhotoDialog() {
        return sharePhotoDialog;
    }

    public void setSharePhotoDialog(ShareAppViaFBDialog sharePhotoDialog) {
        this.sharePhotoDialog = sharePhotoDialog;
    }

    /**
     * Builds the upload callback before deciding the path, so the immediate dialog and the
     * replayed one share it. On completion it closes the progress dialog, dismisses the compose
     * dialog and shows a success or failure toast.
     */
    public void postPhotoToWall(Bitmap photo, String msg) {
        mPostMessage = msg;
        final Request.Callback requestListener = new Request.Callback() {
 
            @Override
            public void onCompleted(final Response response) {
                closeProgressDialog();
                mParent.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (sharePhotoDialog != null) {
                            sharePhotoDialog.dismiss();
                            sharePhotoDialog = null;
                        }
                        if (response.getError() == null) {
                            showToastMassage(R.string.share_success);
                        } else {
                            FacebookRequestError err = response.getError();
                            if (err != null) {
                                try {
                                    // getUserActionMessageId is used as a string resource id. If
                                    // the lookup throws, for example Resources.NotFoundException
                                    // when the id is 0, the catch falls back to the plain failure
                                    // toast.
                                    String string = mParent.getString(err
                                            .getUserActionMessageId());
                                    if (string != null) {
                                        showToastMassage(mParent
                                                .getString(R.string.share_failed)
                                                + "\n" + string);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                showToastMassage(R.string.share_failed);
                            }
                        }
                    }
                });
            }
        };
        if (hasPublishPermission()) {
            sharePhotoDialog = new ShareAppViaFBDialog(mParent, photo, msg, requestListener);
            sharePhotoDialog.show();
        } else {
            // Clearing and refilling postParams makes "msg" the only key the POST_PHOTO replay
            // reads.
            postParams.clear();
            postParams.putString("msg", msg);
            photoToPost = photo;
            pendingAction = PendingAction.POST_PHOTO;
            if (mFragment != null && mFragment.isAdded()) {
                showLoginDialogForFragment(requestListener);
            } else {
                showLoginDialog(requestListener);
            }

        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and uploads its bytes as "picture" to me/photos
     * along with the message. A null photo sends the message without any picture bytes.
     */
    public void doPostPhotoToWall(Bitmap photo, String msg, Request.Callback requestListener) {
        Bundle params = new Bundle();
        byte[] data = null;
        if (photo != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            data = baos.toByteArray();
        }
        if (data != null) {
            params.putByteArray("picture", data);
        }
        params.putString("message", msg);
        executePostToFB("me/photos", params, requestListener);
    }

    /**
     * An inner class, so it writes the outer mPostMessage and requestListener and calls the outer
     * showProgressDialog and shareAppToWall. shareType picks between a link share (WALL_POST) and
     * a photo upload (PHOTO_POST).
     */
    public class ShareAppViaFBDialog extends Dialog implements View.OnClickListener {
        public static final int WALL_POST = 0;
        public static final int PHOTO_POST = 1;
        private EditText messageTextBox;
        private Bitmap bitmap;
        private String picturePath = "http://cdn.fanportal.example/uploads/solar-icon.png";
        private String link = "http://fanportal.example/sharing/";
        /**
         * Default share name and description come from the outer strings at construction time, so
         * they are null when the outer object was built from a Fragment.
         */
        private String appName = FB_REGISTER_APP_NAME;
        private String description = FB_REGISTER_FULL_DESCRIPTION;
        private int shareType = WALL_POST;
        private Context mContext;
        private ImageView imvPostPhoto;

        /**
         * Leaves shareType at WALL_POST and keeps every default picture, link and text.
         */
        public ShareAppViaFBDialog(Context context) {
            super(context);
            mContext = context;
        }

        /**
         * Link-share mode: each argument replaces the matching default, including with null.
         */
        public ShareAppViaFBDialog(Context context, String picturePath, String link, String appName,
                String description) {
            super(context);
            shareType = WALL_POST;
            this.picturePath = picturePath;
            this.link = link;
            this.appName = appName;
            this.description = description;
            mContext = context;
        }

        /**
         * Photo mode: besides storing the photo, this overwrites the outer requestListener, which
         * onClick later passes to the upload.
         */
        public ShareAppViaFBDialog(Context context, Bitmap photo, String msg, final Request.Callback Listener) {
            super(context);
            shareType = PHOTO_POST;
            description = msg;
            bitmap = photo;
            requestListener = Listener;
            mContext = context;
        }

        /**
         * msg becomes the share description, not prefilled text, so the text box starts empty with
         * only a hint.
         */
        public ShareAppViaFBDialog(Context context, String msg) {
            super(context);
            mContext = context;
            description = msg;
        }

        /**
         * Inflates the layout matching shareType; only the wall-post layout is resized to the
         * screen.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            if (shareType == WALL_POST) {
                View view = getLayoutInflater().inflate(R.layout.post_fb_message, null);
                setContentView(view);
                setSizeDialog();
                (findViewById(R.id.btnCancel)).setOnClickListener(this);
                (findViewById(R.id.btnPost)).setOnClickListener(this);
                messageTextBox = (EditText) findViewById(R.id.editTextMessage);
                messageTextBox.setHint(R.string.share_text_hint);
            } else {
                View view = getLayoutInflater().inflate(R.layout.post_fb_photo, null);
                setContentView(view);
                (findViewById(R.id.btnCancel)).setOnClickListener(this);
                (findViewById(R.id.btnPost)).setOnClickListener(this);
                messageTextBox = (EditText) findViewById(R.id.editTextMessage);
                messageTextBox.setHint(R.string.share_text_hint);
                imvPostPhoto = (ImageView) findViewById(R.id.imv_photo);
                imvPostPhoto.setImageBitmap(bitmap);
            }
        }

        /**
         * Fills the screen width and 96% of its height, with integer division. For a
         * 1920-pixel-tall display: 1920 * 96 / 100 = 1843.
         */
        public void setSizeDialog() {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            displaymetrics =  this.mContext.getResources().getDisplayMetrics();
            WindowManager.LayoutParams lParam = this.getWindow().getAttributes();
            lParam.x = 0;
            lParam.height = displaymetrics.heightPixels * 96 / 100;
            lParam.width = displaymetrics.widthPixels;
            lParam.y = 0;
            this.getWindow().setAttributes(lParam);
        }

        /**
         * Cancel just dismisses. Post copies the typed text into the outer mPostMessage, shows a
         * progress dialog, then either uploads the photo or shares the link.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnCancel:
                    dismiss();
                    break;

                case R.id.btnPost:
                    if (shareType == PHOTO_POST) {
                        mPostMessage = messageTextBox.getText().toString();
                        showProgressDialog(mParent.getString(R.string.sending));
                        doPostPhotoToWall(bitmap, mPostMessage,
                                requestListener);
                    } else {
                        mPostMessage = messageTextBox.getText().toString();
                        showProgressDialog(mParent.getString(R.string.processing_data));
                        postToWall();
                    }

                    break;
            }

        }

        /**
         * The listener is bound to this dialog so a successful post can dismiss it.
         */
        private void postToWall() {
            shareAppToWall(mPostMessage, picturePath, link, appName, description, new ShareAppViaFBRequestListener(this));

        }
    }

    /**
     * On failure the compose dialog stays open so the user can retry; on success it is dismissed.
     * The progress dialog is closed in both cases.
     */
    private class ShareAppViaFBRequestListener implements Request.Callback {
        private ShareAppViaFBDialog sharingDlg;

        public ShareAppViaFBRequestListener(ShareAppViaFBDialog sharingDlg) {
            this.sharingDlg = sharingDlg;
        }

        @Override
        public void onCompleted(Response response) {
            closeProgressDialog();

            final Response tmpResponse = response;
            mParent.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    FacebookRequestError err = tmpResponse.getError();
                    if (err != null) {
                        try {
                            String string = mParent.getString(err.getUserActionMessageId());
                            if (string != null) {
                                showToastMassage(mParent.getString(R.string.share_failed) + "\n" + string);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        showToastMassage(R.string.share_failed);
                    } else {
                        sharingDlg.dismiss();
                        Toast.makeText(mParent, R.string.share_success, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

    }

    /**
     * Base callback that only logs the response; subclasses add what to do once login finishes.
     */
    private class LoginDialogListener implements Request.Callback {

        public LoginDialogListener() {

        }

        @Override
        public void onCompleted(Response response) {
            ALog.d(TAG, "LoginDialogListener " + response);
        }

    }

    /**
     * Carries the friend query's arguments across login. The REQUEST_PUBLISH_PERMISSION replay
     * calls onCompleted(null), which then runs the query.
     */
    private class GetFriendListLoginDialogListener extends LoginDialogListener {

        private Request.Callback requestListener;
        private int offset = 0;
        private int limit = 10;
        private String keyword = "";

        public GetFriendListLoginDialogListener(String keyword, int offset, int limit, Request.Callback requestListener) {
            super();
            this.requestListener = requestListener;
            this.offset = offset;
            this.limit = limit;
            this.keyword = keyword;
        }

        @Override
        public void onCompleted(Response response) {
            super.onCompleted(response);
            // A non-empty keyword selects the FQL name search; null or empty selects the paged
            // me/friends list.
            if (keyword != null && !keyword.equals("")) {
                executeSearchFriend(keyword, offset, limit, requestListener);
            } else {
                executeGetFriendList(offset, limit, requestListener);
            }

        }

    }

    /**
     * Adds two outcomes reported by FQLRequestListener's checks: the object does not allow the
     * action, or it is already in the requested state.
     */
    public interface UserActionRequestListener extends Request.Callback {
        public void onNoPermission();

        public void onAlreadyDone();
    }

    /**
     * Reads an FQL result describing an object's like or comment state, then performs or skips the
     * write. likes is the wanted state (true = like) and stays false unless setLikes is called;
     * commentText is used only for POST_COMMENT.
     */
    public class FQLRequestListener implements Request.Callback {
        public static final int LIKE_POST = 0;
        public static final int LIKE_COMMENT = 1;
        public static final int POST_COMMENT = 2;
        private int type;
        private String objectId;
        private String commentText = "";
        private UserActionRequestListener listener;
        private boolean likes;

        public FQLRequestListener(int type, String objId, UserActionRequestListener requestListener) {
            objectId = objId;
            listener = requestListener;
            this.type = type;
        }

        public void setLikes(boolean likes) {
            this.likes = likes;
        }

        public void setCommentText(String commentText) {
            this.commentText = commentText;
        }

        @Override
        public void onCompleted(Response response) {
            WFLog.getInstance().logD("FQLRequestListener" + response);
            // An error response goes to the listener unchanged, with no write attempted.
            if (response.getError() != null) {
                listener.onCompleted(response);
            } else {
                try {
                    GraphObject object = response.getGraphObject();
                    // The graph object's "data" value is turned back into text and parsed as a
                    // JSON array of result rows.
                    String data = object.asMap().get("data").toString();
                    WFLog.getInstance().logD("FQLRequestListener >>> " + data);
                    JSONArray dataArr = new JSONArray(data);
                    Bundle parameters;
                    // Only the first row's "likes" object is read. can_like false stops with
                    // onNoPermission. Otherwise user_likes decides: "true" with likes false sends
                    // DELETE, and "true" with likes true calls onAlreadyDone. When the data array
                    // is empty, no listener method is called.
                    if (type == LIKE_POST) {
                        if (dataArr.length() > 0) {
                            JSONObject objectlikes = dataArr.getJSONObject(0).getJSONObject("likes");
                            String user_likes = "false";
                            boolean canlike;
                            if (objectlikes.has("can_like")) {
                                canlike = objectlikes.getBoolean("can_like");
                                if (!canlike) {
                                    listener.onNoPermission();
                                    return;
                                }
                            }
                            if (objectlikes.has("user_likes")) {
                                user_likes = objectlikes.getString("user_likes");
                            }
                            if (user_likes.equals("true")) {
                                if (!this.likes) {
                                    parameters = new Bundle();
                                    WFLog.getInstance().logD("FQLRequestListener >>> executeDeleteFromFB " + objectId);
                                    executeDeleteFromFB(objectId + "/likes", parameters, listener);
                                } else {
                                    listener.onAlreadyDone();
                                }
                            } else {
                                if (!this.likes) {
                                    listener.onAlreadyDone();
                                } else {
                                    parameters = new Bundle();
                                    WFLog.getInstance().logD("FQLRequestListener >>> executePostToFB " + objectId);
                                    executePostToFB(objectId + "/likes", parameters, listener);
                                }

                            }
                        }
                    } else {
                        // For comments, any returned row counts as already liked and an empty
                        // result counts as not liked. Unlike on an empty result, or like with a
                        // row present, calls onAlreadyDone.
                        if (type == LIKE_COMMENT) {
                            if (dataArr.length() > 0) {
                                if (!this.likes) {
                                    parameters = new Bundle();
                                    executeDeleteFromFB(objectId + "/likes", parameters, listener);
                                } else {
                                    listener.onAlreadyDone();
                                }
                            } else {
                                if (!this.likes) {
                                    listener.onAlreadyDone();
                                } else {
                                    parameters = new Bundle();
                                    executePostToFB(objectId + "/likes", parameters, listener);
                                }
                            }
                        } else {
                            // can_post false stops with onNoPermission. A missing can_post is only
                            // logged and the comment is still posted. An empty result posts
                            // nothing and calls no listener method.
                            if (type == POST_COMMENT) {
                                if (dataArr.length() > 0) {
                                    JSONObject objectcomments = dataArr.getJSONObject(0).getJSONObject("comments");
                                    boolean can_post;
                                    if (objectcomments.has("can_post")) {
                                        can_post = objectcomments.getBoolean("can_post");
                                        if (!can_post) {
                                            listener.onNoPermission();
                                            return;
                                        }
                                    } else {
                                        WFLog.getInstance().logD("FQLRequestListener >>> no element can_post");
                                    }
                                    parameters = new Bundle();
                                    parameters.putString("message", this.commentText);
                                    executePostToFB(objectId + "/comments", parameters, listener);
                                }
                            } else {
                                WFLog.getInstance().logD("Unknown type");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onCompleted(response);
                }
            }
        }
    }

    public interface RegisterWithFacebookListener {
        public void onCompleted(String id, String name, String email, String token, String profileImageURI, long fbExpireDate);

        public void onError(String message);
    }

    /**
     * Queries friends directly when a session is already open, and starts the login flow
     * otherwise; the query then runs once login completes.
     */
    public void getFriendList(String keyword, int offset, int limit, Request.Callback requestListener) {
        // Login is started with REQUEST_PUBLISH_PERMISSION as the waiting action, because that
        // replay simply calls the stored listener, here the query wrapper.
        if (!wasLoggedIn()) {
            pendingAction = PendingAction.REQUEST_PUBLISH_PERMISSION;
            if (mFragment != null && mFragment.isAdded()) {
                showLoginDialogForFragment(new GetFriendListLoginDialogListener(keyword, offset, limit, requestListener));
            } else {
                showLoginDialog(new GetFriendListLoginDialogListener(keyword, offset, limit, requestListener));
            }
        } else {
            if (keyword != null && !keyword.equals("")) {
                executeSearchFriend(keyword, offset, limit, requestListener);
            } else {
                executeGetFriendList(offset, limit, requestListener);
            }
        }
    }

    /**
     * Sends limit and offset as string parameters; offset 20 with limit 10 asks for friends 21 to
     * 30.
     */
    private void executeGetFriendList(int offset, int limit, Request.Callback requestListener) {
        Bundle params = new Bundle();
        params.putString("limit", "" + limit);
        params.putString("offset", "" + offset);
        executeGetFromFB("me/friends", params, requestListener);
    }

    /**
     * Matching ignores case because both the keyword and lower(name) are lowercased. The FQL limit
     * takes offset first, then count. For example, keyword "O'Neil", offset 0 and limit 10 produce
     * strpos(lower(name),'o\'neil') >=0 limit 0,10.
     */
    private void executeSearchFriend(String keyword, int offset, int limit, Request.Callback requestListener) {
        // Escape the keyword so it stays inside the quoted FQL string literal
        String safeKeyword = keyword.toLowerCase().replace("\\", "\\\\").replace("'", "\\'");
        String query = "SELECT name, uid FROM user WHERE uid IN(SELECT uid2 FROM friend WHERE uid1 = me()) AND strpos(lower(name),'"
                + safeKeyword + "') >=0 limit " + offset + "," + limit;
        WFLog.getInstance().logD(query);
        executeFQL(query, requestListener);
    }

    /**
     * friendID is inserted into the query without quotes, so it must be a numeric uid. The limit
     * clause is offset, then count.
     */
    public void getFriendPhotos(Request.Callback requestListener, String friendID, int offet, int limit) {
        String query = "SELECT object_id, src, src_big, created FROM photo WHERE owner = " + friendID
                + " limit " + offet + ", " + limit;
        executeFQL(query, requestListener);
    }

    /**
     * Wraps the raw array text in an object so JSONObject can parse it, then reads created,
     * object_id, src and src_big from each item. A null response gives an empty list. A JSON error
     * stops the loop and returns the items parsed before it.
     */
    public ArrayList<FriendImageItem> parseToPhotolist(String response) {
        ArrayList<FriendImageItem> list = new ArrayList<FriendImageItem>();
        FriendImageItem imageItem;
        if (response != null) {
            String fix_json = "{ \"data\":" + response + "}";
            try {
                JSONObject json = new JSONObject(fix_json);
                JSONArray resultArray = json.getJSONArray("data");
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject categoryItemObject = resultArray.getJSONObject(i);
                    imageItem = new FriendImageItem();
                    imageItem.createdAt = categoryItemObject.getLong("created");
                    imageItem.id = Long.toString(categoryItemObject.getLong("object_id"));
                    imageItem.thumbUrl = categoryItemObject.getString("src");
                    imageItem.srcUrl = categoryItemObject.getString("src_big");
                    list.add(imageItem);
                }
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } 
        return list;
    }

    // Get facebook friend photo list
    public void getFBFriendPhotoList(String friendID, int offest, int limit) {
        // Results go to friendPhotoInterface, which must be set first. When no session is open,
        // nothing is requested and neither interface method is called.
        final Request.Callback requestListener = new Request.Callback() {
 
            @Override
            public void onCompleted(final Response response) {
                closeProgressDialog();
                mParent.runOnUiThread(new Runnable() {
 
                    @Override
                    public void run() {
                        if (sharePhotoDialog != null) {
                            sharePhotoDialog.dismiss();
                            sharePhotoDialog = null;
                        }
                      
                    }
                });
                // This part runs on the callback's thread, not inside the UI-thread runnable
                // above, so onComplete and onError may be called off the UI thread.
                if (response.getError() == null) {
                   friendPhotoInterface.onComplete(parseToPhotolist(response.getGraphObject().asMap().get("data").toString()));
                } else {
                   friendPhotoInterface.onError();
                }
            }};
        if (wasLoggedIn()) {
            getFriendPhotos(requestListener, friendID, offest, limit); 
        }
    }

    /**
     * Receives friend-photo results from getFBFriendPhotoList; set through
     * setFriendPhotoInterface.
     */
    private UpdateFriendPhoto friendPhotoInterface;

    public void setFriendPhotoInterface(UpdateFriendPhoto inter_face) {
        friendPhotoInterface = inter_face;
    }

    public interface UpdateFriendPhoto {
        public void onComplete(ArrayList<FriendImageItem> array);

        public void onError();
    }

    // Post photo to friend's facebook wall
    public void postPhotoToFriendWall(String friendId, Bitmap photo, String message,
            Request.Callback requestListener) {
        // Uploads a JPEG at quality 100 to {friendId}/photos. A null photo throws inside the try,
        // so the error is only logged and requestListener is never called.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] data = baos.toByteArray();
            Bundle params = new Bundle();
            if (data != null)
                params.putByteArray("picture", data);

            params.putString("message", message);
            executePostToFB(friendId + "/photos", params, requestListener);
        } catch (Exception e) {
            WFLog.getInstance().logE(FacebookShare.class.getSimpleName(), e.toString());
        }
    }

    public UiLifecycleHelper getUiHelper() {
        return uiHelper;
    }
}
