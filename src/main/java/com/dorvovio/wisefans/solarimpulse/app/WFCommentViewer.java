/*
 * Shows, posts and deletes the comments of one object, picked by the class name and object id in
 * the launching intent, and lets the user page through them. Each server call runs in a
 * WFCommentTask built with an action code. Its doInBackground calls Transporter and stores what it
 * gets in task or activity fields. Its onPostExecute then changes commentList, the same Vector the
 * adapter shows, and refreshes the UI on the main thread. commentNo keeps the latest comment total
 * the server reported and goes back to the caller on back press. currentErrorMsg is cleared when
 * each task starts and read when a failure is handled.
 */
package com.dorvovio.wisefans.solarimpulse.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.model.task.WKAsyncTask;
import com.dorvovio.wisefans.solarimpulse.model.vo.CommentVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.WFUser;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFException;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;
import com.dorvovio.wisefans.solarimpulse.view.PullToRefreshListView;
import com.dorvovio.wisefans.solarimpulse.view.WFCommentAdapter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class WFCommentViewer extends ActivityBase {

	/**
	 * Page size passed to getWFCommentList for the first page and for each later page.
	 */
	public static final int 				NUMBER_TO_LOAD = 10;
	/**
	 * Replaced in onCreate with "Video Comment" or "Photo Comment" before it is logged.
	 */
	private String EVENT_NAME = "wfcomment";

	/**
	 * Action codes that pick the branch WFCommentTask runs, both in doInBackground and in
	 * onPostExecute.
	 */
	private final int						LOAD_ACTION = 0;
	private final int						LOAD_MORE_ACTION = 1;
	private final int						MAKE_COMMENT_ACTION = 2;
	private final int						UPDATE_ACTION = 3;
	private final int						REQUEST_CODE_LOGIN = 0;
	private final int						DELETE_COMMENT_ACTION = 4;
	
	private Vector<CommentVO> 				commentList;
	private WFCommentAdapter 				comment_list_adapter;
	private PullToRefreshListView 			comment_listview;
	/**
	 * Holds the text being posted. It stays set until the post succeeds, so onActivityResult can
	 * send it again after a login.
	 */
	private String 							commentmsg ="";
	private EditText 						input_comment_text;
	private Button 							btn_comment;
	private TextView txt_no_comment;
	/**
	 * Comment total taken from the server's last load or "count" reply; onBackPressed returns it
	 * as the "commentNo" extra.
	 */
	private int commentNo = 0;
	/**
	 * Error text from the last task. onCommentFail matches it against "Object doesn't exist" and
	 * "Unauthorized".
	 */
	private String currentErrorMsg = "";

	private String currentClassName;
	private String currentObjectId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		
		Intent myIntent= getIntent();
		currentClassName = myIntent.getStringExtra("wf_class_name");
		currentObjectId = myIntent.getStringExtra("wf_object_id");
		int like_count = myIntent.getIntExtra("wf_like_count", 0);

		comment_listview = (PullToRefreshListView) findViewById(R.id.comment_list);
		input_comment_text = (EditText) findViewById(R.id.input_comment_text);
		btn_comment = (Button) findViewById(R.id.btn_send_comment);
		txt_no_comment = (TextView) findViewById(R.id.txt_no_comments);

		Button btn_close = (Button) findViewById(R.id.btn_back);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Works on ACTION_DOWN. It returns true only when a comment is sent; otherwise it returns
		// false so the button handles the touch as usual. The empty check uses the trimmed text,
		// but the untrimmed text is what gets posted.
		btn_comment.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					String content = input_comment_text.getText().toString().trim();
					if(content.equals("")){
						showToastMassage(R.string.comment_empty_input);
					} else {

						commentmsg = input_comment_text.getText().toString();
						makeComment(commentmsg);
		                return true;
					}

				}

				return false;
			
			}
		});


	// For example, a like count of 3 formats people_like_this with 3, while a count of 0 or less
	// shows no_people_like_this.
	TextView like_txt_view = (TextView) findViewById(R.id.txt_main_title);
		String like_count_str = "";
		if (like_count > 0) {
			like_count_str = getString(R.string.people_like_this, like_count);
		} else {
			like_count_str = getString(R.string.no_people_like_this);
		}
		like_txt_view.setText(like_count_str);

	
		initData();

		// The wf_class_name extra must be present, because toLowerCase is called on it. The match
		// ignores case under English rules, so "VIDEO" counts as video; any other value is logged
		// as a photo.
		if(currentClassName.toLowerCase(Locale.ENGLISH).equals("video"))
		{
			EVENT_NAME = "Video Comment";
		}
		else
		{
			EVENT_NAME = "Photo Comment";
		}

		Map<String, String> article_Params = new HashMap<String, String>();
		article_Params.put("type", EVENT_NAME);
		logEventFlurryAgent("Screen opened", article_Params);
	}

	
	/**
	 * Empties or creates commentList before the first load. The progress dialog shown here is
	 * closed in the task's onPostExecute.
	 */
	private void initData() {
		final WFCommentTask itemTask = new WFCommentTask(LOAD_ACTION);
		showProgressDialog(getString(R.string.msg_loading));

		// reset list if it already exists
		if (commentList != null) {
			commentList.clear();
		} else {
			commentList = new Vector<CommentVO>();
		}

		itemTask.execute();
	}

	/**
	 * Reloads the first page for pull-to-refresh. Unlike initData, it shows no dialog and does not
	 * clear commentList.
	 */
	private void updateData() {
		final WFCommentTask itemTask = new WFCommentTask(UPDATE_ACTION);
		itemTask.executeOnExecutor(WKAsyncTask.DUAL_THREAD_EXECUTOR);
	}

	
	/**
	 * Builds a new adapter over the current commentList, which the load branch of doInBackground
	 * may have replaced. It shows the empty label when the list is empty and sets up the
	 * pull-to-refresh listener. onUpdateComment then ends the refresh spinner.
	 */
	private void onCommentLoaded() {
		if (commentList != null && comment_listview != null) {
			if (commentList.size() > 0) {
				txt_no_comment.setVisibility(View.GONE);
			} else {
				txt_no_comment.setVisibility(View.VISIBLE);
			}
			comment_list_adapter = new WFCommentAdapter(this, commentList);
			comment_listview.setAdapter(comment_list_adapter);
			comment_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					if (comment_list_adapter != null) {
						// Resets the adapter's max position to 0 before the list is reloaded.
						comment_list_adapter.setMaxPosition(0);
					}

					updateData();
				}
			});
		} else {
			txt_no_comment.setVisibility(View.VISIBLE);
		}

		onUpdateComment();
	}

	private void onCommentLoadMore() {
		if (comment_list_adapter != null) {
			comment_list_adapter.notifyDataSetChanged();
		}
	}


	private void onUpdateComment() {
		if (comment_list_adapter != null) {
			comment_list_adapter.notifyDataSetChanged();
		}

		if (comment_listview != null) {
			comment_listview.onRefreshComplete();
		}
	}
	
	/**
	 * When the network is up, the message depends on the action; for actions other than posting
	 * and deleting it starts out empty. An "Unauthorized" error opens the login screen instead of
	 * showing a toast.
	 */
	private void onCommentFail(int action) {
		if(Utils.checkNetworkAvailable(this)) {
			String error_msg = "";
			if (action == MAKE_COMMENT_ACTION) {
				error_msg = getString(R.string.comment_error);
			}

			if (action == DELETE_COMMENT_ACTION) {
				error_msg = getString(R.string.delete_comment_fail);
			}
			
			if (currentErrorMsg.equals("Object doesn't exist")) {
				error_msg += " " + getString(R.string.wf_object_not_exist);
			} else if (currentErrorMsg.equals("Unauthorized")) {
				forceLogin();
				return;
			}

			showToastMassage(error_msg);
		} else {
			showToastMassage(R.string.msg_no_network);
		}
	}

	/**
	 * Fetches NUMBER_TO_LOAD comments starting at offSet, which reaches doInBackground as
	 * params[0].
	 */
	public void loadMoreComment(int offSet) {
		final WFCommentTask itemTask = new WFCommentTask(LOAD_MORE_ACTION);
		showProgressDialog(getString(R.string.msg_loading));
		itemTask.executeOnExecutor(WKAsyncTask.DUAL_THREAD_EXECUTOR, offSet);
	}
	
	/**
	 * Checks the network and then the login state. When the user is not logged in, commentmsg
	 * stays set so the post can be retried after login.
	 */
	private void makeComment(String msg){
		
		if(!Utils.checkNetworkAvailable(this)){
	         Toast.makeText(this, R.string.msg_no_network ,Toast.LENGTH_LONG).show();
	         return;
			}
	
			 if(WFAccountProxy.getInstance().isLoggedIn())
			 {
				final WFCommentTask itemTask = new WFCommentTask(MAKE_COMMENT_ACTION);
				showProgressDialog(getString(R.string.processing_data));
				itemTask.executeOnExecutor(WKAsyncTask.DUAL_THREAD_EXECUTOR);
			 }
			 else{
				 forceLogin();
				 return;
			 }
	}

	/**
	 * Clears loggedFromStart and opens SignUpActivity. The result comes back to onActivityResult
	 * under REQUEST_CODE_LOGIN.
	 */
	private void forceLogin() {
		WFAccountProxy.loggedFromStart = false;
		Intent i = new Intent(WFCommentViewer.this,SignUpActivity.class);
		startActivityForResult(i,REQUEST_CODE_LOGIN);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Resends the pending comment only after a successful login while commentmsg still holds
		// text.
		if(requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK && !commentmsg.equals("")){
			if(!Utils.checkNetworkAvailable(this)){
		         Toast.makeText(this, R.string.msg_no_network ,Toast.LENGTH_LONG).show();
		         return;
				}
		
				 if(WFAccountProxy.getInstance().isLoggedIn()){
					 final WFCommentTask itemTask = new WFCommentTask(MAKE_COMMENT_ACTION);
					 showProgressDialog(getString(R.string.processing_data));
					 itemTask.executeOnExecutor(WKAsyncTask.DUAL_THREAD_EXECUTOR);
				 }
		}
	}

	/**
	 * RESULT_OK is set with the count before super.onBackPressed finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("commentNo", commentNo);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}
	
	/**
	 * Takes an optional Integer offset as its parameter and returns one of the RESULT_* codes
	 * below. Load codes and action codes are kept apart so onPostExecute can tell a failed load
	 * from a failed post or delete.
	 */
	private class WFCommentTask extends WKAsyncTask<Integer, Void, Integer> {

		private int RESULT_LOAD_OK = 0;
		private int RESULT_LOAD_FAIL = 1;
		private int RESULT_ACTION_OK = 2;
		private int RESULT_ACTION_FAIL = 3;
		
		private int action;

		/**
		 * Holds the comment to delete, set by setCommentId, or the comment built locally after a
		 * successful post.
		 */
		private CommentVO commentItem = null;
		private Vector<CommentVO> loadedComments = null;
		public WFCommentTask(int act) {
			action = act;
		}
		
		public void setCommentId(CommentVO commentId) {
			commentItem = commentId;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the work starts, so the error of an earlier task is
			// never read again.
			currentErrorMsg = "";
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {

			Integer result = null;
			// Both load and update fetch offset 0. A null or empty reply leaves commentList as it
			// was and still counts as RESULT_LOAD_OK.
			if(action == LOAD_ACTION || action == UPDATE_ACTION ){
				try {
					Vector<CommentVO> comments = Transporter.getInstance().getWFCommentList(currentClassName, currentObjectId, NUMBER_TO_LOAD, 0);
					if (comments != null) {
						if (comments.size() > 0) {
							// Replaces the list reference itself; the adapter only sees the new
							// list once onCommentLoaded rebuilds it.
							commentList = comments;
							commentNo = Transporter.getInstance().getWFCommentCount();
						} 
					}
					result = RESULT_LOAD_OK;

				} catch (WFException e) {
					currentErrorMsg = e.getMessage();
					result = RESULT_LOAD_FAIL;
				}

			} else if (action == LOAD_MORE_ACTION) {
				try {
					Vector<CommentVO> comments = Transporter.getInstance().getWFCommentList(currentClassName, currentObjectId, NUMBER_TO_LOAD, params[0]);
					if (comments != null) {
						if (comments.size() > 0) {
							// onPostExecute appends these to the same Vector the adapter holds, so
							// notifyDataSetChanged in onCommentLoadMore is enough to show the new
							// page.
							loadedComments = comments;
							commentNo = Transporter.getInstance().getWFCommentCount();
						}
					}
					result = RESULT_LOAD_OK;

				} catch (WFException e) {
					currentErrorMsg = e.getMessage();
					result = RESULT_LOAD_FAIL;
				}
			} else if(action == MAKE_COMMENT_ACTION) {
				// The reply map carries either "error" or the keys "id", "createdAt" and "count".
				HashMap<String, String> objComment =Transporter.getInstance().postWFComment(currentClassName, currentObjectId, commentmsg);
				if(objComment != null){
					if (objComment.containsKey("error")) {
						currentErrorMsg = objComment.get("error");
						return RESULT_ACTION_FAIL;
					}

					String comment_id = objComment.get("id");
					if(!comment_id.equals("")){
						commentItem = new CommentVO();
						commentItem.created_time = objComment.get("createdAt");
						WFUser current_user = WFAccountProxy.getInstance().getCurrentUser();
						// When there is no current user, the new comment carries only its creation
						// time.
						if(current_user!=null){
							if(current_user.name != null &&  current_user.name.length()>0){
								commentItem.from_name = current_user.name;
							} else{
								commentItem.from_name = current_user.username;
							}
							commentItem.id = comment_id;
							commentItem.message = commentmsg;
							commentItem.from_userId = current_user.userId;
						}

						// The new comment is built locally; onPostExecute puts it at index 0 so it
						// shows first without another fetch.
						try {
							// Parsed in base 10, so "12" sets commentNo to 12. A missing or
							// non-numeric count throws NumberFormatException, which is logged, and
							// commentNo keeps its old value.
							commentNo = Integer.parseInt(objComment.get("count"), 10);
						} catch (NumberFormatException e) {
							WFLog.getInstance().logE("WFCommentViewer", e.toString());
						}
						return RESULT_ACTION_OK;
					} else {
						result = RESULT_ACTION_FAIL;
					}
				} else {
					result = RESULT_ACTION_FAIL;
				}
			} else if(action == DELETE_COMMENT_ACTION) {
				// Delete needs setCommentId to have been called; deleteComment does this before it
				// executes the task.
				if (commentItem == null) {
					result = RESULT_ACTION_FAIL;
				} else {
					HashMap<String, String> result_delete = Transporter.getInstance().deleteWFComment(commentItem.id);
					if (result_delete != null) {
						if (result_delete.containsKey("error")) {
							currentErrorMsg = result_delete.get("error");
							result = RESULT_ACTION_FAIL;
						} else {
							try {
								commentNo = Integer.parseInt(result_delete.get("count"), 10);
							} catch (NumberFormatException e) {
								WFLog.getInstance().logE("WFCommentViewer", e.toString());
							}
							result = RESULT_ACTION_OK;
						}
					} else {
						result = RESULT_ACTION_FAIL;
					}
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			// Runs for every action, including update, which never opened a dialog.
			closeProgressDialog();
			
			if (result == RESULT_ACTION_FAIL) {
				onCommentFail(action);
			} else if (result == RESULT_ACTION_OK) {
				if (action == DELETE_COMMENT_ACTION) {
					// Removes the same CommentVO that was passed to deleteComment, found by
					// equals.
					commentList.remove(commentItem);
					if (comment_list_adapter != null) {
						comment_list_adapter.notifyDataSetChanged();
					}
				} else {
					// The new comment goes first in the list. onCommentLoaded then rebuilds the
					// adapter, and the pending text and the input box are cleared.
					commentList.insertElementAt(commentItem, 0);
					commentmsg = "";
					onCommentLoaded();
					input_comment_text.setText("");
				}
			} else if (result == RESULT_LOAD_OK) {
				if (action == LOAD_MORE_ACTION) {
					if (loadedComments != null) {
						// Appends to the Vector the adapter already holds, so a notify is all the
						// list needs.
						commentList.addAll(loadedComments);
					}
					onCommentLoadMore();
				} else if (action == UPDATE_ACTION) {
					onCommentLoaded();
				} else {
					onCommentLoaded();
				}
			} else if (result == RESULT_LOAD_FAIL) {
				// Shows the generic connection error followed by the server message on a new line,
				// then calls onCommentLoaded so the empty label and the refresh spinner are
				// updated.
				String errorMsg = getString(R.string.connect_wisfans_error);
				if (currentErrorMsg.length() > 0) {
					errorMsg += "\n" + currentErrorMsg;
				}
				showToastMassage(errorMsg);
				onCommentLoaded();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * The comment passed in is both the one whose id is sent to the server and the one later
	 * removed from the list.
	 */
	public void deleteComment(CommentVO comment) {
		final WFCommentTask itemTask = new WFCommentTask(DELETE_COMMENT_ACTION);
		showProgressDialog(getString(R.string.processing_data));
		itemTask.setCommentId(comment);
		itemTask.executeOnExecutor(WKAsyncTask.DUAL_THREAD_EXECUTOR);
	}
}
