/*
 * Binds a list of audio Media items to rows showing a title and a thumbnail, and starts the
 * VideoPlayer activity in audio mode when a row is tapped. The constructor captures the activity,
 * the list and the shared ImageLoader. getView reuses row views through a ViewHolder stored in the
 * view's tag, and attaches a new click listener on each bind that passes the item's source URL and
 * title to playAudio.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.timeline.model.Media;
import com.dorvovio.wisefans.solarimpulse.videoplayer.VideoPlayer;

import java.util.ArrayList;

public class AudioListAdapter extends BaseAdapter {
    private Context mContext;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private ArrayList<Media> mAudioList;
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader;

    /**
     * The activity is kept so the player can be started from it, while the inflater uses the
     * application context. Thumbnails are cached on disc but not in memory and decoded as RGB_565.
     * The target view is reset before loading so a recycled row never shows the previous
     * thumbnail.
     */
    public AudioListAdapter(Activity activity, ArrayList<Media> mediaList) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mInflater = LayoutInflater.from(mContext);
        mAudioList = mediaList;
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(false).resetViewBeforeLoading(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view draws nothing.
        return mAudioList == null ? 0 : mAudioList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAudioList == null ? null : mAudioList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        final Media item = mAudioList.get(pos);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.time_line_list_audio_item, null);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_audio_title);
            holder.imvThumbAudio = (ImageView) convertView.findViewById(R.id.imv_thumb_audio);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTitle.setText(item.getTitle());

        mImageLoader.displayImage(item.getThumbnail(), holder.imvThumbAudio, mOptions);

        // The listener is replaced on every bind so a recycled row plays the item it now shows,
        // not the one it was first inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Items whose source URL is null or empty do nothing when tapped.
                if (!TextUtils.isEmpty(item.getSrcUrl())) {
                    playAudio(item.getSrcUrl(), item.getTitle());
                }

            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView tvTitle;
        ImageView imvThumbAudio;
    }

    /**
     * Sends the URL and title as extras to the VideoPlayer activity, plus streaming_audio set to
     * true.
     */
    private void playAudio(String src, String title) {
        Intent i = new Intent(mActivity, VideoPlayer.class);
        i.putExtra("streaming_url", src);
        i.putExtra("streaming_title", title);
        i.putExtra("streaming_audio", true);
        mActivity.startActivity(i);
    }

}
