/*
 * A RelativeLayout that fills its parent and holds one inflated search_category_item view as its
 * only child, all built in the constructor.
 */
package com.dorvovio.wisefans.solarimpulse.view.swipeytabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorvovio.wisefans.solarimpulse.R;

public class SearchListView extends RelativeLayout {
    Context mContext;
    
    public SearchListView(Context context) {
        super(context);
        
        mContext = context;
        
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
        setLayoutParams(params);
        
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Inflated with a null root, so the XML root's layout parameters are dropped and addView
        // applies defaults.
        View v = inflater.inflate(R.layout.search_category_item,null);
        this.addView(v);
    }
}
