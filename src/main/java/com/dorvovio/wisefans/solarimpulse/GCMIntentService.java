/*
 * Receives Google Cloud Messaging callbacks, turns each incoming push into an Android status bar
 * notification, and reports registration results to the rest of the app. onMessage copies the
 * intent extras for one of five push kinds into a string map, processNotification routes that map,
 * and triggerNotification reads user preferences and posts a notification whose PendingIntent
 * opens HomeActivity with the same data. Player pushes take a detour: they are shown only when the
 * player is a favourite. That is checked first against PlayerProxy's favourite list after a local
 * load and, if that list is empty, against a list the GetPlayer task fetches. Registration
 * callbacks write or clear the shared WebServiceConfig device token.
 */
package com.dorvovio.wisefans.solarimpulse;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.model.PlayerProxy;
import com.dorvovio.wisefans.solarimpulse.model.push.CommonUtilities;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.model.task.UpdatePushNotification;
import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;
import com.dorvovio.wisefans.solarimpulse.players.LoadPlayerListenter;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;

import java.util.HashMap;
import java.util.Vector;

public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCMIntentService";
	/**
	 * Holds the sound of the last alert so it can be released before the next one starts and when
	 * the service is finalized, so at most one player is kept at a time.
	 */
	private MediaPlayer mMediaPlayer = null;

	/**
	 * The sender id handed to the base class is the one the GCM library registers this device
	 * against.
	 */
	public GCMIntentService() {
		super(CommonUtilities.getGcmSenderId());
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {

		// The new registration id becomes the global device token and a success status is
		// broadcast before UpdatePushNotification starts, so the task runs with the token already
		// set.
		if (registrationId != null) {
			WebServiceConfig.X_WF_DEVICE_TOKEN = registrationId;
			WFLog.getInstance().logD(TAG,
					"Device registered: regId = " + registrationId);
			CommonUtilities.sendRegisterStatus(context, true);
			new UpdatePushNotification().execute();
		} else {
			CommonUtilities.sendRegisterStatus(context, false);
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		WFLog.getInstance().logD(TAG, "Device unregistered");
		// Both branches only log; nothing is sent anywhere from this callback.
		if (GCMRegistrar.isRegisteredOnServer(context)) {

		} else {
			WFLog.getInstance().logD(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		WFLog.getInstance().logD(TAG, "Received message");
		// The keys stored here depend on the push kind, and triggerNotification and the
		// HomeActivity intent read the same keys, so renaming one here means renaming it there
		// too.
		HashMap<String, String> hashInfo = new HashMap<String, String>();
		if (intent != null) {
			// The "object" extra selects the push kind; a message without it is logged and dropped
			// with no notification.
			String push_type = intent.getStringExtra("object");
			if (push_type == null) {
				Log.e("GCMIntentService", "Not found object field in message");
			} else {
				hashInfo.put("push_type", push_type);
				// Each branch compares against the constants below. For example, "album" stores
				// the album id, content and media type but no media id, while "media" also stores
				// objectId as push_media_id.
				if (push_type.equals(PlayerPushType)) {
					hashInfo.put("push_player_id", intent.getStringExtra("playerId"));
					hashInfo.put("push_post_id", intent.getStringExtra("postId"));
					String type = intent.getStringExtra("postType");
					WFLog.getInstance().logD(TAG, "type = " + type);
					// postType may be absent; a player push without it is marked unknown.
					if ("facebook".equals(type)) {
						hashInfo.put("push_post_type", "facebook_post");
					} else if ("twitter".equals(type)) {
						hashInfo.put("push_post_type", "twitter_post");
					} else {
						hashInfo.put("push_post_type", "unknown");
					}
					hashInfo.put("push_player_name", intent.getStringExtra("playerName"));
					hashInfo.put("push_player_message", intent.getStringExtra("message"));
				} else if (push_type.equals(MediaAlbumPushType)) {
					hashInfo.put("push_album_id", intent.getStringExtra("albumId"));
					hashInfo.put("push_media_content", intent.getStringExtra("message"));
					hashInfo.put("push_media_type", intent.getStringExtra("mediaType"));
				} else if (push_type.equals(MediaPushType)) {
					hashInfo.put("push_album_id", intent.getStringExtra("albumId"));
					hashInfo.put("push_media_id", intent.getStringExtra("objectId"));
					hashInfo.put("push_media_content", intent.getStringExtra("message"));
					hashInfo.put("push_media_type", intent.getStringExtra("mediaType"));
				} else if (push_type.equals(NewsPushType)) {
					hashInfo.put("newsId", intent.getStringExtra("newsId"));
					hashInfo.put("categoryId", intent.getStringExtra("categoryId"));
					hashInfo.put("title", intent.getStringExtra("title"));
					hashInfo.put("message", intent.getStringExtra("message"));
					hashInfo.put("link", intent.getStringExtra("link"));
				} else if (push_type.equals(MatchPushType)) {
					hashInfo.put("objectId", intent.getStringExtra("objectId"));
					hashInfo.put("seasonId", intent.getStringExtra("seasonId"));
					hashInfo.put("tournamentId",
							intent.getStringExtra("tournamentId"));
					hashInfo.put("message", intent.getStringExtra("message"));
					hashInfo.put("title", intent.getStringExtra("title"));
				}
				// A value of "object" that matches none of the constants still reaches here with
				// only push_type set, and triggerNotification then shows it with an empty title
				// and message.
				processNotification(context, hashInfo);
			}
		}

	}

	/**
	 * Player pushes wait on an asynchronous local load of players, while every other kind is shown
	 * at once.
	 */
	private void processNotification(final Context context,
			final HashMap<String, String> info) {
		if (info.get("push_type").equals(PlayerPushType)) {
			// A local load error and a successful load both lead to the same favourite check, and
			// a failed data load shows nothing.
			PlayerProxy proxy = new PlayerProxy(context,
					new LoadPlayerListenter() {

						@Override
						public void onPlayerLoadLocalError() {
							processDataPlayer(context, info);
						}

						@Override
						public void onDataLoaded() {
							processDataPlayer(context, info);
						}

						@Override
						public void onDataLoadFail() {
						}
					}
			);
			if (proxy != null) {
				proxy.startGetLocalPlayer();
			}

		} else {
			triggerNotification(context, info);
		}
	}

	/**
	 * Returns true only when a player in the list has the pushed player id and is_favorite equal
	 * to 1, and a null or empty list gives false. For id "7", a list holding {id "7", is_favorite
	 * 0} returns false.
	 */
	private boolean checkFavorite(Vector<PlayerVO> list,
			HashMap<String, String> info) {
		boolean flag = false;
		String id = info.get("push_player_id");
		if (list != null && list.size() != 0) {
			for (PlayerVO playerVO : list) {
				if (playerVO.id.equals(id)) {
					if (playerVO.is_favorite == 1) {
						flag = true;
						break;
					}
				}
			}
			return flag;
		} else {
			return flag;
		}
	}

	/**
	 * Shows the notification when the cached favourite list marks the player. Otherwise it fetches
	 * players only when the network is up and the cached list is null or empty, so a non-empty
	 * list without the player ends with no notification.
	 */
	private void processDataPlayer(Context context,
			HashMap<String, String> info) {
		Vector<PlayerVO> list = PlayerProxy.getFavoriteList();
		if (checkFavorite(list, info)) {
			triggerNotification(context, info);
		} else {
			if (Utils.checkNetworkAvailable(context)) {
				if (list == null || list.size() == 0) {
					new GetPlayer(context, info).execute();
				}
			}
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		WFLog.getInstance().logD(TAG, "Received deleted messages notification");
	}

	/**
	 * Any error clears the device token and broadcasts a failed registration, so listeners treat
	 * the device as unregistered.
	 */
	@Override
	public void onError(Context context, String errorId) {
		WFLog.getInstance().logD(TAG, "Received error: " + errorId);
		WebServiceConfig.X_WF_DEVICE_TOKEN = "";
		CommonUtilities.sendRegisterStatus(context, false);

	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		WFLog.getInstance().logD(
				TAG, "Received recoverable error: " + errorId);
		WebServiceConfig.X_WF_DEVICE_TOKEN = "";
		CommonUtilities.sendRegisterStatus(context, false);
		// The base class result tells the GCM library whether to retry.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Create a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message) {
		// Always uses notification id 0, so each call replaces the notification posted earlier by
		// this method.
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);
		String title = context.getString(R.string.app_name);
		Intent notificationIntent = new Intent(context, HomeActivity.class);
		// set intent so it does not start a new activity
		notificationIntent.putExtra("gcm_message", message);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(context, title, message, intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(0, notification);

	}

	private void triggerNotification(Context context,
			HashMap<String, String> info) {
		// Check to get shared preference file checkbox name
		SharedPreferences sharePreferences = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		// The master alert switch defaults to on; when it is off, nothing below runs and the push
		// is dropped. Sound and vibrate default to off.
		boolean isAlert = sharePreferences.getBoolean(
				"checkbox_preference_alert", true);

		boolean isAlertSound = false;
		boolean isAlertVibrate = false;
		String SoundResId = "";

		if (isAlert) {
			isAlertSound = sharePreferences.getBoolean(
					"checkbox_preference_inapp_sound", false);

			isAlertVibrate = sharePreferences.getBoolean(
					"checkbox_preference_inapp_vibrate", false);

			SoundResId = sharePreferences.getString("list_preference_sound", "");

			String title = "";
			String message = "";
			String pushType = info.get("push_type");
			// The id comes from the clock in 10-second buckets (see generatePushID) and is used as
			// both the notification id and the PendingIntent request code.
			int not_Id = generatePushID();
			if (pushType.equals(PlayerPushType)) {
				title = info.get("push_player_name");
				message = info.get("push_player_message");
			} else if (pushType.equals(MediaPushType)) {
				title = context.getString(R.string.media_item_update);
				message = info.get("push_media_content");
			} else if (pushType.equals(MediaAlbumPushType)) {
				title = context.getString(R.string.media_album_update);
				message = info.get("push_media_content");
			} else if (pushType.equals(MatchPushType)) {
				title = info.get("title");
				message = info.get("message");
			} else if (pushType.equals(NewsPushType)) {
				title = info.get("title");
				message = info.get("message");
			}

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(
					R.drawable.ic_launcher, title, System.currentTimeMillis());

			Intent notificationIntent = new Intent(context, HomeActivity.class);
			// With SINGLE_TOP, a HomeActivity already at the top receives the intent through
			// onNewIntent instead of a second copy being created.
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			notificationIntent.putExtra("push_type", pushType);
			notificationIntent.putExtra("title", title);
			notificationIntent.putExtra("message", message);

			if (pushType.equals(PlayerPushType)) {
				notificationIntent.putExtra("push_player_id",
						info.get("push_player_id"));
				notificationIntent.putExtra("push_post_id",
						info.get("push_post_id"));
				notificationIntent.putExtra("push_post_type",
						info.get("push_post_type"));
			} else if (pushType.equals(MediaPushType)) {
				notificationIntent.putExtra("push_album_id",
						info.get("push_album_id"));
				notificationIntent.putExtra("push_media_id",
						info.get("push_media_id"));
				notificationIntent.putExtra("push_media_type",
						info.get("push_media_type"));
			} else if (pushType.equals(MediaAlbumPushType)) {
				notificationIntent.putExtra("push_album_id",
						info.get("push_album_id"));
				notificationIntent.putExtra("push_media_id",
						info.get("push_media_id"));
				notificationIntent.putExtra("push_media_type",
						info.get("push_media_type"));
			} else if (pushType.equals(MatchPushType)) {
				notificationIntent.putExtra("tournamentId",
						info.get("tournamentId"));
				notificationIntent.putExtra("objectId",
						info.get("objectId"));
				notificationIntent.putExtra("seasonId",
						info.get("seasonId"));
			} else if (pushType.equals(NewsPushType)) {
				notificationIntent
						.putExtra("title", info.get("title"));
				notificationIntent
						.putExtra("newsId", info.get("newsId"));
				notificationIntent
						.putExtra("message", info.get("message"));
				notificationIntent.putExtra("link", info.get("link"));
				notificationIntent.putExtra("categoryId",
						info.get("categoryId"));
			}
			// Auto-cancel removes the notification once the user taps it.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			if (isAlertVibrate) {
				WFLog.getInstance().logD("isAlertVibrate");
				// Add vibration
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			if (isAlertSound) {
				// Play the selected sound resource
				WFLog.getInstance().logD("isAlertSound");
				if (mMediaPlayer != null) {
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				// The sound preference is stored as a string and parsed as a raw resource id. The
				// previous player is released first, so only one player holds audio resources.
				mMediaPlayer = MediaPlayer.create(context,
						Integer.parseInt(SoundResId));

				mMediaPlayer.start();

			}

			// Using not_Id as the request code keeps PendingIntents with different ids apart,
			// while FLAG_UPDATE_CURRENT overwrites the extras when two pushes share an id.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					not_Id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, title, message,
					contentIntent);

			// A push arriving in the same 10-second bucket reuses the id and replaces the earlier
			// notification instead of adding a second one.
			notificationManager.notify(not_Id, notification);

		}

	}

	/**
	 * Releases a sound still held when the service object is collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.finalize();
	}

	/**
	 * Integer division of milliseconds by 10000 makes the id change every 10 seconds. For
	 * 12,345,678 ms the id is 1234, and any time from 12,340,000 to 12,349,999 ms gives the same
	 * id.
	 */
	private int generatePushID() {
		long id = System.currentTimeMillis();
		return (int) (id / 10000);
	}

	/**
	 * These are the values of the "object" extra, and the matching one is also passed to
	 * HomeActivity as push_type.
	 */
	public static final String PlayerPushType = "player";
	public static final String NewsPushType = "new";
	public static final String MediaAlbumPushType = "album";
	public static final String MediaPushType = "media";
	public static final String MatchPushType = "match";


	/**
	 * A non-static inner task, so its result can reuse the outer checkFavorite and
	 * triggerNotification. It is started only when the cached favourite list is null or empty.
	 */
	class GetPlayer extends AsyncTask<Void, Void, Vector<PlayerVO>> {
		private HashMap<String, String> info;
		private Context context;

		public GetPlayer(Context context, HashMap<String, String> info) {
			this.info = info;
			this.context = context;
		}

		@Override
		protected Vector<PlayerVO> doInBackground(Void... params) {
			// Runs on a background thread, keeping the server call off the main thread.
			return Transporter.getInstance().getPlayerData();
		}

		@Override
		protected void onPostExecute(Vector<PlayerVO> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.size() > 0) {
					if (checkFavorite(result, info)) {
						triggerNotification(context, info);
					}
				}
			}
		}
	}

}
