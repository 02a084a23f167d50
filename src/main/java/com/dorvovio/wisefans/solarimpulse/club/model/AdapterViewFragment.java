/*
 * Contract for a view that holds one typed item, redraws itself from it and takes a parent
 * Handler.
 */
package com.dorvovio.wisefans.solarimpulse.club.model;

import android.os.Handler;

import com.dorvovio.wisefans.solarimpulse.common.AdapterItem;

public interface AdapterViewFragment <ITEM extends AdapterItem> {
	public ITEM getData();
	public void setData(ITEM item);
	public void updateUI();
	public void setParent(Handler handler);
}
