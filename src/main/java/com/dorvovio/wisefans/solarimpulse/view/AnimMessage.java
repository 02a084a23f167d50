/*
 * A RelativeLayout banner that shows a text message and hides itself through a two-step animation.
 * Each constructor inflates the anim_message layout into the view and leaves it hidden. start()
 * plays the slidein animation, and when that ends, hideAnimMsg plays slideout and then sets the
 * view to GONE. The public isRunning flag marks a cycle in progress; stopAnimate, the end of
 * slideout, or detaching from the window clears it.
 */
package com.dorvovio.wisefans.solarimpulse.view;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;

public class AnimMessage extends RelativeLayout{
private Animation aniMsg;
private TextView tvContent;
private Context mContext;
/**
 * True from start() until slideout ends, stopAnimate runs, or the view is detached; callers can
 * read it before starting another message.
 */
public boolean isRunning = false;
/**
 * Used when the banner is built in code; it does the same setup as the XML constructor below.
 */
public AnimMessage( Context context ){
super( context );

LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
View v = inflater.inflate(R.layout.anim_message, null);
this.addView( v );

tvContent = ( TextView )v.findViewById(R.id.tv_content);
mContext = context;
this.setVisibility( View.GONE );
}
public AnimMessage(Context context, AttributeSet attrs) {
	super(context, attrs);
	LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	View v = inflater.inflate(R.layout.anim_message, null);
	this.addView( v );

	tvContent = ( TextView )v.findViewById(R.id.tv_content);
	mContext = context;
	this.setVisibility( View.GONE );
}

/**
 * Sets plain text; the overload below accepts styled Spanned text.
 */
public void setContentMessage( String msg ){
	tvContent.setText( msg );
}
public void setContentMessage( Spanned msg ){
	tvContent.setText( msg );
}

/**
 * Each call loads a new animation into aniMsg, so stopAnimate can only cancel the most recent one.
 */
public void start(){
	isRunning = true;
	aniMsg = (Animation) AnimationUtils.loadAnimation(mContext, R.anim.slidein);
	aniMsg.setAnimationListener( new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Chains straight into the slide-out phase.
			hideAnimMsg();
		}
	});
	aniMsg.startNow();
	this.setAnimation(aniMsg);
}
/**
 * Cancels whatever animation aniMsg holds, then hides the view at once without the slide-out.
 */
public void stopAnimate(){
	if(aniMsg != null){
		aniMsg.cancel();
	}
	this.setVisibility(View.GONE);
	isRunning = false;
}

private void hideAnimMsg(){
	// Replaces aniMsg with the slide-out animation.
	aniMsg = (Animation) AnimationUtils.loadAnimation( mContext, R.anim.slideout);
	aniMsg.setAnimationListener( new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			AnimMessage.this.setVisibility( View.GONE );
			// The flag is cleared only after slide-out finishes, not when slide-in ends.
			isRunning = false;
		}
	});
	aniMsg.startNow();
	this.setAnimation(aniMsg);
}
@Override
protected void onDetachedFromWindow() {
	// Clears the flag so a detached banner does not report itself as running.
	isRunning = false;
		super.onDetachedFromWindow();
	}

}
