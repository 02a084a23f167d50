/*
 * Binds a list of Cast to a sticky-header grid, showing each cast's name and a thumbnail loaded
 * through ImageLoader. The adapter holds the caller's list by reference. Callers change that list
 * in place and then call notifyDataSetChanged or setShowHeader, both of which reset the header-id
 * table. With headers off, every item reports header id 0 and header views are hidden.
 */
package com.dorvovio.wisefans.solarimpulse.view.castandtechcommittee;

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
import com.dorvovio.wisefans.solarimpulse.model.vo.Cast;
import com.dorvovio.wisefans.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.HashMap;
import java.util.List;

public class TeamAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	private LayoutInflater mInflater;
	private List<Cast> mItems;
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;
	/**
	 * Maps a trimmed, upper-cased category to an id, assigned in the order getHeaderId first meets
	 * it. Ids start at 1, leaving 0 for no header.
	 */
	private HashMap<String, Long> mHeaderIds = new HashMap<String, Long>();
    private long mMaxHeaderId = 0;
    private boolean mShowHeader = true;
	
	public TeamAdapter(Context context, List<Cast> objects) {
		this.mInflater = LayoutInflater.from(context);
		this.mItems = objects;
		// Disk cache only, with the same placeholder for an empty URI, while loading and on
		// failure. RGB_565 uses 2 bytes per pixel instead of 4.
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
	
	public void setShowHeader(boolean showHeader){
		this.mShowHeader = showHeader;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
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
		// A recycled cell reuses its tagged holder instead of repeating the view lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_team, parent, false);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.nameView);
			holder.thumbnailView = (ImageView) convertView.findViewById(R.id.avatarView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Cast item = mItems.get(position);
		holder.titleView.setText(item.castName);
		mImageLoader.displayImage(item.thumbnail, holder.thumbnailView, mOptions);
		return convertView;
    }

    @Override
	public long getHeaderId(int position) {
    	Cast cast = mItems.get(position);
    	// Items whose categories differ only by case or surrounding spaces share a header.
    	// "Forward" and " forward " both map to FORWARD with id 1, and a later "Staff" gets id 2.
    	// A null category or hidden headers give 0.
    	if (cast.category!=null && mShowHeader){
    		String header = cast.category.trim().toUpperCase();
    		Long id = mHeaderIds.get(header);
            if (id == null) {
                mMaxHeaderId++;
                id = mMaxHeaderId;
                mHeaderIds.put(header, id);
            }
            return id;
    	}
    	else{
    		return 0;
    	}
		
	}
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.header_team_grid_view, parent, false);
            holder = new HeaderViewHolder();
            holder.titleView = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        Cast item = mItems.get(position);
        // The text is upper-cased but not trimmed, unlike the key used for header ids.
        if(item.category!=null)
        	holder.titleView.setText(item.category.toUpperCase());
        else
        	holder.titleView.setText("");

        if (mShowHeader){
        	convertView.setVisibility(View.VISIBLE);
        }
        else{
        	// Hidden headers are kept in the layout with visibility GONE, matching the id 0 that
        	// getHeaderId then returns.
        	convertView.setVisibility(View.GONE);
        }
        
        return convertView;
    }
    
       @Override
	    public void notifyDataSetChanged()
	    {
	        // The table is reset before the base call, so ids are handed out from 1 again as the
	        // grid queries the new contents.
	        mHeaderIds.clear();
	        mMaxHeaderId = 0;
	        super.notifyDataSetChanged();
	    }

    private class HeaderViewHolder {
        TextView titleView;
    }

    private class ViewHolder {
        TextView titleView;
        ImageView thumbnailView;
    }
}
