/*
 * Grid adapter contract that groups items under headers: the header count, the items per header,
 * and a view for each header.
 */
package com.dorvovio.wisefans.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersBaseAdapter extends ListAdapter {

    View getHeaderView(int section, View convertView, ViewGroup parent);

    int getCountForHeader(int header);

    int getNumHeaders();

}
