package com.dorvovio.wisefans.solarimpulse.livesolar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;

import java.util.List;

/**
 * Top bar menu of the live screen: one cell per live page, with its icon and title. The selected
 * cell is highlighted; LiveSolarFragment changes the selection and calls notifyDataSetChanged.
 */
public class MainTopMenuAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * The list is kept by reference, not copied, so changes to it or to a menu's selection show
     * after notifyDataSetChanged.
     */
    private List<LiveSolarTopMenu> mMenus;

    public MainTopMenuAdapter(Context context, List<LiveSolarTopMenu> menus) {
        mInflater = LayoutInflater.from(context);
        mMenus = menus;
    }

    @Override
    public int getCount() {
        return mMenus.size();
    }

    @Override
    public Object getItem(int position) {
        return mMenus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled cell already carries its ViewHolder in its tag, so the findViewById lookups
        // run only when a cell is first inflated.
        if (convertView == null) {
            // The parent gives the layout parameters; false leaves adding the cell to the adapter
            // view.
            convertView = mInflater.inflate(R.layout.live_top_menu_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.live_menu_icon);
            holder.title = (TextView) convertView.findViewById(R.id.live_menu_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LiveSolarTopMenu menu = mMenus.get(position);
        holder.icon.setImageResource(menu.getResIcon());
        holder.title.setText(menu.getTitle());
        // The selected page is shown on the active colour, the others on the normal one.
        if (menu.isSelected()) {
            convertView.setBackgroundColor(convertView.getResources().getColor(R.color.active_slide_menu));
        } else {
            // Set in both branches: a recycled cell would otherwise keep the colour of the page it
            // showed before.
            convertView.setBackgroundColor(convertView.getResources().getColor(R.color.normal_slide_menu));
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
