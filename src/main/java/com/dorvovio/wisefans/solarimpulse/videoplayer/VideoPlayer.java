/*
 * Plays a network stream in a Vitamio VideoView, taking the address from the launching intent's
 * extras. onCreate sets up the view and a MediaController, and registers this activity for info
 * and buffering callbacks. A buffering-start info event pauses playback, disables the controller
 * and shows a spinner and a percentage label. onBufferingUpdate keeps that label current, and a
 * buffering-end event hides both views and resumes playback. When a configuration change reaches
 * the activity, the view's layout mode is switched by orientation.
 */
package com.dorvovio.wisefans.solarimpulse.videoplayer;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.ActivityBase;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class VideoPlayer extends ActivityBase implements MediaPlayer.OnInfoListener,
		MediaPlayer.OnBufferingUpdateListener {
	/**
	 * Intent extra keys that callers use to pass stream details to this activity.
	 */
	public final static String STREAMING_URL = "streaming_url";
	public final static String STREAMING_TITLE = "streaming_title";
	public final static String STREAMING_AUDIO = "streaming_audio";
	private VideoView mVideoView;
	private TextView loadRateView;
	private ProgressBar pb;
	private Uri uri;
	private MediaController mMediaController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When checkVitamioLibs returns false, onCreate returns before any layout or view field is
		// set up.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.activity_video_player);

		pb = (ProgressBar) findViewById(R.id.probar);
		loadRateView = (TextView) findViewById(R.id.load_rate);

		mVideoView = (VideoView) findViewById(R.id.videoView);

		// getVideoUrl turns a missing extra into "", so Uri.parse never receives null here.
		uri = Uri.parse(this.getVideoUrl());

		mVideoView.setVideoURI(uri);

		mMediaController = new MediaController(this);
		mVideoView.setMediaController(mMediaController);

		mVideoView.requestFocus();
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
		// Each time the player finishes preparing, the speed is set back to 1.0, which is normal
		// playback.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// Use this callback to set playback speed
				mediaPlayer.setPlaybackSpeed(1.0f);
			}
		});
	}

	/**
	 * Reads the STREAMING_URL extra and returns "" instead of null when the key is absent.
	 */
	public String getVideoUrl() {
		String value = this.getIntent().getExtras().getString(STREAMING_URL);
		if (value == null)
			value = "";
		return value;
	}

	/**
	 * Same lookup for the title extra, also defaulting to "".
	 */
	public String getVideoTitle() {
		String value = this.getIntent().getExtras().getString(STREAMING_TITLE);
		if (value == null)
			value = "";
		return value;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// Only a stream that is already playing is paused, so a buffering start before
			// playback begins shows no spinner.
			if (mVideoView.isPlaying()) {
				mMediaController.setEnabled(false);

				mVideoView.pause();

				pb.setVisibility(View.VISIBLE);

				// Cleared so an old percentage is not shown until the next onBufferingUpdate fills
				// it.
				loadRateView.setText("");
				loadRateView.setVisibility(View.VISIBLE);
			}
			break;
		// Re-enables and restarts unconditionally, whether or not the matching start event paused
		// playback.
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			mMediaController.setEnabled(true);

			mVideoView.start();

			pb.setVisibility(View.GONE);
			loadRateView.setVisibility(View.GONE);
			break;
		}
		// Reports every info code as handled, including the ones not matched above.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// For example, percent 42 displays " 42%".
		loadRateView.setText(" " + percent + "%");

		// Any value below 100 pauses a playing stream; reaching 100 resumes nothing here, since
		// resuming is left to the buffering-end info event.
		if (percent != 100) {
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;
		// Portrait uses layout mode 1 and every other orientation mode 2, both with 0 as the
		// second argument.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			mVideoView.setVideoLayout(1, 0);
		} else {
			mVideoView.setVideoLayout(2, 0);
		}
	}
}
