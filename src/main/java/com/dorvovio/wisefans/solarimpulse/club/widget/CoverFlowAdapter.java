/*
 * Cover-flow adapter that loads a list of image URLs into CustomViewGroup items through Universal
 * Image Loader. A base width from the display metrics is computed once at construction and used to
 * size every item. The URL list can be swapped with notifyListObjectChanged, which redraws, or
 * with setData, which does not.
 */
package com.dorvovio.wisefans.solarimpulse.club.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dorvovio.wisefans.solarimpulse.view.carousel.BaseCoverFlowAdapter;
import com.dorvovio.wisefans.solarimpulse.view.carousel.CoverFlow;
import com.dorvovio.wisefans.solarimpulse.view.carousel.CustomViewGroup;

import java.util.List;

public class CoverFlowAdapter extends BaseCoverFlowAdapter {
	public static final int TYPE_LIST_REPLACED = 0;
	public static final int TYPE_LIST_ADDED = 1;
	
	public static final int MODE_LOCAL = 0;
	public static final int MODE_SERVER = 1;
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private List<String> mImageUrls;
	private Activity mActivity;
	private DisplayImageOptions mOptions;
	private int mDeviceWidth;

	public CoverFlowAdapter(Activity activity, List<String> imageUrls) {
		mActivity = activity;
		mImageUrls = imageUrls;
		// Images are cached on disk only, decoded as RGB_565 at two bytes per pixel, and the
		// recycled view is cleared before each load so a stale picture does not show.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(true).resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		initDeviceWidth(activity);
	}

	@Override
	public int getCount() {
		return mImageUrls.size();
	}

	/**
	 * In landscape the base width is 4/5 of the screen height, for example 1920x1080 gives
	 * 1080*4/5 = 864; in portrait it is the full width, for example 1080.
	 */
	public void initDeviceWidth(Activity act) {
		try {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);
			int width = displayMetrics.widthPixels;
			int height = displayMetrics.heightPixels;
			if (width > height)  {
				mDeviceWidth = height * 4 / 5;
			} else {
				mDeviceWidth = width;
			}
		} catch (Exception e) {
			// Falls back to 500 pixels if the window or display metrics cannot be read.
			mDeviceWidth = 500;
		}
	}

	@Override
	public Object getItem(int position) {
		return mImageUrls.get(position);
	}

	/**
	 * A null list is ignored; otherwise the reference is swapped and the view is told to redraw.
	 */
	public void notifyListObjectChanged(List<String> objectsChanged) {
		if (objectsChanged != null) {
			mImageUrls = objectsChanged;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getCoverFlowItem(final int position, View reuseableView,
			ViewGroup viewGroup) {
		CustomViewGroup customViewGroup = null;
		// A recycled view keeps the size it was given when first created.
		if (reuseableView != null) {
			customViewGroup = (CustomViewGroup) reuseableView;
		} else {
			customViewGroup = new CustomViewGroup(viewGroup.getContext(),
					mDeviceWidth);
			// Items are 2/5 of the base width wide and 8/15 of it tall, for example a base of 1080
			// gives 432 by 576.
			customViewGroup.setLayoutParams(new CoverFlow.LayoutParams(
					(mDeviceWidth * 2) / 5, (mDeviceWidth * 8) / 15));
		}
		final ImageView imv = customViewGroup.getImageView();
		mImageLoader.displayImage(mImageUrls.get(position), imv, mOptions, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
				}
				
				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				}
				
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					// The white background is set only once a load succeeds, so failed or
					// cancelled items keep their earlier background.
					imv.setBackgroundColor(mActivity.getResources().getColor(android.R.color.white));
				}
				
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
				}
			});
		return customViewGroup;
	}

	/**
	 * Unlike notifyListObjectChanged, this neither skips null nor triggers a redraw.
	 */
	public void setData(List<String> list) {
		mImageUrls = list;
	}
	
}
