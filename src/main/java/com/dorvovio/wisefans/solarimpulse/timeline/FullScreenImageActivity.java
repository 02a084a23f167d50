/*
 * Shows one feed's images full screen in a swipeable pager. On creation it reads a feed id (stored
 * under the extra key "image") and a start page from the intent. It then queries the media table
 * for that feed's entries of type "image". If any rows come back, they are bound to a pager
 * adapter and the pager jumps to the requested page.
 */
package com.dorvovio.wisefans.solarimpulse.timeline;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.timeline.model.Media;
import com.dorvovio.wisefans.solarimpulse.timeline.widget.FullScreenImageAdapter;

import java.util.ArrayList;

/**
 * Full screen image activity.
 */
public class FullScreenImageActivity extends Activity {
    private ArrayList<Media> mImagesList;
    private String mFeedId;
    private int mPosition;

    private ViewPager mViewPager;
    private FullScreenImageAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_line_fullscreen_view);

        mViewPager = (ViewPager) findViewById(R.id.view_pager_fullscreen_view);

        if (getIntent().getExtras() != null) {
            mFeedId = getIntent().getExtras().getString("image");
            // Without extras, mFeedId stays null and mPosition stays 0, so the query runs with a
            // null feed id.
            mPosition = getIntent().getExtras().getInt("position");
        }
        mImagesList = DBHelper.getInstance().getTLMediaTable().getMediasByType(mFeedId, "image");

        // With a null or empty result no adapter is attached, so the pager stays blank and the
        // saved position is not applied.
        if (mImagesList != null && mImagesList.size() > 0) {
            mPagerAdapter = new FullScreenImageAdapter(this, mImagesList);
            mViewPager.setAdapter(mPagerAdapter);
            mViewPager.setCurrentItem(mPosition);
        }
    }
}
