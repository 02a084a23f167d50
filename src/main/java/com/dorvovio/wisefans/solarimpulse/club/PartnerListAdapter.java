/*
 * Adapts a partner list to a grid with sticky headers: each cell shows a partner thumbnail, and
 * cells are grouped under headers by event name. Event names are trimmed and upper-cased before
 * grouping, so "Expo" and " expo" share a header. Header ids are handed out lazily in getHeaderId.
 * Group sizes come only from calculateParnerGroupSize, which must run before headers are drawn or
 * every badge reads 0. The adapter reads the list it was given directly.
 */
package com.dorvovio.wisefans.solarimpulse.club;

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
import com.dorvovio.wisefans.solarimpulse.club.model.Partner;
import com.dorvovio.wisefans.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.HashMap;
import java.util.List;

public class PartnerListAdapter extends BaseAdapter implements
		StickyGridHeadersSimpleAdapter {

	private List<Partner> mItems;
	/**
	 * Maps each normalized event name to its header id. Ids start at 1, and 0 is left for partners
	 * with no event name.
	 */
	private HashMap<String, Long> mHeaderIds = new HashMap<String, Long>();
	private HashMap<String, Integer> mPartnerGroupSize = new HashMap<String, Integer>();
	private long mMaxHeaderId = 0;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	public PartnerListAdapter(Context context, List<Partner> objects) {
		mInflater = LayoutInflater.from(context);
		mItems = objects;
		// A placeholder drawable is shown for an empty URI, while loading and on failure. Images
		// are cached on disk, not in memory, and decoded as RGB_565 at 2 bytes per pixel instead
		// of 4 for ARGB_8888.
		mOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.showImageForEmptyUri(R.drawable.photo_square_huge)
		.showImageOnLoading(R.drawable.photo_square_huge)
		.showImageOnFail(R.drawable.photo_square_huge)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		mImageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * Counts partners per trimmed, upper-cased event name for the header badge; PartnerActivity
	 * runs it once on each new adapter. Calling it twice doubles every count; partners with a
	 * null event name are not counted.
	 */
	public void calculateParnerGroupSize() {
		for(Partner part : mItems) {
			if (part.getEventName() == null) {
				continue;
			}
			String key = part.getEventName().trim().toUpperCase();
			Integer count = mPartnerGroupSize.get(key);
			if (count != null) {
				count++;
				mPartnerGroupSize.put(key, count);
			} else {
				mPartnerGroupSize.put(key, 1);
			}
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		if ((position >= 0) && (position < mItems.size())) {
            return mItems.get(position);
        }
        return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
    public boolean areAllItemsEnabled() {
        return false;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled cells reuse the holder stored in their tag, which avoids repeated findViewById
		// calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_photo_grid, parent, false);
			holder = new ViewHolder();
			holder.thumbnailView = (ImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Partner item = mItems.get(position);
		
		mImageLoader.displayImage(item.getPartnerThumbnail(), holder.thumbnailView, mOptions);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Ids depend on the order in which names are first seen. For example, "Expo", " expo",
		// "Summit" gives EXPO=1, EXPO=1, SUMMIT=2. Once assigned, an id stays fixed for this
		// adapter's lifetime.
		Partner item =  mItems.get(position);
		long headerId = 0;
		if (item.getEventName() != null) {
			String key = item.getEventName().trim().toUpperCase();
			Long val = mHeaderIds.get(key);
			if (val == null) {
				mMaxHeaderId ++; 
				val = mMaxHeaderId ;
				mHeaderIds.put(key, val);
			}
			headerId = val;
		}
		return headerId;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.header_partner_grid_view, parent, false);
            holder = new HeaderViewHolder();
            holder.titleView = (TextView) convertView.findViewById(android.R.id.text1);
            holder.photoCountView = (TextView) convertView.findViewById(R.id.countView);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.arrowView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        
        
        // set header text to the event name
        Partner item = mItems.get(position);
        if (item.getEventName() != null) {
        	// The title is upper-cased but not trimmed, while the grouping key is trimmed.
        	holder.titleView.setText(item.getEventName().toUpperCase());
        } else {
        	holder.titleView.setText("");
        }
        // The arrow reflects isShow of the partner at the header's position.
        if(item.isShow()){
        	holder.arrowView.setImageResource(R.drawable.ic_less_arrow);
        } else {
        	holder.arrowView.setImageResource(R.drawable.ic_more_arrow);
        }
        
        // A null event name gives a null key. HashMap.get(null) then returns null, so the badge
        // shows 0.
        String key = item.getEventName() != null ? item.getEventName().trim().toUpperCase() : null;
        Integer count = mPartnerGroupSize.get(key);
        if (count == null) {
        	count = 0;
        }
        holder.photoCountView.setText(count+"");
        
		// Setting any listener makes the header clickable, so taps on it are taken by this no-op
		// handler.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

        return convertView;
	}

	private class HeaderViewHolder {
        TextView titleView;
        TextView photoCountView;
        ImageView arrowView;
    }

    private class ViewHolder {
        ImageView thumbnailView;
    }

}
