/*
 * A layout that inflates one image whose background is a frame animation, and shows itself only
 * while that animation runs. start makes the view visible and then starts the frames. stop halts
 * the frames and sets the view to GONE.
 */
package com.dorvovio.wisefans.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorvovio.wisefans.solarimpulse.R;

public class StarTouchAnimation extends RelativeLayout {

    private ImageView imageView;
    private AnimationDrawable frameAnimation;

    public StarTouchAnimation(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Inflated without a parent and then attached with addView, so layout params on the XML
        // root are not applied.
        View view = inflater.inflate(R.layout.star_animation, null);

        setupViews(view);
        addView(view);
        
    }


    public void setupViews(View view) {
        imageView = (ImageView) view.findViewById(R.id.img_touch);
        // The cast below needs star_touch to be an animation-list drawable, or it throws
        // ClassCastException.
        imageView.setBackgroundResource(R.drawable.star_touch);

        // Get the background, which has been compiled to an AnimationDrawable object.
        frameAnimation = (AnimationDrawable) imageView.getBackground();
    }

    public void start() {
        this.setVisibility(View.VISIBLE);
        // Start the animation.
        if (frameAnimation != null) {
            frameAnimation.start();
        }
    }

    public void stop() {
        if (frameAnimation != null) {
            frameAnimation.stop();
        }
        // GONE rather than INVISIBLE, so the view takes no space until start is called again.
        this.setVisibility(View.GONE);
    }

}
