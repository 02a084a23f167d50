/*
 * Adapter that binds a Vector of CommentVO objects into comment_item rows for a WFCommentViewer
 * activity. getView fills in the message, the author and the formatted creation time. It hides the
 * image, like count and like button, and shows the delete button only on comments the current user
 * wrote. Delete clicks are forwarded to the activity. It also drives paging: maxPosition records
 * the furthest row bound so far, and reaching a new row whose 1-based index is a multiple of 10
 * asks the activity to load more.
 */
package com.dorvovio.wisefans.solarimpulse.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.WFCommentViewer;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.vo.CommentVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.WFUser;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;

import java.text.ParseException;
import java.util.Vector;

public class WFCommentAdapter extends BaseAdapter {

    private Vector<CommentVO> data;
    /**
     * Static, so every adapter instance shares one inflater, which each constructor call replaces.
     */
    private static LayoutInflater inflater=null;
    private WFCommentViewer activity;
	private WFUser currentUser = null;
	private int maxPosition = 0;

    public WFCommentAdapter(Activity activity, Vector<CommentVO> d) {
        data=d;
        // The cast means any Activity other than a WFCommentViewer fails here with a
        // ClassCastException.
        this.activity= (WFCommentViewer) activity;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        maxPosition = 0;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }
    
    public void notifyDataSetChanged() {
    	super.notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // The user is looked up for every row, so the delete-button check follows the current
        // login.
        currentUser = WFAccountProxy.getInstance().getCurrentUser();
        final CommentVO comment = data.get(position);
        if(convertView==null)
            vi = inflater.inflate(R.layout.comment_item, null);

        if (comment != null) {
	        // Load more information if necessary
        	int temp = position + 1;
	        // Trace: position 9 gives temp 10, and 10 % 10 == 0, so loadMoreComment(10) runs if
	        // maxPosition is below 9; scrolling back to row 9 later does not repeat the call,
	        // because maxPosition is by then at least 9.
	        if (position > maxPosition && temp % 10 == 0) {
	        	WFLog.getInstance().logD("WFCommentAdapter", "position " + position + "getCount() "+  this.getCount());
	        	activity.loadMoreComment(temp);
	        }
	        
	        TextView comment_text = (TextView) vi.findViewById(R.id.comment_text);
	        ImageView user_image = (ImageView) vi.findViewById(R.id.user_image);
	        TextView user_name = (TextView) vi.findViewById(R.id.user_name);
	        TextView created_time = (TextView) vi.findViewById(R.id.comment_created_time);
	        TextView like_count = (TextView) vi.findViewById(R.id.comment_like_count);
	        ImageButton btn_like = (ImageButton) vi.findViewById(R.id.btn_like_comment);
	        ImageButton btn_delete_comment = (ImageButton) vi.findViewById(R.id.btn_delete_comment);
	        comment_text.setText(comment.message);
	        // A null time or the literal "undefined" is treated as having no time; a
	        // ParseException is only printed, and the rest of the row is still bound.
	        if(comment.created_time != null && !comment.created_time.equals("undefined"))
	        {
		        try {
					created_time.setText(Utils.convertLongToDate(Utils.convertWFDateToLong(comment.created_time)));
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
	        }
	        else
	        {
	        	created_time.setText("");
	        }
	        user_name.setText(comment.from_name);
	        // Reset to GONE first because recycled rows may carry VISIBLE from an earlier comment;
	        // it is shown only when the user ids match.
	        btn_delete_comment.setVisibility(View.GONE);
	        if(currentUser != null && currentUser.userId.equals(comment.from_userId)){
	        	btn_delete_comment.setVisibility(View.VISIBLE);
	        }
	        // These three views are hidden on every row.
	        user_image.setVisibility(View.GONE);
	        like_count.setVisibility(View.GONE);
	        btn_like.setVisibility(View.GONE);
            
            // Set the delete event
            btn_delete_comment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The click deletes the comment captured for this row binding.
					activity.deleteComment(comment);
				}
			});
            // Set the max position 
            if(position > maxPosition){
            	// Updated after the paging check, so that check compares against the previous
            	// maximum.
            	maxPosition = position;
            }
        }

        return vi;

    }

	/**
	 * Lets the owner move the paging threshold, for example back to 0 after reloading the list, so
	 * multiples of 10 trigger loading again.
	 */
	public void setMaxPosition(int maxPosition) {
		this.maxPosition = maxPosition;
	}
}
