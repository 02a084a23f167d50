/*
 * Plain data holder bundling a display title, an icon and an Intent.
 */
package com.dorvovio.wisefans.solarimpulse.view.fanscheering;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
	public CharSequence title;
	public Drawable icon;
	public Intent appIntent;
}
