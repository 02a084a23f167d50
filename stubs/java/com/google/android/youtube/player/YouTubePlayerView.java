/*
 * Stand-in for the YouTube Android Player API, class
 * com.google.android.youtube.player.YouTubePlayerView. No YouTube service is used: initialize()
 * answers the listener with a player, as the real view does once the service has connected, and
 * the player keeps the video it is given and shows its id where the video would play.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final TextView mVideoLabel;
    private String mVideoId;

    private final YouTubePlayer mPlayer = new YouTubePlayer() {
        @Override
        public void loadVideo(String videoId) {
            mVideoId = videoId;
            mVideoLabel.setText(videoId == null ? "" : "YouTube " + videoId);
        }
    };

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        // Any context is accepted here; the real view throws IllegalStateException unless the
        // context is a YouTubeBaseActivity.
        super(context, attrs, defStyle);
        mVideoLabel = new TextView(context);
        mVideoLabel.setGravity(Gravity.CENTER);
        addView(mVideoLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The listener is answered later on the main thread, as the real view answers once the service connects. */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, mPlayer, false);
            }
        });
    }
}
