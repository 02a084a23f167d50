/*
 * List adapter for Title rows that shows each title's name on alternating light and dark
 * backgrounds. Titles are sorted in place by name on construction and in setData, so the caller's
 * list changes order as well. Rows are recycled through a ViewHolder kept in each view's tag,
 * which saves repeating findViewById.
 */
package com.dorvovio.wisefans.solarimpulse.club.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.club.model.Title;

import java.util.ArrayList;
import java.util.Collections;

public class AdapterListTitle extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<Title> mListTitle;
	
	public AdapterListTitle(Context context,ArrayList<Title> list){
		mContext = context;
		mListTitle = list;
		mInflater = LayoutInflater.from(context);
		// Sorting right after assignment keeps positions consistent with the name order from the
		// first draw.
		sortDataList();
	}
	
	@Override
	public int getCount() {
		return mListTitle == null ? 0 : mListTitle.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end yields null rather than an IndexOutOfBoundsException.
		return mListTitle!=null && position<mListTitle.size() ? mListTitle.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		Title item = mListTitle.get(pos);
		ViewHolder viewHolder;
		// A fresh view gets its holder stored as a tag; recycled views take the same holder back
		// in the else branch.
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.club_title_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView)convertView.findViewById(R.id.tv_club_title_name);			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		viewHolder.tvTitle.setText(item.getName());
		// Even positions (0, 2, 4) get the light drawable and odd ones the dark one; it is set on
		// every call, so a recycled view never keeps the shade of its previous row.
		if(pos % 2 ==0){
			convertView.setBackgroundResource(R.drawable.club_title_item_background_light);
		}else{
			convertView.setBackgroundResource(R.drawable.club_title_item_background_dark);
		}
		return convertView;
	}
	
	private void sortDataList() {
		if (mListTitle != null && mListTitle.size() > 0) {
			Collections.sort(mListTitle);
		}
	}
	
	/**
	 * The list is replaced and sorted but no redraw is triggered; callers must call
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<Title> list) {
		mListTitle = list;
		sortDataList();
	}
	
	/**
	 * Caches the name TextView so recycled rows skip the lookup.
	 */
	static class ViewHolder{
		TextView tvTitle;
	}
}
