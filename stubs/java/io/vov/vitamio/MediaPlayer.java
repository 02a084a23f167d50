/*
 * Stand-in for the Vitamio player library, class io.vov.vitamio.MediaPlayer, with the members the
 * app uses. It decodes nothing: widget.VideoView drives it and tells the listeners about it.
 */
package io.vov.vitamio;

import android.content.Context;
import android.net.Uri;

public class MediaPlayer {
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    private Uri mUri;
    private float mSpeed = 1.0f;

    public MediaPlayer(Context ctx) {
    }

    public void setDataSource(Context context, Uri uri) {
        mUri = uri;
    }

    /**
     * Only stores the speed; nothing plays, so it has no effect.
     */
    public void setPlaybackSpeed(float speed) {
        mSpeed = speed;
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }
}
