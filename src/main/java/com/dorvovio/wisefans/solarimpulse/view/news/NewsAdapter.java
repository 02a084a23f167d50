/*
 * Binds a list of News items to list rows, one row layout per item, with image loading for the
 * thumbnails. A caller builds the adapter with an Activity and a list, then swaps in new data
 * through notifyListObjectChanged, which replaces the list and asks the attached view to redraw.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag, so every field of the
 * holder is rewritten on each bind.
 */
package com.dorvovio.wisefans.solarimpulse.view.news;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.model.vo.News;
import com.dorvovio.wisefans.solarimpulse.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter {
    /**
     * Starts as an empty list so that getCount returns 0 when the constructor gets a null context
     * or a null list; otherwise the adapter keeps the caller's list reference itself.
     */
    private List<News> mListObject = new ArrayList<News>();
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    
    /**
     * Every field but the empty list is set only when context is non-null, so getView needs a
     * non-null context to inflate rows.
     */
    public NewsAdapter(Activity context, List<News> objects) {
        if (context != null) {
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mImageLoader = ImageLoader.getInstance();
            mOptions = ImageUtils.getDisplayImageOptions(R.drawable.news_square, R.drawable.news_square);
            if (objects != null) {
                mListObject = objects;
            }
        }

    }

    /**
     * The argument must be non-null, since getCount calls size() on it straight away when the view
     * redraws.
     */
    public void notifyListObjectChanged(List<News> objectsChanged) {
        mListObject = objectsChanged;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListObject.size();
    }

    @Override
    public Object getItem(int position) {
        return mListObject.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated only when the list has no view to recycle; its child views are
        // looked up once and cached in the tag, and reused rows get the same holder back from the
        // tag.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.view_listview_row_news, null);
            holder = new ViewHolder();
            holder.content = (TextView) convertView.findViewById(R.id.txt_content);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
            holder.category = (TextView) convertView.findViewById(R.id.txt_category);
            holder.createDate = (TextView) convertView.findViewById(R.id.txt_createdate);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
            holder.likeView = (TextView) convertView.findViewById(R.id.likeView);
            holder.commentView = (TextView) convertView.findViewById(R.id.commentView);
            holder.shareView = (TextView) convertView.findViewById(R.id.shareView);
            holder.socialView = (TextView) convertView.findViewById(R.id.socialView);
            convertView.setTag(holder);
         } else {
            holder = (ViewHolder)convertView.getTag();
         }
        
        News news = mListObject.get(position);
        // Category 1 always shows the content as HTML, while other categories prefer a non-empty
        // title: category 0 with title "X" shows "X", but category 1 with title "X" and content
        // "<b>Y</b>" shows a bold "Y".
        if (news.category != 1 && news.title != null && news.title.length() > 0) {
			holder.content.setText(news.title);
		} else if (news.content != null) {
			holder.content.setText(Html.fromHtml(news.content));
		} else {
			holder.content.setText("");
		}
        
        holder.progressBar.setVisibility(View.GONE);
        holder.createDate.setText(news.getSimpleTime());

        
        // Each branch sets both the icon and the comment visibility because a recycled row still
        // carries the state of its last item; category 1 hides the comment count, and 0 or any
        // other value shows it.
        if(news.category == 1) {
        	holder.socialView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tw, 0, 0, 0);
        	holder.commentView.setVisibility(View.GONE);
        	holder.commentView.setText(news.commentCount + "");
        } else if(news.category == 0){
        	holder.socialView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_google_plus, 0, 0, 0);
        	holder.commentView.setVisibility(View.VISIBLE);
        	holder.commentView.setText(news.commentCount + "");
        } else {
        	holder.socialView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fb, 0, 0, 0);
        	holder.commentView.setVisibility(View.VISIBLE);
        	holder.commentView.setText(news.commentCount + "");
        }
        // Both branches set visibility so that a recycled row doesn't keep a thumbnail from its
        // previous item.
        if (news.thumbnail != null && news.thumbnail.length() > 0) {
			holder.thumbnail.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(news.thumbnail, holder.thumbnail, mOptions);
		} else {
			holder.thumbnail.setVisibility(View.GONE);
		}
        holder.category.setText(news.title);
		// Counts are joined with "" to make strings, because setText with a bare int would treat
		// the number as a string resource id.
		holder.likeView.setText(news.likeCount + "");
		holder.shareView.setText(news.shareCount + "");
        return convertView;
    }
    
    /**
     * Holds the child views of one inflated row so getView skips repeated findViewById lookups.
     */
    class ViewHolder {
    	TextView content;
        ImageView thumbnail;
        TextView category;
        TextView createDate;
        ProgressBar progressBar;
        TextView likeView;
        TextView commentView;
        TextView shareView;
        TextView socialView;
	}
}
