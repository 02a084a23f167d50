/*
 * Shows the Facebook comments of one stored post and lets the user add a comment to it. onCreate
 * reads the post id, player id and like count from the intent, looks the post up in the local
 * database and asks FBCommentProxy for the first page of comments. The proxy reports back through
 * the LoadFBCommentListener callbacks, which close the progress dialog, toggle the empty-list
 * label and the load-more footer, and end pull-to-refresh. onCommentsLoaded also wires
 * pull-to-refresh and the send button, so sending is possible only after a load result arrives
 * while the activity is not stopped. The lifecycle calls it overrides are forwarded to the
 * FacebookShare UI helper.
 */
package com.dorvovio.wisefans.solarimpulse.players;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.ActivityBase;
import com.dorvovio.wisefans.solarimpulse.model.FBCommentProxy;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.vo.CommentVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.PostVO;
import com.dorvovio.wisefans.solarimpulse.players.view.FBCommentListAdapter;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;
import com.dorvovio.wisefans.solarimpulse.view.PullToRefreshListView;

import java.util.ArrayList;

public class FBCommentActivity extends ActivityBase implements FBCommentProxy.LoadFBCommentListener {
	
	/**
	 * Intent extra keys; the player id is read under the literal key PLAYER_ID instead.
	 */
	public static final String FEED_ID = "FEED_ID";
	public static final String LIKE_COUNT = "LIKE_COUNT";
	/**
	 * Replaced by the post passed to onCommentsLoaded and used as the target of refreshes and new
	 * comments.
	 */
	private PostVO currentPost;
	private FBCommentProxy commentProxy;
	
	private TextView txt_no_comment;
	private PullToRefreshListView comment_listview;
	private FBCommentListAdapter comment_list_adapter;
	private EditText input_comment_text;
	private Button btn_comment;
	
	private FacebookShare fbShare;
	private FBCommentActivity mActivity = null;
	
	/**
	 * Shown while the next page loads and hidden by the result callbacks.
	 */
	private RelativeLayout load_more_footer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_comment_list);
		super.onCreate(savedInstanceState);
		
		fbShare = new FacebookShare(this);
        fbShare.getUiHelper().onCreate(savedInstanceState);
		
		// Both ids select the post from the local post table; if none is found currentPost stays
		// null and loadCommentsByOffset returns without requesting comments.
		String post_id = getIntent().getStringExtra(FEED_ID);
		String player_id = getIntent().getStringExtra("PLAYER_ID");
		int like_count =getIntent().getIntExtra(LIKE_COUNT, 0);

		
		currentPost = DBHelper.getInstance().getPostTable().getPostById(player_id,post_id);
		mActivity = this;
		commentProxy = new FBCommentProxy(this);
		
		comment_listview = (PullToRefreshListView) findViewById(R.id.comment_list);
		txt_no_comment = (TextView) findViewById(R.id.txt_no_comments);
		
		input_comment_text = (EditText) findViewById(R.id.input_comment_text);
		load_more_footer = (RelativeLayout) findViewById(R.id.load_more_footer);
		btn_comment = (Button) findViewById(R.id.btn_send_comment);
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView title = (TextView) findViewById(R.id.txt_main_title);
		String title_lable;
		// A positive count is formatted into people_like_this, e.g. 3 fills its placeholder with
		// 3; zero or a missing extra, which defaults to 0, uses no_people_like_this.
		if(like_count>0){
			title_lable = getString(R.string.people_like_this, like_count);
		}else{
			title_lable = getString(R.string.no_people_like_this);
		}
		title.setText(title_lable);
		
		loadCommentsByOffset(currentPost);
	}
	
	/**
	 * Each lifecycle override calls the superclass first, then forwards to the Facebook UI helper
	 * when one exists.
	 */
	@Override protected void onResume(){
		super.onResume();
		if(fbShare!=null)
			fbShare.getUiHelper().onResume();
	}

	
    @Override protected void onPause(){
        super.onPause();
        if(fbShare!=null)
        	fbShare.getUiHelper().onPause();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	if(fbShare!=null)
    		fbShare.getUiHelper().onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	if(fbShare!=null)
    		fbShare.getUiHelper().onSaveInstanceState(outState);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if(fbShare!=null)
        	fbShare.getUiHelper().onDestroy();
    }

	public FacebookShare getFbShare() {
		return fbShare;
	}
	
	@Override
	public void onChangeCommentListNotify(ArrayList<CommentVO> updateList, final boolean isPullRefresh) {
		// The whole update is skipped while isStop is set; the view changes are posted through
		// runOnUiThread.
		if(!isStop){
			closeProgressDialog();
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(comment_list_adapter !=null){
						comment_list_adapter.notifyDataSetChanged();
						// The empty label follows the adapter's count, and is also shown when
						// there is no adapter.
						if(comment_list_adapter.getCount()>0)
							txt_no_comment.setVisibility(View.GONE);
						else
							txt_no_comment.setVisibility(View.VISIBLE);
					}else
						txt_no_comment.setVisibility(View.VISIBLE);
					
					load_more_footer.setVisibility(View.GONE);
					// onRefreshComplete runs only for pull-to-refresh loads, so a first load or a
					// load-more leaves the refresh header alone.
					if (comment_listview != null && isPullRefresh)
	            		comment_listview.onRefreshComplete();
				}
			});
		}
	}
	
	public void onSetFocusCommentItem(int position){
		// Positions at or past the adapter's count are ignored, e.g. with 5 items position 5 does
		// nothing.
		if (comment_listview != null && comment_list_adapter !=null){
			if (position < comment_list_adapter.getCount())
				comment_listview.setSelection(position);
		}
	}
 
	@Override
	public void onCommentsLoaded(PostVO post, ArrayList<CommentVO> comments) {	
		// The post is stored even while stopped, so later refreshes and sends use the one the
		// proxy returned.
		currentPost = post;
		if(!isStop){
			closeProgressDialog();
			load_more_footer.setVisibility(View.GONE);
			
			// A null list or a missing list view counts as no comments and skips wiring the
			// adapter and pull-to-refresh.
			if(comments!=null && comment_listview!=null){
				if(comments.size()>0)
					txt_no_comment.setVisibility(View.GONE);
				else
					txt_no_comment.setVisibility(View.VISIBLE);
				
				comment_listview.setAdapter(comment_list_adapter);
				comment_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){

				@Override
				public void onRefresh() {
					// A pull while the proxy is busy just closes the refresh header instead of
					// starting a second request.
					if(commentProxy.isProcessing()){
						comment_listview.onRefreshComplete();
					}
					else {
						if(comment_list_adapter !=null)
							comment_list_adapter.setMaxPosition(0);
						// true marks the request as a pull refresh, so the callback ends the
						// refresh header.
						commentProxy.getCommentsByOffset(fbShare,currentPost, true);
					}
				}});
			}else
				txt_no_comment.setVisibility(View.VISIBLE);
			
			btn_comment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Empty input only shows a toast; the text is not trimmed, so whitespace
					// counts as a comment.
					if(input_comment_text.getText().toString().equals("")){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {	
								showToastMassage(R.string.comment_empty_input);
							}
						});
					}else{
						if(!Utils.checkNetworkAvailable(mActivity))
		                {
		                    mActivity.runOnUiThread(new Runnable()
		                    {
		                        @Override public void run()
		                        {
		                        	showToastMassage(R.string.msg_no_network);
		                        }
		                    });
		                    
		                }
		                else{
		                	// The dialog stays until the Facebook callback closes it.
		                	showProgressDialog(mActivity.getString(R.string.processing_data));
				        	fbShare.sendPostComment(currentPost.id,mActivity,input_comment_text.getText().toString(),new FacebookShare.UserActionRequestListener(){

								@Override
								public void onCompleted(Response response) {
									closeProgressDialog();
									WFLog.getInstance().logD("sendPostComment ", "onCompleted "+response);
									// Without an error, the id check below decides the outcome: if
									// it throws, the callback logs and returns with no toast and
									// no reload.
									if(response.getError() == null){
										try{
											// the response must carry the new comment id
											GraphObject object = response.getGraphObject();
											object.asMap().get("id").toString();
										}catch(Exception ex){
											WFLog.getInstance().logE(ex.toString());
											return;
										}
										WFLog.getInstance().logD(response.toString());
										
										mActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showToastMassage(R.string.comment_successful);
												
												if(comment_list_adapter !=null)
													comment_list_adapter.setMaxPosition(0);
												// On success the list is reloaded through
												// updateComments for the current post, after the
												// adapter's max position is reset to 0.
												commentProxy.updateComments(fbShare,currentPost);
											}
										});
										

									}else {
										// Error code 210 shows the no-permission message, the same
										// as onNoPermission; any other code shows the generic
										// comment error.
										if (response.getError().getErrorCode() == 210){
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													showToastMassage(R.string.no_permission);
												}
											});
										}else {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													showToastMassage(R.string.comment_error);
												}
											});
										}
									}
								}

								@Override
								public void onNoPermission() {
									closeProgressDialog();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showToastMassage(R.string.no_permission);
										}
									});
								}

								@Override
								public void onAlreadyDone() {
									
								}
			        		});
			        		// The input is cleared and the keyboard toggled right after the
			        		// request is issued, before its result, so the typed text is gone even
			        		// if sending fails.
			        		input_comment_text.setText("");
				    		((InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		                }
					}
				}});
		}
	}

	@Override
	public void onGetCommentsError(String error, boolean isPullRefresh) {
		// Unlike onChangeCommentListNotify, this updates views directly on the calling thread; a
		// non-null error text is shown as a toast.
		if(!isStop){
			closeProgressDialog();
			load_more_footer.setVisibility(View.GONE);
			if(error!=null)
				showToastMassage(error);
			
			if(comment_list_adapter !=null){
				comment_list_adapter.notifyDataSetChanged();
				if(comment_list_adapter.getCount()>0)
					txt_no_comment.setVisibility(View.GONE);
				else
					txt_no_comment.setVisibility(View.VISIBLE);
			}else
				txt_no_comment.setVisibility(View.VISIBLE);
			
			if (comment_listview != null && isPullRefresh)
        		comment_listview.onRefreshComplete();
		}
			
	}
	
	public void loadNextComments(){
		try{
			//show load more
			if(!commentProxy.isProcessing()){
				load_more_footer.setVisibility(View.VISIBLE);
				if(comment_list_adapter !=null)
					comment_list_adapter.setMaxPosition(0);
				commentProxy.startGetNextComments();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}


	public void loadCommentsByOffset(PostVO post) {
		// A null post or an empty id skips loading and shows no dialog.
		if(post == null || post.id.equals("")) return;
		showProgressDialog(getString(R.string.msg_loading));
		// false marks this as a plain load, so the callbacks leave the refresh header alone.
		commentProxy.getCommentsByOffset(fbShare,post,false);
	}
}
