package com.dorvovio.wisefans.solarimpulse.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter of the title bar's spinner: the closed spinner shows the chosen entry's title, and the
 * drop-down list shows every title with the selected one checked. It reads the caller's list
 * directly, so changes to that list (and to the items' selected flags) show after
 * notifyDataSetChanged.
 */
public class MainSpinnerAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<MainSpinnerItem> mItems;

    public MainSpinnerAdapter(Context context, List<MainSpinnerItem> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the spinner asks for no positions.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public MainSpinnerItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Views handed back for reuse come from this same layout, whose root is a TextView, so
            // the cast below holds.
            convertView = mInflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getTitle());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // This layout's root is a CheckedTextView, which the cast and the check mark depend
            // on.
            convertView = mInflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        MainSpinnerItem item = getItem(position);
        CheckedTextView view = (CheckedTextView) convertView;
        view.setText(item.getTitle());
        view.setChecked(item.isSelected());
        return convertView;
    }
}
