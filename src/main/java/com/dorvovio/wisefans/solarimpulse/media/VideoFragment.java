package com.dorvovio.wisefans.solarimpulse.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.media.view.MediaListView;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * The video screen: the list of videos (MediaListView in video mode, filled by
 * LoadVideoListTask). A tap opens the video in ImageViewerActivity, whose play button plays it. A
 * video push opens its video once the list has it.
 */
public class VideoFragment extends BaseFragment {
	private static final String EVENT_NAME = "Video";

	private FrameLayout mContainer;
	private MediaListView mMediaListView;
	/**
	 * Video to open when the view is next built; DEFAULT_ITEM_ID when none is pending.
	 */
	private String mPushedVideoID = MediaListView.DEFAULT_ITEM_ID;

	@Override
	public void onStart() {
		super.onStart();
		((HomeActivity) getActivity()).updateHeaderBar(HomeActivity.TYPE_VIDEO, getString(R.string.menu_video), -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("type", EVENT_NAME);
		logEventFlurryAgent("Screen opened", articleParams);

		mContainer = (FrameLayout) inflater.inflate(R.layout.video_list_fragment, container, false);
		showVideoList(mPushedVideoID);
		// Used once: a later rebuild shows the list without reopening the video.
		mPushedVideoID = MediaListView.DEFAULT_ITEM_ID;
		return mContainer;
	}

	/**
	 * Builds the list; a video id other than DEFAULT_ITEM_ID is opened once the list holds it.
	 */
	private void showVideoList(String videoID) {
		mMediaListView = new MediaListView(getActivity(), videoID, null);
		mContainer.removeAllViews();
		mContainer.addView(mMediaListView);
	}

	/**
	 * Opens the pushed video on the screen already shown.
	 */
	public void openPushNotification(HashMap<String, String> pushInfo) {
		String videoID = getPushedVideoID(pushInfo);
		// Without a view or activity, the id waits for onCreateView.
		if (mContainer != null && getActivity() != null) {
			// A new list replaces the old one, so it opens this video.
			showVideoList(videoID);
		} else {
			mPushedVideoID = videoID;
		}
	}

	/**
	 * Keeps the pushed video for the view about to be built.
	 */
	public void prepareOpenPushNotification(HashMap<String, String> pushInfo) {
		mPushedVideoID = getPushedVideoID(pushInfo);
	}

	private String getPushedVideoID(HashMap<String, String> pushInfo) {
		// Only the media id is read; a missing or empty one means no video.
		String videoID = pushInfo.get("push_media_id");
		if (videoID == null || videoID.length() == 0)
			videoID = MediaListView.DEFAULT_ITEM_ID;
		return videoID;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Null before the first view is built and after it is destroyed.
		if (mMediaListView != null)
			mMediaListView.checkIsDirtyView();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mContainer = null;
		mMediaListView = null;
	}
}
