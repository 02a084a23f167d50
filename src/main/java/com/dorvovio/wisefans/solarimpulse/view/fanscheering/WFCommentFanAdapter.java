/*
 * Backs a comment list with its own copy of the given comments: the constructor copies them into
 * data, and refill replaces them, so later changes to the caller's vector appear only after
 * refill. The image loader and display options are set up once and shared by every row. getView
 * reuses a row view when one is passed and binds one comment to it. It hides the like controls and
 * shows the delete button only when the current user's id matches the comment's author id.
 */
package com.dorvovio.wisefans.solarimpulse.view.fanscheering;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.vo.CommentVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.WFUser;
import com.dorvovio.wisefans.solarimpulse.util.ImageUtils;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.text.ParseException;
import java.util.Vector;

/**
 * Comment list of one fans cheering post. Each row shows the author's avatar, name, time and
 * text; the signed-in user's own comments get a delete button, which is handed to the
 * CommentAction. Loading more is done by the fragment's own "load more" row.
 */
public class WFCommentFanAdapter extends BaseAdapter {

	private Vector<CommentVO> data;
	private LayoutInflater inflater;
	private CommentAction commentAction;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public WFCommentFanAdapter(Activity activity, Vector<CommentVO> d, CommentAction action) {
		// Copies the elements, so a null vector throws here, whereas refill treats null as an
		// empty list.
		data = new Vector<CommentVO>(d);
		commentAction = action;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageLoader = ImageLoader.getInstance();
		mOptions = ImageUtils.getDisplayImageOptions(R.drawable.ic_fanscheering_default_avatar,
				R.drawable.ic_fanscheering_default_avatar);
	}

	/**
	 * Replaces the rows with the given comments and redraws the list.
	 */
	public void refill(Vector<CommentVO> d) {
		data.clear();
		if (d != null)
			data.addAll(d);
		notifyDataSetChanged();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The row index is the id, so an id changes when refill reorders or removes comments.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row keeps its old text, image and button state, so each field below is set on
		// every call.
		if (convertView == null)
			vi = inflater.inflate(R.layout.comment_item, null);

		final CommentVO comment = data.get(position);
		WFUser currentUser = WFAccountProxy.getInstance().getCurrentUser();

		TextView comment_text = (TextView) vi.findViewById(R.id.comment_text);
		ImageView user_image = (ImageView) vi.findViewById(R.id.user_image);
		TextView user_name = (TextView) vi.findViewById(R.id.user_name);
		TextView created_time = (TextView) vi.findViewById(R.id.comment_created_time);
		TextView like_count = (TextView) vi.findViewById(R.id.comment_like_count);
		ImageButton btn_like = (ImageButton) vi.findViewById(R.id.btn_like_comment);
		ImageButton btn_delete_comment = (ImageButton) vi.findViewById(R.id.btn_delete_comment);

		comment_text.setText(comment.message);
		user_name.setText(comment.from_name);
		// Cleared first, so a recycled row shows no stale time when the date is missing,
		// "undefined" or fails to parse.
		created_time.setText("");
		if (comment.created_time != null && !comment.created_time.equals("undefined")) {
			try {
				created_time.setText(Utils.convertLongToDate(Utils.convertWFDateToLong(comment.created_time)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		user_image.setVisibility(View.VISIBLE);
		// A null or empty avatar URL sets the default drawable directly, without going through the
		// loader.
		if (comment.from_user_avatar != null && comment.from_user_avatar.length() > 0)
			mImageLoader.displayImage(comment.from_user_avatar, user_image, mOptions);
		else
			user_image.setImageResource(R.drawable.ic_fanscheering_default_avatar);

		// Comments cannot be liked here.
		like_count.setVisibility(View.GONE);
		btn_like.setVisibility(View.GONE);

		// Hidden first because the row may be recycled from one of the user's own comments; a null
		// current user keeps it hidden.
		btn_delete_comment.setVisibility(View.GONE);
		if (currentUser != null && currentUser.userId.equals(comment.from_userId)) {
			btn_delete_comment.setVisibility(View.VISIBLE);
		}
		// Set on every row, hidden or not; the listener captures this call's comment, so a
		// recycled view deletes the comment it now shows.
		btn_delete_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null action, the button does nothing.
				if (commentAction != null)
					commentAction.deleteAction(comment.id);
			}
		});

		return vi;
	}
}
