/*
 * Custom layout that starts hidden (GONE) and inflates one child view. The child's resource id is
 * chosen by ScreenUtil from the R.array.player_ads array.
 */
package com.dorvovio.wisefans.solarimpulse.sponsor;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.util.ScreenUtil;

public class PlayerAds extends RelativeLayout {
	private ScreenUtil mScreenUtil;
	private Context mContext;
	public PlayerAds(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		// hidden by default
		setVisibility(View.GONE);

		// inflate for the specific device
		mScreenUtil = new ScreenUtil((Activity) context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(mScreenUtil.getResourceID(R.array.player_ads), null);
		addView(v);
		
		
	}
}
