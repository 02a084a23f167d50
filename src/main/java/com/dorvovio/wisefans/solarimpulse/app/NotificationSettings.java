/*
 * Shows the push-notification settings screen, with three toggles for matches, news and social
 * alerts and a sound list preference loaded from XML. On create, the match and news toggles first
 * show their cached session-store values (1 means on, and -1 or a missing key means off). A
 * background task then fetches each server value, caches it and updates its toggle. The social
 * toggle follows the favorite-player list, falls back to a stored flag, and its starting value is
 * kept as a baseline. Pressing back compares the toggles with the cached values and the baseline:
 * it posts match and news together when either changed, then clears the favorites and sends that
 * change before closing.
 */
package com.dorvovio.wisefans.solarimpulse.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.model.PlayerProxy;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;
import com.dorvovio.wisefans.solarimpulse.players.LoadPlayerListenter;
import com.dorvovio.wisefans.solarimpulse.players.SelectFavoriteActivity;
import com.dorvovio.wisefans.solarimpulse.util.NetworkUtil;
import com.dorvovio.wisefans.solarimpulse.util.ScreenUtil;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Implements LoadPlayerListenter so the player proxy can report when local favorites finish
 * loading or fail to load, and each of those callbacks sets the social baseline.
 */
public class NotificationSettings extends PreferenceActivity implements
		LoadPlayerListenter {

	/**
	 * Display labels of the sound list, read after its entry values are set; the change listener
	 * uses a chosen value's index to pick a label from this array.
	 */
	private CharSequence[] mSoundPrefEntries;
	private ViewGroup mLayoutPushSettings;
	private ToggleButton mToggleBtnMatches;
	private ToggleButton mToggleBtnNews;
	private ToggleButton mToggleBtnSocial;
	/**
	 * Working values of the three toggles, set by the toggle listeners and the server tasks;
	 * onBackPressed compares them with the stored values.
	 */
	private boolean mMatchesValue;
	private boolean mNewsValue;
	private boolean mSocialValue;
	/**
	 * Social value at load time, set once favorites load or fail to load; back sends a social
	 * change only when mSocialValue differs from it.
	 */
	private boolean socialSetting;
	private WKSessionStores stores;
	private ScreenUtil mScreenUtil;
	private ProgressDialog mLoadingDialog;

	private PlayerProxy playerProxy;

	/**
	 * Inflates a 94 dp header on tablets and a 56 dp header otherwise, converts the height to
	 * pixels with ScreenUtil, and appends the header to the header bar; ScreenUtil is created
	 * lazily so repeated calls reuse it.
	 */
	public void addHeaderDetail() {
		if (mScreenUtil == null) {
			mScreenUtil = new ScreenUtil(this);
		}
		LinearLayout rlHeader = (LinearLayout) findViewById(R.id.header_bar);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header = null;
		if (Utils.isTablet(this)) {
			header = inflater.inflate(R.layout.header_detail_600dp, null);
			header.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, (int) mScreenUtil
							.convertDpToPixel(94f)));

		} else {

			header = inflater.inflate(R.layout.header_detail_360dp, null);
			header.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, (int) mScreenUtil
							.convertDpToPixel(56f)));
		}
		rlHeader.addView(header);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before the findViewById calls below, which look up the header bar,
		// title, back button and toggles inside it.
		setContentView(R.layout.activity_sub_setting);
		addPreferencesFromResource(R.xml.notification_settings);

		// Must follow addPreferencesFromResource, because it looks up the sound list preference by
		// key.
		setUpListPreferenceFontSize();
		addHeaderDetail();

		stores = WKSessionStores.getIntance();
		((TextView) findViewById(R.id.txt_title))
				.setText(R.string.setting_notification);
		((RelativeLayout) findViewById(R.id.btn_back))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		mLayoutPushSettings = (ViewGroup) findViewById(R.id.layout_container);
		mLayoutPushSettings.setVisibility(View.VISIBLE);
		mToggleBtnMatches = (ToggleButton) findViewById(R.id.toggleBtnMatches);
		mToggleBtnMatches
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only the in-memory value changes here; match and news choices are sent
						// when the screen is left.
						mMatchesValue = isChecked;

					}
				});

		mToggleBtnNews = (ToggleButton) findViewById(R.id.toggleBtnNews);
		mToggleBtnNews.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mNewsValue = isChecked;

			}
		});

		mToggleBtnSocial = (ToggleButton) findViewById(R.id.toggleBtnSocial);
		mToggleBtnSocial
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unlike matches and news, the social choice is also saved locally at once
						// under push_social, which onDataLoaded reads when no favorites exist.
						mSocialValue = isChecked;
						stores.saveBoolean("push_social", mSocialValue);
					}
				});

		// get settings
		getPushMatchSetting();
		getPushNewsSetting();
		// May call onDataLoaded straight away when favorites are already in memory; otherwise the
		// social toggle waits for the proxy's load callback.
		getPushPlayerSetting();
		
		// Flurry
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("type", "Notification setting");
		// Records the screen opening as a Flurry event; logEventFlurryAgent adds the request
		// language before sending.
		logEventFlurryAgent("Screen opened", articleParams);
	}

	/**
	 * The proxy is created before the check so that updateSocial has it later, even when a cached
	 * favorite list lets onDataLoaded run at once.
	 */
	public void getPushPlayerSetting() {
		Vector<PlayerVO> list = PlayerProxy.getFavoriteList();
		playerProxy = new PlayerProxy(this, this);
		if (list != null && list.size() != 0) {
			onDataLoaded();
		} else {
			// With no favorites in memory, the local player load starts, and its result comes back
			// through onDataLoaded or one of the two failure callbacks.
			if (playerProxy != null)
				playerProxy.startGetLocalPlayer();
		}
	}

	public void getPushMatchSetting() {
		// Only a stored 1 counts as on; -1, the default for a missing key, or any other value
		// shows the toggle off.
		int value = stores.getInt("PUSH_MATCHES_SETTINGS", -1);
		if (value == 1) {
			mMatchesValue = true;
		} else {
			mMatchesValue = false;
		}
		// The cached value is shown first so the toggle has a state while the server fetch below
		// runs.
		mToggleBtnMatches.setChecked(mMatchesValue);
		// get from server
		PushMatchSettingLoadFromServerTask pushSetting = new PushMatchSettingLoadFromServerTask();
		pushSetting.execute();

	}

	/**
	 * Fetches the match setting in the background; the toggle stays disabled during the fetch so
	 * it cannot be changed before the server value arrives.
	 */
	class PushMatchSettingLoadFromServerTask extends
			AsyncTask<Integer, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.please_wait));
			mToggleBtnMatches.setEnabled(false);
		}

		@Override
		protected String doInBackground(Integer... params) {
			String result = Transporter.getInstance().getPushMatchesSettings();
			if (result == null || result.length() == 0) {
				// No reply: keep the cached value shown on the toggle.
				return result;
			}
			// Only the exact reply enable turns matches on; any other non-empty reply, such as
			// disable, turns them off and is cached as -1.
			if ("enable".equals(result)) {
				mMatchesValue = true;
			} else {
				mMatchesValue = false;
			}
			// Caching the server value makes it the baseline that onBackPressed compares later
			// toggle changes against.
			stores.saveInt("PUSH_MATCHES_SETTINGS", mMatchesValue ? 1 : -1);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideLoadingDialog();
			mToggleBtnMatches.setEnabled(true);
			// After an empty or null reply mMatchesValue still holds the cached value, so the
			// toggle is re-enabled unchanged.
			mToggleBtnMatches.setChecked(mMatchesValue);
		}
	}

	/**
	 * Same as the match setting; both are called from onCreate, so a server fetch runs every time
	 * the screen opens.
	 */
	private void getPushNewsSetting() {
		int value = stores.getInt("PUSH_NEWS_SETTINGS", -1);
		if (value == 1) {
			mNewsValue = true;
		} else {
			mNewsValue = false;
		}
		mToggleBtnNews.setChecked(mNewsValue);
		// get from server
		PushNewsSettingLoadFromServerTask pushSetting = new PushNewsSettingLoadFromServerTask();
		pushSetting.execute();
	}

	class PushNewsSettingLoadFromServerTask extends
			AsyncTask<Integer, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.please_wait));
			mToggleBtnNews.setEnabled(false);
		}

		@Override
		protected String doInBackground(Integer... params) {
			String result = Transporter.getInstance().getPushNewsSettings();
			if (result == null || result.length() == 0) {
				// No reply: keep the cached value shown on the toggle.
				return result;
			}
			// The default is the opposite of matches: only the exact reply disable turns news off,
			// and any other non-empty reply turns it on.
			if ("disable".equals(result)) {
				mNewsValue = false;
			} else {
				mNewsValue = true;
			}
			stores.saveInt("PUSH_NEWS_SETTINGS", mNewsValue ? 1 : -1);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideLoadingDialog();
			mToggleBtnNews.setEnabled(true);
			mToggleBtnNews.setChecked(mNewsValue);
		}
	}

	/**
	 * Sets five fixed entry values on the sound list and selects the first when none is stored, so
	 * getEntry has a label for the summary; value i pairs with label i of the XML entries.
	 */
	private void setUpListPreferenceFontSize() {
		ListPreference list_preference_sound = (ListPreference) findPreference("list_preference_sound");

		CharSequence[] entryValues = { "2131099652", "2131099648",
				"2131099653", "2131099654", "2131099659" };
		list_preference_sound.setEntryValues(entryValues);
		if (list_preference_sound.getValue() == null)
			list_preference_sound.setValue(entryValues[0].toString());
		list_preference_sound
				.setOnPreferenceChangeListener(new OnSoundPrefChangeListener());
		// Shows the current choice's label as the summary; later choices update it through
		// OnSoundPrefChangeListener.
		list_preference_sound.setSummary(list_preference_sound.getEntry());

		mSoundPrefEntries = list_preference_sound.getEntries();
	}

	/**
	 * Removes four notification preference keys and restores their XML defaults, where true makes
	 * setDefaultValues apply them again even if it has run before. It then rebuilds the screen and
	 * reruns the sound list setup, so the shown values match storage.
	 */
	public void resetNotificationPrefs(View v) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this)
				.edit();
		editor.remove("list_preference_sound");
		editor.remove("checkbox_preference_alert");
		editor.remove("checkbox_preference_inapp_vibrate");
		editor.remove("checkbox_preference_inapp_sound");
		editor.commit();
		PreferenceManager.setDefaultValues(this,
				R.xml.notification_settings, true);
		// Clearing the screen first keeps the rebuilt preferences from being added after the
		// existing ones.
		this.setPreferenceScreen(null);
		addPreferencesFromResource(R.xml.notification_settings);
		setUpListPreferenceFontSize();
	}

	/**
	 * preference listener for updating the name of preference values
	 * 
	 */
	private class OnSoundPrefChangeListener implements
			Preference.OnPreferenceChangeListener {
		@Override
		public boolean onPreferenceChange(final Preference preference,
				final Object newValue) {
			// The new value is one of the fixed numeric strings, so its index picks the label; for
			// example, the second value, index 1, shows mSoundPrefEntries[1]. Returning true lets
			// the value be stored.
			int index = ((ListPreference) preference)
					.findIndexOfValue(newValue.toString());

			CharSequence newEntry = mSoundPrefEntries[index];
			preference.setSummary(newEntry);

			return true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Opens a Flurry session on every start; onStop closes it.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent(EVENT_NAME);
	}
	private final String EVENT_NAME = "NotificationSettings";
	
	private void logEventFlurryAgent(String eventName,
			Map<String, String> articleParams) {
		articleParams.put("language", Utils.getLanguageforRequest());
		FlurryAgent.logEvent(eventName, articleParams);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Back sends changes to the server only when news or matches differ from the cached value or
	 * social differs from its starting value. Offline, the changes are dropped and the screen closes.
	 */
	@Override
	public void onBackPressed() {
		// updatePushSettings
		int newsSetting = stores.getInt("PUSH_NEWS_SETTINGS", -1);
		if (!NetworkUtil.isConnected(getApplicationContext())) {
			Toast.makeText(this,
					getString(R.string.pls_enable_internet_to_update_push_settings),
					Toast.LENGTH_SHORT).show();
			super.onBackPressed();
		} else if ((newsSetting == 1 && mNewsValue == false)
				|| (newsSetting == -1 && mNewsValue == true)
				|| (stores.getInt("PUSH_MATCHES_SETTINGS", -1) == 1) != mMatchesValue) {
			// For example, with news cached as 1 and the toggle now off, match and news are posted
			// together, and UpdateAllSettings handles any social change after a success.
			new UpdateAllSettings().execute();
		} else if (socialSetting != mSocialValue) {
			// Only social changed, so the match and news request is skipped.
			updateSocial();
		} else {
			// Nothing changed, so any loading dialog still showing is closed before leaving.
			hideLoadingDialog();
			super.onBackPressed();
		}
	}

	/**
	 * Removes every favorite player through the proxy field set in getPushPlayerSetting. With a
	 * network, it sends the favorite change and closes from the callback with a success or failure
	 * toast; offline, the removal stays local and the screen closes after a no-network toast.
	 */
	public void updateSocial() {
		// clear all selected player
		Vector<PlayerVO> vt = PlayerProxy.getFavoriteList();
		if (vt != null) {
			int pos = 0;
			// pos stays 0, so each pass takes the head of the list, and the loop ends only when
			// the list from getFavoriteList is empty.
			while (vt.size() > 0) {
				PlayerVO pl = vt.get(pos);
				playerProxy.removeFavorite(pl, true);
			}
		}
		if (Utils.checkNetworkAvailable(this)) {
			// Send the favorite changes to the server
			showLoadingDialog(getString(R.string.please_wait));
			playerProxy.updateFavoriteChange(true,
					new SelectFavoriteActivity.UpdateListener() {

						@Override
						public void onComplete() {
							hideLoadingDialog();
							Toast.makeText(
									NotificationSettings.this,
									NotificationSettings.this
											.getString(R.string.change_status_push_Settings_success),
									Toast.LENGTH_SHORT).show();
							// The listener is cleared before finishing so the proxy no longer
							// holds this callback.
							playerProxy.listener = null;
							NotificationSettings.this.finish();
						}

						@Override
						public void onfail() {
							hideLoadingDialog();
							Toast.makeText(
									NotificationSettings.this,
									NotificationSettings.this
											.getString(R.string.change_status_push_Settings_failed),
									Toast.LENGTH_SHORT).show();
							playerProxy.listener = null;
							NotificationSettings.this.finish();
						}
					});

		} else {
			hideLoadingDialog();
			Toast.makeText(this, getString(R.string.msg_no_network),
					Toast.LENGTH_SHORT).show();
			super.onBackPressed();
		}
	}

	/**
	 * Sends both match and news states in one request, mapping true to enable and false to
	 * disable, with the OS name in the query string.
	 */
	class UpdateAllSettings extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.updating_push_settings));
		}

		@Override
		protected String doInBackground(Integer... params) {

			String matches = mMatchesValue ? "enable"
					: "disable";
			String news = mNewsValue ? "enable"
					: "disable";
			return Transporter.getInstance().updatePushSettings(
					WebServiceConfig.GET_NOTIFY_SETTING_URL + "?os_name=Android",
					"match", matches, "news", news);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (stores == null) {
				stores = WKSessionStores.getIntance();
			}
			// Any reply other than the exact string success counts as failure, null included.
			if (!"success".equals(result)) {
				hideLoadingDialog();
				Toast.makeText(
						NotificationSettings.this,
						NotificationSettings.this
								.getString(R.string.change_status_push_Settings_failed),
						Toast.LENGTH_SHORT).show();
				// reset value
				int newsSetting = stores.getInt("PUSH_NEWS_SETTINGS", -1);
				if (newsSetting == 1) {
					mNewsValue = true;
				} else {
					mNewsValue = false;
				}
				// The news toggle is restored from the cache before the screen closes.
				mToggleBtnNews.setChecked(mNewsValue);
				NotificationSettings.super.onBackPressed();
			} else {
				// The sent values become the cached baseline for the next comparison in
				// onBackPressed.
				stores.saveInt("PUSH_MATCHES_SETTINGS", mMatchesValue ? 1
						: -1);
				stores.saveInt("PUSH_NEWS_SETTINGS", mNewsValue ? 1 : -1);
				// The dialog stays up when updateSocial follows; its showLoadingDialog call does
				// nothing while a dialog is showing, and its callbacks hide it.
				if (socialSetting != mSocialValue) {
					updateSocial();
				} else {
					hideLoadingDialog();
					Toast.makeText(
							NotificationSettings.this,
							NotificationSettings.this
									.getString(R.string.change_status_push_Settings_success),
							Toast.LENGTH_SHORT).show();
					NotificationSettings.super.onBackPressed();
				}
			}
		}
	}

	/**
	 * A new dialog is created only when none is showing, so overlapping fetches and updates share
	 * one; touching outside it or pressing back cannot cancel it.
	 */
	public void showLoadingDialog(String content) {
		if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
			mLoadingDialog = ProgressDialog.show(this, "", content, true, false);
			mLoadingDialog.setCanceledOnTouchOutside(false);
			mLoadingDialog.setCancelable(false);
		}
	}

	public void hideLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Social is on when any favorite player exists; with none, the push_social flag saved by the
	 * toggle decides. The result becomes the baseline in socialSetting.
	 */
	@Override
	public void onDataLoaded() {
		mToggleBtnSocial.setEnabled(false);
		Vector<PlayerVO> vt = PlayerProxy.getFavoriteList();
		if (vt != null && vt.size() != 0) {
			mSocialValue = true;
		} else {
			mSocialValue = false;
			
			//Load in preference
			boolean status = stores.getBoolean("push_social", false);
			if(status)
			{
				mSocialValue = true;
			}
		}

		mToggleBtnSocial.setEnabled(true);
		// When this changes the toggle's state, its listener runs and saves the value under
		// push_social, so a non-empty favorite list also stores true there.
		mToggleBtnSocial.setChecked(mSocialValue);
		socialSetting = mSocialValue;
	}

	@Override
	public void onDataLoadFail() {
		// On failure, the current value, which is false unless the toggle was used, becomes the
		// baseline, so back sees no social change.
		socialSetting = mSocialValue;
	}

	@Override
	public void onPlayerLoadLocalError() {
		socialSetting = mSocialValue;
	}

}
