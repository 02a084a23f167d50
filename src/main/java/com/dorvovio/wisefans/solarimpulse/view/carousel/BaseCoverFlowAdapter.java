package com.dorvovio.wisefans.solarimpulse.view.carousel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a {@link CoverFlow}: subclasses build each cover in getCoverFlowItem, which gets the
 * view to reuse (or null) like getView does.
 */
public abstract class BaseCoverFlowAdapter extends BaseAdapter {

	/**
	 * Final, so every cover goes through getCoverFlowItem.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return getCoverFlowItem(position, convertView, parent);
	}

	/**
	 * Returns the cover at this position, filling reuseableView when it is not null.
	 */
	public abstract View getCoverFlowItem(int position, View reuseableView, ViewGroup viewGroup);
}
