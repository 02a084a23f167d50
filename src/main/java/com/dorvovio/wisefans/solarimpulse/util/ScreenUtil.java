/*
 * Sorts the screen's smaller side, measured in dp, into one of seven width buckets from 320 to
 * 1080. That bucket is used to scale sizes against a 480 base width and to choose an entry from a
 * resource array. Each constructor call with an activity overwrites the static ratio shared by all
 * instances, so the most recently built instance sets it.
 */
package com.dorvovio.wisefans.solarimpulse.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;

public class ScreenUtil {
	/**
	 * This is static and shared; it stays 1 until a constructor receives a non-null activity.
	 */
	private static float radioWidthDp = 1;
	private DisplayMetrics displayMetrics;
	private Context mContext;
	/**
	 * This stays 320 when the activity is null or the smaller side is under 320 dp.
	 */
	private float maxWidth = 320;// 320,360,480,600,720,800,1080
	private float baseWidth = 480;
	private Activity activity;
	/**
	 * Constructor init display	
	 * @param pActivity
	 */
	public ScreenUtil(Activity pActivity){
		displayMetrics = new  DisplayMetrics();
		if(pActivity != null)
		{
			this.activity = pActivity;
			pActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			this.mContext = pActivity;
			// Dividing pixels by density gives dp; for example, 1080 px at density 3 is 360 dp,
			// which falls in the 360 bucket.
			int w = (int)(displayMetrics.widthPixels/displayMetrics.density);
			int h = (int)(displayMetrics.heightPixels/displayMetrics.density);
			int min = w>h?h:w;
			if(min>=1080)
				maxWidth = 1080;
			else if(min>=800)
				maxWidth = 800;
			else if(min>=720)
				maxWidth = 720;
			else if(min >= 600)
				maxWidth = 600;
			else if(min >= 480)
				maxWidth = 480;
			else if(min >= 360)
				maxWidth = 360;
			else if(min >= 320)
				maxWidth = 320;
			// For example, a 360 bucket gives 480/360 ≈ 1.333.
			setRadioWidthDp(baseWidth/maxWidth);
			
		}
	}
	
	/**Ratio of the base width to the selected max width
	 */
	public static float getRadioWidthDp() {
		return radioWidthDp;
	}
	
	public static void setRadioWidthDp(float radioWidthDp) {
		ScreenUtil.radioWidthDp = radioWidthDp;
	}
	
	
	public DisplayMetrics getDisplay(){
		return displayMetrics;
	}
	
	public float convertDpToPixel(float dp){
		// The +0.5f rounds correctly when the caller truncates to int: 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5.0.
		return getDisplay().density * dp+0.5f;
	}
	
	public int getResourceID(int pArrayResource){
	    int index = 0;
		// The index follows the bucket order 320…1080, so the resource array is expected to list
		// its entries in that same order.
		switch ((int)maxWidth) {
		case 320:
			index = 0;
			break;
		case 360:
			index = 1;
			break;
		case 480:
			index = 2;
			break;
		case 600:
			index = 3;
			break;	
		case 720:
			index = 4;
			break;
		case 800:
			index = 5;
			break;
		case 1080:
			index = 6;
			break;			
		default:
			break;
		}
		TypedArray imgs = mContext.getResources().obtainTypedArray(pArrayResource);
		return imgs.getResourceId(index, 0);
	}

	
	public float getMaxWidth(){
		return maxWidth;
	}
	
	public float getMaxHeight(){
		// This keeps the screen's aspect ratio; for example, the 360 bucket on a 1080×1920 screen
		// gives 360*1920/1080 = 640.
		return maxWidth*displayMetrics.heightPixels/displayMetrics.widthPixels;
	}
	
	
	public float convertSize(float size){
		// This is the inverse of the static ratio; for example, the 360 bucket scales 20 to
		// 360/480*20 = 15.
		return maxWidth/baseWidth*size;
	}
	
	public int getReadWidth(){
		return displayMetrics.widthPixels;
	}
	
	public int getReadHeight(){
		return displayMetrics.heightPixels;
	}
	
	public int getHeight(){
		// Uses the display's current size rather than the metrics captured in the constructor, and
		// returns 0 when there is no activity.
		return activity != null ? activity.getWindowManager().getDefaultDisplay().getHeight() : 0 ;
	}
	
	public int getWidth(){
		return activity != null ? activity.getWindowManager().getDefaultDisplay().getWidth() : 0;
	}
}
