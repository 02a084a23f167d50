/*
 * Binds a list of other apps to rows showing each app's name, its description rendered from HTML,
 * and its icon. The icon is loaded asynchronously by the shared ImageLoader. Row views are
 * recycled through a ViewHolder stored in each view's tag, and refill swaps in a new vector and
 * redraws.
 */
package com.dorvovio.wisefans.solarimpulse.view.setting;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.model.vo.MoreAppVO;
import com.dorvovio.wisefans.solarimpulse.util.ImageUtils;

import java.util.Vector;

public class MoreAppAdapter extends ArrayAdapter<MoreAppVO> {
	
	private Vector<MoreAppVO> items;
	private Activity mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions mOptions;

	public MoreAppAdapter(Activity activity, Vector<MoreAppVO> objects) {
		super(activity, R.layout.more_app_list_item, objects);
		items = objects;
		mContext = activity;
		imageLoader = ImageLoader.getInstance();
		// The display options with the two placeholder drawables are built once and reused for
		// every row.
		mOptions = ImageUtils.getDisplayImageOptions(R.drawable.ic_news_thumbnail_default, R.drawable.ic_loading);
	}
	
	public void refill(Vector<MoreAppVO> objects) {
		// Only this adapter's own list reference is replaced. ArrayAdapter's internal list keeps
		// the constructor argument, so getCount is taken from this adapter's own list.
		this.items = objects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its child views are looked up only when there is no recycled
		// view; recycled rows get their holder back from the tag.
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.more_app_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvAppName    = (TextView) convertView.findViewById(R.id.app_name);
			viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.app_desc);   
			viewHolder.imvApplogo     = (ImageView) convertView.findViewById(R.id.app_logo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		MoreAppVO moreapp = items.get(position);
	
		viewHolder.tvAppName.setText(moreapp.getApp_name());
		// Html.fromHtml turns markup in the description into styled spans, so tags show as
		// formatting rather than as literal text.
		Spanned htmlStr=Html.fromHtml(moreapp.getDescription());
		viewHolder.tvDescription.setText(htmlStr);
		// displayImage is called on every bind, so a recycled ImageView is pointed at the current
		// row's icon URL instead of keeping the previous row's.
		imageLoader.displayImage(moreapp.getApp_icon(), viewHolder.imvApplogo, mOptions);		
		return convertView;
	}

	class ViewHolder {
		TextView  tvAppName;
		TextView  tvDescription;
		ImageView imvApplogo;
	}
}
