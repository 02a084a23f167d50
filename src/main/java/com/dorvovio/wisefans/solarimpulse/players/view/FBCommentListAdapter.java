/*
 * Binds Facebook comments to list rows and lets the user like or unlike each one. maxPosition
 * tracks the highest row rendered. When a row past it lands on a multiple of 25, the adapter asks
 * the controlling FBCommentFragment for the next comments. The like button sends the comment's
 * current user_liked flag to FacebookShare. On success the flag, count and icon are flipped on the
 * UI thread and the list refreshes.
 */
package com.dorvovio.wisefans.solarimpulse.players.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.media.wkbitmap.ImageFetcher;
import com.dorvovio.wisefans.solarimpulse.model.vo.CommentVO;
import com.dorvovio.wisefans.solarimpulse.players.FBCommentFragment;
import com.dorvovio.wisefans.solarimpulse.util.DateUtils;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.util.ArrayList;

public class FBCommentListAdapter extends BaseAdapter {

	// for inflet layout
	private static LayoutInflater inflater = null;
	private FragmentActivity activity;
	private ArrayList<CommentVO> data;
	private ImageFetcher imageLoader;
	
	//position in listview
	private int maxPosition = 0;
	
	FBCommentFragment controller;
	private FacebookShare fbShare;
    
	public FBCommentListAdapter(FBCommentFragment ctrl,
			ArrayList<CommentVO> d, ImageFetcher il) {
		controller = ctrl;
		data = d;
		// Starting at size-2 lets only the last loaded row pass position>maxPosition. For 25
		// comments maxPosition is 23, and row 24 gives temp 25, which triggers a load.
		maxPosition = data.size()-2;
		activity = ctrl.getActivity();
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=il;
		fbShare = ctrl.getFbShare();
	}

	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Resetting here lets the last row of each appended batch trigger again; with 50 comments
		// it becomes 48, and row 49 gives 50.
		maxPosition = data.size()-2;
		super.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {

		View vi = convertView;
		final CommentVO comment = data.get(position);

		if (convertView == null)
			vi = inflater.inflate(R.layout.comment_item, null);
		if (comment != null) {
			TextView comment_text = (TextView) vi.findViewById(R.id.comment_text);
			ImageView user_image = (ImageView) vi.findViewById(R.id.user_image);
			TextView user_name = (TextView) vi.findViewById(R.id.user_name);
			TextView created_time = (TextView) vi.findViewById(R.id.comment_created_time);
			TextView like_count = (TextView) vi.findViewById(R.id.comment_like_count);
			final ImageButton btn_like = (ImageButton) vi.findViewById(R.id.btn_like_comment);
			

			comment_text.setText(comment.message);

			try {
				// An unparsable Facebook timestamp falls back to the raw string.
				long fbDateLog = DateUtils.getTimeFacebook(comment.created_time);
				created_time.setText(Utils.getDateTime(activity,fbDateLog,false));
			}catch (Exception e) {
				created_time.setText(comment.created_time);
			}
			
			user_name.setText(comment.from_name);
			like_count.setText(comment.likes_count+"");
			
			// The avatar comes from the Graph picture endpoint for the commenter's user id.
			String photo_url = "https://graph.facebook.com/" + comment.from_userId + "/picture";
			imageLoader.loadImage(photo_url, user_image);
			int temp=position+1;
			// Both parts must hold: the row is newly reached, and its 1-based index is a multiple
			// of 25.
			if(position>maxPosition && temp%25==0){
				controller.loadNextComments();
			}
			
			if(comment.user_liked){
				btn_like.setImageResource(R.drawable.unlike_icon);
			}else{
				btn_like.setImageResource(R.drawable.like_icon_fb);
			}
			
			// like or unlike a comment
			btn_like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!Utils.checkNetworkAvailable(activity)){
						Toast.makeText(activity, R.string.msg_no_network, Toast.LENGTH_LONG).show();
					}else{
						controller.showProgressDialog(activity.getString(R.string.processing_data));
						// Passes the current user_liked flag with the comment id; the listener
						// decides what changes locally.
						fbShare.sendLikeComment(comment.user_liked, comment.id, controller, new FacebookShare.UserActionRequestListener() {	
							@Override
							public void onCompleted(Response response) {
								controller.closeProgressDialog();
								
								// A response error shows cannot_likes with "comment" formatted in,
								// and leaves the state unchanged.
								if(response.getError() != null) {
									controller.showToastMassage(controller.getString(R.string.cannot_likes, "comment"));
								}else {
									try{
										GraphObject graphObject = response.getGraphObject();
										// Only a "success" value of "true" changes the row. A
										// missing key or graph object throws into the empty catch.
										if(graphObject.asMap().get("success").toString().equals("true")){
											// Flag, icon and count change together on the main
											// thread, and the count moves by exactly one either
											// way.
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if(comment.user_liked){
														comment.user_liked = false;
														controller.showToastMassage(R.string.unlike_successfully);
														btn_like.setImageResource(R.drawable.like_icon_fb);
														comment.likes_count--;
													}else{
														comment.user_liked = true;
														controller.showToastMassage(R.string.like_successfully);
														btn_like.setImageResource(R.drawable.unlike_icon);
														comment.likes_count++;
													}
													// Also resets maxPosition through the override
													// above.
													notifyDataSetChanged();
												}
											});
											
										}		
									}catch (Exception e) {
									}
									
								}	
							}
							
							@Override
							public void onNoPermission() {
								controller.closeProgressDialog();
								controller.showToastMassage(R.string.no_permission);
							}
							
							@Override
							public void onAlreadyDone() {
								controller.closeProgressDialog();
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										controller.showToastMassage(R.string.already_liked_unliked);
										// Every already-done reply sets the not-liked icon and
										// flag, leaving likes_count as it was.
										btn_like.setImageResource(R.drawable.like_icon_fb);
										comment.user_liked = false;
										controller.onChangeCommentListNotify(null, false);
									}
								});
								
							}
						});
					}
				}
			});
			// Raising the mark after binding means each row can trigger a page load only once
			// until the next refresh.
			if(position>maxPosition){
				maxPosition = position;
			}
		}
		
		return vi;
	}

	/**
	 * Lets the controller move the paging mark directly.
	 */
	public void setMaxPosition(int maxPosition) {
		this.maxPosition = maxPosition;
	}
}
