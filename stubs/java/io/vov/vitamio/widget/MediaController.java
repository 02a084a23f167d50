/*
 * Stand-in for the Vitamio player library, class io.vov.vitamio.widget.MediaController: the
 * playback controls a VideoView is given. The stand-in shows no controls.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {

    public MediaController(Context context) {
        super(context);
    }
}
