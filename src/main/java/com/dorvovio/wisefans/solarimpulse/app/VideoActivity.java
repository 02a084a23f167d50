/*
 * Plays a YouTube video in a YouTubePlayerView, handing the "url" extra of the launching intent to
 * loadVideo. onCreate logs a Flurry screen event, and onResume initializes the player and reads
 * the extra, closing the screen when it is missing. The player reports back through this
 * activity's OnInitializedListener methods: success loads the video, and failure shows a dialog
 * that offers the YouTube app's store page or closes the screen. onDestroy drops the held
 * references.
 */
package com.dorvovio.wisefans.solarimpulse.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class VideoActivity extends YouTubeBaseActivity implements
		YouTubePlayer.OnInitializedListener {
	private YouTubePlayerView ytpv;
	private YouTubePlayer ytp;
	private String url;
	protected AlertDialog alertDialog;
	/**
	 * Kept as fields, like alertDialog, so onDestroy can clear them.
	 */
	private AlertDialog.Builder builder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtube_video);

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("type", "Video Viewer");
		// logEventFlurryAgent adds a "language" entry to the map it receives, so callers must pass
		// a mutable map.
		logEventFlurryAgent("Screen opened", requestParams);
	}

	private void logEventFlurryAgent(String tag, Map<String, String> requestParams) {
		requestParams.put("language", Utils.getLanguageforRequest());
		FlurryAgent.logEvent(tag, requestParams);
	}

	@Override
	protected void onResume() {
		ytpv = (YouTubePlayerView) findViewById(R.id.youtubeplayer);
		// Runs on every resume; the outcome arrives later through onInitializationSuccess or
		// onInitializationFailure.
		ytpv.initialize("YOUR_YOUTUBE_API_KEY", this);
		Bundle getbundle = getIntent().getExtras();
		// getExtras returns null when the intent has no extras; the resulting NullPointerException
		// is caught and treated as a missing url.
		try {
			url = getbundle.getString("url");
		} catch (Exception e) {
			url = null;
		}

		// finish only requests closing, so execution continues into super.onResume, which every
		// onResume must call.
		if (url == null)
			this.finish();

		super.onResume();
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult result) {
		showOkDialog(VideoActivity.this, getString(R.string.update_youtube));

	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			YouTubePlayer player, boolean wasRestored) {
		ytp = player;
		// url holds the string read from the intent in onResume.
		ytp.loadVideo(url);

	}
	
	public final void showOkDialog(final Context context, String mess) {
        try {
            builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(mess);
            // Not cancelable, so the user must pick one of the two buttons.
            builder.setCancelable(false);

            // Opens the store page of the YouTube package through the market scheme; the catch
            // covers devices with no app that handles that intent, and the activity stays open.
            builder.setPositiveButton(getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            // go to Youtube market
                            try {
                                Intent appStoreIntent = new Intent(
                                        Intent.ACTION_VIEW);
                                appStoreIntent.setData(Uri
                                        .parse("market://details?id="
                                                + "com.google.android.youtube"));
                                startActivity(appStoreIntent);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

            // Cancel closes the screen, since the player could not start.
            builder.setNegativeButton(getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            VideoActivity.this.finish();
                        }
                    });
            alertDialog = builder.create();

            alertDialog.show();
        } catch (Exception e) {
            Log.i("showOkDialog", "Error:" + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        ytpv = null;
        ytp = null;
        url = null;
        builder = null;
        alertDialog = null;
        super.onDestroy();
    }

}
