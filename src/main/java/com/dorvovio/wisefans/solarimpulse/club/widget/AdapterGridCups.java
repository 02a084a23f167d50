/*
 * Grid adapter that shows each Champion's year in one text cell. The list is sorted in place by
 * Champion's natural order on construction and on each setDataList, so the caller's own list is
 * reordered too, and positions in getView follow that sorted order.
 */
package com.dorvovio.wisefans.solarimpulse.club.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.club.model.Champion;

import java.util.ArrayList;
import java.util.Collections;

public class AdapterGridCups extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<Champion> mList;
	
	public AdapterGridCups(Context context,ArrayList<Champion> list){
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(context);
		// Sorting after mList is assigned means the very first getView already sees sorted
		// positions.
		sortDataList();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end returns null instead of throwing.
		return mList!=null && position<mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		Champion item = mList.get(pos);
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.club_cup_grid_item, null);
		}
		// The cast expects the root of club_cup_grid_item to be a TextView; a different root type
		// throws ClassCastException.
		TextView textView = (TextView)convertView;
		textView.setText(item.getYear());
		return convertView;
	}

	private void sortDataList() {
		// A null or empty list is skipped, so it reaches getCount as 0 rather than failing here.
		if (mList != null && mList.size() > 0) {
			Collections.sort(mList);
		}
	}
	
	/**
	 * The list is replaced and sorted but no redraw is triggered; callers must call
	 * notifyDataSetChanged themselves.
	 */
	public void setDataList(ArrayList<Champion> list){
		mList = list;
		sortDataList();
	}

}
