/*
 * Stand-in for the Vitamio player library, class io.vov.vitamio.widget.VideoView. It keeps the
 * video it is given and, as a stream would, tells the listeners set on it that the video is
 * prepared and has buffered (buffering start, 100%, buffering end); start() and pause() switch
 * isPlaying(). Nothing is decoded or drawn.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {
    private Uri mUri;
    private MediaPlayer mMediaPlayer;
    private MediaController mMediaController;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private boolean mPlaying;
    private int mVideoLayout;
    private float mAspectRatio;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Keeps the video and, once the caller has set its listeners, reports it prepared and buffered. */
    public void setVideoURI(Uri uri) {
        mUri = uri;
        mPlaying = false;
        mMediaPlayer = new MediaPlayer(getContext());
        mMediaPlayer.setDataSource(getContext(), uri);
        final MediaPlayer mp = mMediaPlayer;
        // Posted so that listeners set after this call still get the events. If setVideoURI runs
        // again first, the older run does nothing.
        post(new Runnable() {
            @Override
            public void run() {
                if (mp != mMediaPlayer) {
                    return;
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(mp, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
                }
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(mp, 100);
                }
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(mp, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                }
            }
        });
    }

    public void setMediaController(MediaController controller) {
        mMediaController = controller;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void start() {
        mPlaying = mMediaPlayer != null;
    }

    public void pause() {
        mPlaying = false;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * Only stored; no layout or scaling is applied.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        mVideoLayout = layout;
        mAspectRatio = aspectRatio;
    }
}
