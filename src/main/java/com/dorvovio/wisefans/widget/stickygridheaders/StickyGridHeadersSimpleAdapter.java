package com.dorvovio.wisefans.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Headers are resolved per item position, and items that share a header id are grouped under one
 * header.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

	/* 
	 * Returns the header view for the item at position 'position'.
	 */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /*
     * Returns a unique id uniquely identifying the current header
     */
    long getHeaderId(int position);

}
