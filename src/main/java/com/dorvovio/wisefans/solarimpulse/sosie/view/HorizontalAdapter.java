package com.dorvovio.wisefans.solarimpulse.sosie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;

import java.util.Vector;

/**
 * Players of the star look-alike screen, for its {@link HorizontalListView}: each with photo,
 * name, and look-alike score once a face has been compared (a score of 0 shows none). It reads
 * the caller's list directly, so refill with the same list just redraws it.
 */
public class HorizontalAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Vector<PlayerVO> mPlayers;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public HorizontalAdapter(Context context, Vector<PlayerVO> players) {
		mInflater = LayoutInflater.from(context);
		// The list is referenced, not copied. Changes made to it show after notifyDataSetChanged.
		mPlayers = players;
		mImageLoader = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.fb_no_avatar)
				.showImageForEmptyUri(R.drawable.fb_no_avatar)
				.showImageOnFail(R.drawable.fb_no_avatar)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Shows this list (new order or new scores).
	 */
	public void refill(Vector<PlayerVO> players) {
		mPlayers = players;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return mPlayers == null ? 0 : mPlayers.size();
	}

	@Override
	public Object getItem(int position) {
		// Called only for positions below getCount.
		return mPlayers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when refill reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.widget_sosie_player_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.widget_sosie_player_image);
			holder.name = (TextView) convertView.findViewById(R.id.widget_sosie_player_name);
			holder.percent = (TextView) convertView.findViewById(R.id.widget_sosie_player_percent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PlayerVO player = mPlayers.get(position);
		// The popular name is preferred, as in the players list.
		if (player.popular_name != null && player.popular_name.trim().length() > 0) {
			holder.name.setText(player.popular_name);
		} else {
			holder.name.setText(player.name);
		}
		if (player.frPercent > 0) {
			holder.percent.setText(player.frPercent + "%");
			holder.percent.setVisibility(View.VISIBLE);
		} else {
			// Cleared because a recycled row may still hold the previous player's score. INVISIBLE
			// keeps the space, so rows stay aligned.
			holder.percent.setText("");
			holder.percent.setVisibility(View.INVISIBLE);
		}
		// A null or empty image shows fb_no_avatar. RGB_565 uses half the memory of ARGB_8888 and
		// has no alpha.
		mImageLoader.displayImage(player.image, holder.image, mOptions);
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView name;
		TextView percent;
	}
}
