/*
 * Binds a horizontal strip of video and image Media thumbnails, overlays a play button on videos,
 * and routes taps either to a player or to a full-screen image viewer. At construction it counts
 * the video items once; getView uses that count to turn a list position into an image index for
 * FullScreenImageActivity. Video taps go through playVideo, which uses getVideoID to choose
 * between VideoActivity, given an extracted ID, and VideoPlayer, given the raw URL.
 */
package com.dorvovio.wisefans.solarimpulse.timeline.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.VideoActivity;
import com.dorvovio.wisefans.solarimpulse.timeline.FullScreenImageActivity;
import com.dorvovio.wisefans.solarimpulse.timeline.model.Media;
import com.dorvovio.wisefans.solarimpulse.videoplayer.VideoPlayer;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HorizontalListAdapter extends BaseAdapter {
    private Activity mActivity;
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Media> mMediaList;
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader;
    /**
     * Number of items whose type is "video", fixed at construction from the list as it was then.
     */
    private int mVideoCount;

    public HorizontalListAdapter(Activity activity, ArrayList<Media> mediaList) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mMediaList = mediaList;
        mInflater = LayoutInflater.from(mContext);
        // Shows the video drawable while a thumbnail loads; otherwise these are the same
        // disc-only, RGB_565 options the other timeline adapters use.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(false).showImageOnLoading(R.drawable.video)
                .resetViewBeforeLoading(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        mImageLoader = ImageLoader.getInstance();
        mVideoCount = getVideoCount();
    }

    @Override
    public int getCount() {
        return mMediaList == null ? 0 : mMediaList.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike the audio adapter, this also returns null for a position past the end instead of
        // indexing out of range.
        return (mMediaList == null || mMediaList.size() <= position) ? null : mMediaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Media item = mMediaList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.time_line_horizontal_list_item, null);
            holder.imv = (ImageView) convertView.findViewById(R.id.imv_horizontal);
            holder.imvPlayButton = (ImageView) convertView.findViewById(R.id.imv_play_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Type strings are matched exactly, and the recycled view's play-button visibility is
        // rewritten for both video and image.
        if (item.getType().equals("video")) {
            holder.imvPlayButton.setVisibility(View.VISIBLE);
        } else if (item.getType().equals("image")) {
            holder.imvPlayButton.setVisibility(View.GONE);
        }

        holder.imv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (item.getType().equals("video")) {
                    // The title is passed as an empty string, so a VideoPlayer launch gets an
                    // empty title extra.
                    playVideo(item.getSrcUrl(), "");
                } else if (item.getType().equals("image")) {
                    Intent i = new Intent(mActivity, FullScreenImageActivity.class);
                    i.putExtra("image", item.getFeedId());
                    // Subtracting the video count gives the index among images when videos come
                    // before images in the list. For example, with 2 videos, position 3 is sent as
                    // 1, alongside the feed id under "image".
                    i.putExtra("position", position - mVideoCount);
                    mActivity.startActivity(i);
                }
            }
        });

        mImageLoader.displayImage(item.getThumbnail(), holder.imv, mOptions);

        return convertView;
    }

    static class ViewHolder {
        ImageView imv;
        ImageView imvPlayButton;
    }

    /**
     * "video".equals tolerates a null type and counts it as a non-video item.
     */
    private int getVideoCount() {
        int count = 0;
        for (Media media : mMediaList) {
            if ("video".equals(media.getType())) {
                count++;
            }
        }
        return count;
    }

    private void playVideo(String src, String title) {
        // A null or empty ID falls back to VideoPlayer with the full source URL. This covers both
        // no match and a match with nothing after the marker.
        String videoID = getVideoID(src);
        Intent i = null;
        if (!TextUtils.isEmpty(videoID)) {
            i = new Intent(mActivity, VideoActivity.class);
            i.putExtra("url", videoID);
        } else {
            i = new Intent(mActivity, VideoPlayer.class);
            i.putExtra("streaming_url", src);
            i.putExtra("streaming_title", title);
        }
        mActivity.startActivity(i);
    }

    /**
     * The lookbehind anchors the match just after watch?v=, /videos/, embed/ or &v=, and takes
     * characters up to the first #, & or ?. For example, "watch?v=abc123&t=5" yields "abc123".
     * Returns null when no marker appears; the pattern is compiled on each call.
     */
    public String getVideoID(String uri) {
        String youtubeLinkRegex = "(?<=watch\\?v=|/videos/|embed\\/|&v=)[^#\\&\\?]*";
        Pattern compiledPattern = Pattern.compile(youtubeLinkRegex);
        Matcher matcher = compiledPattern.matcher(uri);

        if (matcher.find()) {
            return matcher.group();
        } else {
            return null;
        }
    }

}
