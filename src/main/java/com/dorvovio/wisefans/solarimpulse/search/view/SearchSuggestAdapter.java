/*
 * Binds a list of suggestion strings to rows that each hold one underlined TextView. It uses the
 * holder pattern: a row is inflated once, its TextView is cached in the tag, and recycled rows
 * reuse that cached view. A null list behaves as empty for counting.
 */
package com.dorvovio.wisefans.solarimpulse.search.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;

import java.util.ArrayList;

public class SearchSuggestAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<String> mSuggestList;

	public SearchSuggestAdapter(Context context, ArrayList<String> suggestList) {
		mContext = context;
		mSuggestList = suggestList;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is not called for it.
		return mSuggestList == null? 0: mSuggestList.size();
	}

	@Override
	public Object getItem(int position) {
		// Null or empty lists yield null; otherwise an index outside the list throws
		// IndexOutOfBoundsException.
		return (mSuggestList == null || mSuggestList.size() == 0)? null: mSuggestList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			// Inflating with no parent means the layout's root parameters are not applied from the
			// parent.
			v = mInflater.inflate(R.layout.search_suggest_item, null);

			holder = new ViewHolder();
			holder.tvSuggest = (TextView) v.findViewById(R.id.tv_search_suggest);
			
			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		// OR-ing in the underline flag on every bind is harmless when a recycled row already has
		// it set.
		holder.tvSuggest.setPaintFlags(holder.tvSuggest.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		holder.tvSuggest.setText(mSuggestList.get(pos));

		return v;
	}

	static class ViewHolder {
		TextView tvSuggest;
	}

}
