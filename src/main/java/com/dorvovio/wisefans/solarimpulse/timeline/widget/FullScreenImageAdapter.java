/*
 * Shows a list of media items as swipeable full-screen pages. For each page the pager asks for,
 * instantiateItem builds a new black ImageView, adds it to the container and asks the shared
 * ImageLoader to fill it from the item's source URL in the background. destroyItem takes that view
 * out again, so no page view is ever reused.
 */
package com.dorvovio.wisefans.solarimpulse.timeline.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvovio.wisefans.solarimpulse.timeline.model.Media;

import java.util.ArrayList;

/**
 * Pager adapter showing one feed image per page, whole and centred on black, loaded from the
 * image's source URL.
 */
public class FullScreenImageAdapter extends PagerAdapter {
    private Activity mActivity;
    private ArrayList<Media> mImagesList;
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader;

    public FullScreenImageAdapter(Activity activity, ArrayList<Media> imagesList) {
        mActivity = activity;
        mImagesList = imagesList;
        // Images are cached on disc only, not in memory, and decoded as RGB_565, which uses half
        // the bytes per pixel of ARGB_8888; the view is cleared before each load.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
                .resetViewBeforeLoading(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing and does not throw.
        return mImagesList == null ? 0 : mImagesList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object returned by instantiateItem is the ImageView itself, so a plain identity
        // check matches a page to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mActivity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The position must lie below getCount().
        mImageLoader.displayImage(mImagesList.get(position).getSrcUrl(), imageView, mOptions);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
