/*
 * Builds one list of media items, opens a swipeable full-screen viewer at the chosen item, and
 * keeps the title and counter in step with the page shown. onCreate fills mItems once, and the
 * pager adapter, showInfo and the page-change listener all read that same list by position. Photos
 * load through the shared ImageLoader with the options built in onCreate, which must exist before
 * the adapter is set. Video pages show their thumbnail and a play button, and playVideo sends
 * YouTube addresses to VideoActivity and any other address to VideoPlayer.
 */
package com.dorvovio.wisefans.solarimpulse.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.media.MediaItem;
import com.dorvovio.wisefans.solarimpulse.media.db.DBManager;
import com.dorvovio.wisefans.solarimpulse.media.db.MediaTable;
import com.dorvovio.wisefans.solarimpulse.media.util.MediaConfig;
import com.dorvovio.wisefans.solarimpulse.videoplayer.VideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows one photo full size, and lets the user swipe to the others of the same list. The list is
 * either passed whole in "media_item" (the photo grid passes one month), or read from the media
 * table: the album "album_id", or every video when it is "-1". "media_item_selected" is the
 * position to open, and "media_item_id" the id expected there. A video item shows its thumbnail
 * with a play button that starts the player.
 */
public class ImageViewerActivity extends ActivityBase {
	public static final String EXTRA_ALBUM_ID = "album_id";
	public static final String EXTRA_SELECTED = "media_item_selected";
	public static final String EXTRA_ITEM_ID = "media_item_id";
	public static final String EXTRA_ITEMS = "media_item";
	private static final String VIDEO_ALBUM_ID = "-1";

	/**
	 * Filled only in onCreate, before the adapter is set; getCount and every page read it by
	 * position.
	 */
	private ArrayList<MediaItem> mItems = new ArrayList<MediaItem>();
	private ViewPager mPager;
	private TextView mTitleView;
	private TextView mCounterView;
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("type", "Image Viewer");
		// Logs a screen-opened event tagged with this screen's type.
		logEventFlurryAgent("Screen opened", articleParams);

		setContentView(R.layout.image_viewer_layout);
		mPager = (ViewPager) findViewById(R.id.viewer_pager);
		mTitleView = (TextView) findViewById(R.id.viewer_title);
		mCounterView = (TextView) findViewById(R.id.viewer_counter);
		findViewById(R.id.viewer_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mImageLoader = ImageLoader.getInstance();
		// Full-size photos go only to the disc cache, and RGB_565 takes 2 bytes per pixel against
		// 4 for ARGB_8888, halving each decoded bitmap; an empty or failed address shows the
		// placeholder drawable.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
				.showImageForEmptyUri(R.drawable.photo_square_huge).showImageOnFail(R.drawable.photo_square_huge)
				.resetViewBeforeLoading(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		Intent intent = getIntent();
		// With no extra the viewer starts at position 0.
		int selected = intent.getIntExtra(EXTRA_SELECTED, 0);
		String itemId = intent.getStringExtra(EXTRA_ITEM_ID);

		ArrayList<MediaItem> passed = (ArrayList<MediaItem>) intent.getSerializableExtra(EXTRA_ITEMS);
		// Only a null extra falls through to the table, so an empty passed list wins and leaves
		// the viewer empty.
		if (passed != null) {
			mItems.addAll(passed);
		} else {
			String albumId = intent.getStringExtra(EXTRA_ALBUM_ID);
			MediaTable table = DBManager.getInstance(getApplicationContext()).getMediaTable();
			MediaConfig config = MediaConfig.getInstance(getApplicationContext());
			// Same queries and order as the list that was tapped, so its position matches here.
			if (albumId == null || VIDEO_ALBUM_ID.equals(albumId)) {
				mItems.addAll(table.fetchAllVideoItem(config.getItemSortType()));
			} else {
				mItems.addAll(table.fetchAllRowsInAlbum(albumId, config.getItemSortType(), config.getFilterType()));
			}
		}

		// The id wins over the position when the list changed since the tap.
		if (itemId != null && (selected >= mItems.size() || selected < 0 || !itemId.equals(mItems.get(selected).id))) {
			// Example: position 5 in a list that now has 4 items fails the check, so the id is
			// searched; found at index 2, the viewer opens there. If it is not found, selected
			// stays 5 and the check below resets it to 0.
			for (int i = 0; i < mItems.size(); i++) {
				if (itemId.equals(mItems.get(i).id)) {
					selected = i;
					break;
				}
			}
		}
		// Also covers an empty list: selected becomes 0 and showInfo then blanks both texts.
		if (selected < 0 || selected >= mItems.size())
			selected = 0;

		mPager.setAdapter(new ViewerPagerAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showInfo(position);
			}
		});
		mPager.setCurrentItem(selected);
		// setCurrentItem on a pager already at that page does not fire onPageSelected, so the
		// texts for the first page are set here directly.
		showInfo(selected);

		if (mItems.isEmpty()) {
			showToastMassage(R.string.no_item);
		}
	}

	private void showInfo(int position) {
		// Reached with an empty list, because onCreate still calls showInfo(0).
		if (position < 0 || position >= mItems.size()) {
			mTitleView.setText("");
			mCounterView.setText("");
			return;
		}
		MediaItem item = mItems.get(position);
		mTitleView.setText(item.title);
		// The counter is 1-based: position 0 of 12 items shows "1/12".
		mCounterView.setText((position + 1) + "/" + mItems.size());
	}

	private boolean isVideo(MediaItem item) {
		// Compared without case, so "Video" and "VIDEO" both count; a null type is treated as a
		// photo.
		return item.type != null && item.type.equalsIgnoreCase("video");
	}

	/**
	 * YouTube links play in VideoActivity with the video id; any other address is streamed by
	 * VideoPlayer.
	 */
	private void playVideo(MediaItem item) {
		String videoID = getYoutubeVideoID(item.url);
		Intent i;
		// An empty match from the pattern counts as no id, so such an address is streamed instead.
		if (!TextUtils.isEmpty(videoID)) {
			i = new Intent(this, VideoActivity.class);
			i.putExtra("url", videoID);
		} else {
			i = new Intent(this, VideoPlayer.class);
			i.putExtra(VideoPlayer.STREAMING_URL, item.url);
			i.putExtra(VideoPlayer.STREAMING_TITLE, item.title);
		}
		startActivity(i);
	}

	private String getYoutubeVideoID(String uri) {
		if (uri == null)
			return null;
		Pattern pattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/|&v=)[^#\\&\\?]*");
		Matcher matcher = pattern.matcher(uri);
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}

	private class ViewerPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching, then added once below with addView.
			View page = LayoutInflater.from(container.getContext()).inflate(R.layout.image_viewer_page_item,
					container, false);
			ImageView imageView = (ImageView) page.findViewById(R.id.viewer_image);
			View playView = page.findViewById(R.id.viewer_play);
			final View progress = page.findViewById(R.id.viewer_progress);
			final MediaItem item = mItems.get(position);

			String uri;
			if (isVideo(item)) {
				// Video pages always load their thumbnail, never the video address.
				uri = item.urlThumbnail;
				playView.setVisibility(View.VISIBLE);
				playView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playVideo(item);
					}
				});
			} else {
				// The full-size photo; its thumbnail only when it has no own address.
				uri = TextUtils.isEmpty(item.url) ? item.urlThumbnail : item.url;
				playView.setVisibility(View.GONE);
			}

			// The spinner is shown when loading starts and hidden on each end of the load:
			// failure, completion or cancellation.
			mImageLoader.displayImage(uri, imageView, mOptions, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progress.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					progress.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					progress.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					progress.setVisibility(View.GONE);
				}
			});

			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the page view returned by instantiateItem.
			container.removeView((View) object);
		}
	}
}
