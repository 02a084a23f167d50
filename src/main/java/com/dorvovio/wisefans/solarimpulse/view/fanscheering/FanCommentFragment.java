/*
 * Shows a single fan cheering post with its comments, lets the user like or unlike it, add a
 * comment or delete one, and pages in more comments. The post fields arrive through the fragment
 * arguments into fc, which setupViews renders before initData starts the first comment load. Two
 * background tasks do the network work through Transporter: LikePostTask toggles the like, and
 * WFCommentTask loads, pages, posts or deletes comments depending on its action code. Both tasks
 * share fc, commentList and currentErrorMsg with the fragment, writing them in the background and
 * reading them in onPostExecute to refresh the views, the local database and toasts. When the view
 * is destroyed, fc is handed to the application object and the view references are cleared.
 */
package com.dorvovio.wisefans.solarimpulse.view.fanscheering;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.app.SignUpActivity;
import com.dorvovio.wisefans.solarimpulse.app.WISeFansApp;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.model.task.WKAsyncTask;
import com.dorvovio.wisefans.solarimpulse.model.vo.CommentVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.FansCheering;
import com.dorvovio.wisefans.solarimpulse.model.vo.WFUser;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;
import com.dorvovio.wisefans.solarimpulse.util.ImageUtils;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFException;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;
import com.dorvovio.wisefans.widget.ExpandableListView;
import com.dorvovio.wisefans.widget.RoundedImageView;

import java.util.HashMap;
import java.util.Vector;

/**
 * Serves as the CommentAction handed to WFCommentFanAdapter, so delete requests from list rows
 * come back to deleteAction here.
 */
public class FanCommentFragment extends BaseFragment implements View.OnClickListener, CommentAction {

	/**
	 * Kept across onCreateView calls so the inflated layout and its loaded state are reused rather
	 * than rebuilt.
	 */
	private View view;
	/**
	 * The post being shown, rebuilt from the arguments and then changed in place by the tasks as
	 * likes and comment counts change.
	 */
	private FansCheering fc;

	private TextView tvCreateTime;
	private TextView tvUserName;
	private TextView tvStatus;
	private Rectangle3x2ImageView ivPostImage;
	private TextView tvLikeCount;
	private TextView tvCommentCount;
	private RelativeLayout rlLike;

	private ProgressBar proLiking;
	private RoundedImageView ivAvatar;
	private ImageView ivLike;
	private TextView tvNodata;

	private ImageLoader mAvatarImageLoader;
	private DisplayImageOptions mAvatarOptions;
	private ImageLoader mPhotoImageLoader;
	private DisplayImageOptions mPhotoOptions;

	private ExpandableListView listView;
	private WFCommentFanAdapter adapter;
	/**
	 * Comments currently shown, newest first; its size is also the offset for the next page
	 * request.
	 */
	private Vector<CommentVO> commentList;

	private Button btnRefresh;
	private ProgressBar proRefresh;
	private RelativeLayout rlLoadMore;

	private TextView tvLoadMoreText;
	private RelativeLayout rlLoading;

	/**
	 * Action codes select the branch WFCommentTask.doInBackground runs; UPDATE_ACTION takes the
	 * same path as LOAD_ACTION.
	 */
	private final int LOAD_ACTION = 0;
	private final int LOAD_MORE_ACTION = 1;
	private final int MAKE_COMMENT_ACTION = 2;
	private final int UPDATE_ACTION = 3;
	/**
	 * Request code for the sign-up screen started by forceLogin and by onActionFail on an
	 * unauthorized error.
	 */
	private final int REQUEST_CODE_LOGIN = 0;
	private final int DELETE_COMMENT_ACTION = 4;

	private EditText input_comment_text;
	private Button btn_comment;

	private final String CLASS_NAME = "post";// object class for like and comment requests

	/**
	 * Set from the input box on send and read on the background thread by the MAKE_COMMENT_ACTION
	 * branch, so it must be assigned before makeComment starts the task.
	 */
	private String commentmsg = "";

	private RelativeLayout rlImagePost;
	/**
	 * Page size for every comment request; a first load returns at most this many comments.
	 */
	public final static int NUMBER_TO_LOAD = 10;
	
	/**
	 * Only when true does LikePostTask first ask the server for the current like state; it starts
	 * false and the task resets it to false after that check.
	 */
	private boolean firstRun = false;

	/**
	 * Copies the post fields into the argument Bundle, which Android keeps across fragment
	 * recreation, so readPostArguments can rebuild fc later.
	 */
	public static FanCommentFragment newInstance(FansCheering fc) {
		FanCommentFragment fragment = new FanCommentFragment();
		Bundle args = new Bundle();
		args.putInt("fansCheeringId", fc.fansCheeringId);
		args.putString("userName", fc.userName);
		args.putString("createdTime", fc.createdTime);
		args.putString("avatarUrl", fc.avatarUrl);
		args.putString("postImageUrl", fc.postImageUrl);
		args.putString("status", fc.status);
		args.putInt("commentCount", fc.commentCount);
		args.putInt("likeCount", fc.likeCount);
		args.putInt("liked", fc.liked);

		fragment.setArguments(args);
		return fragment;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// fc must exist before onCreateView, because setupViews reads its fields straight away.
		readPostArguments();

		if (mActivity == null)
			mActivity = (HomeActivity) getActivity();
	}

	/**
	 * Without arguments the post gets id -1, null texts and zero counts and liked values.
	 */
	private void readPostArguments() {
		fc = new FansCheering();
		fc.fansCheeringId = getArguments() != null ? getArguments().getInt("fansCheeringId") : -1;
		fc.userName = getArguments() != null ? getArguments().getString("userName") : null;
		fc.createdTime = getArguments() != null ? getArguments().getString("createdTime") : null;
		fc.avatarUrl = getArguments() != null ? getArguments().getString("avatarUrl") : null;
		fc.postImageUrl = getArguments() != null ? getArguments().getString("postImageUrl") : null;
		fc.status = getArguments() != null ? getArguments().getString("status") : null;
		fc.commentCount = getArguments() != null ? getArguments().getInt("commentCount") : 0;
		fc.likeCount = getArguments() != null ? getArguments().getInt("likeCount") : 0;
		fc.liked = (getArguments() != null ? getArguments().getInt("liked") : 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The refresh button and spinner belong to the activity layout, not this fragment's view,
		// and are looked up again each time because onDestroyView nulls them.
		btnRefresh = (Button) mActivity.findViewById(R.id.btn_lively_refresh);
		proRefresh = (ProgressBar) mActivity
				.findViewById(R.id.pro_lively_refresh);

		if (view == null) {
			view = inflater.inflate(R.layout.post_comment, container, false);
			if (fc == null)
				readPostArguments();
			setupViews();

		} else {
			// A view can have only one parent, so the cached view is detached from its old
			// container before being returned again.
			ViewGroup parent = (ViewGroup) view.getParent();
			parent.removeView(view);
		}
		return view;
	}

	private void setupViews() {
		mAvatarImageLoader = ImageLoader.getInstance();
		mAvatarOptions = ImageUtils.getDisplayImageOptions(
				R.drawable.ic_fanscheering_default_avatar,
				R.drawable.ic_fanscheering_default_avatar);
		
		mPhotoImageLoader = ImageLoader.getInstance();
		mPhotoOptions = ImageUtils.getDisplayImageOptions(
				R.drawable.ic_news_thumbnail_default,
				R.drawable.ic_news_thumbnail_default);
		
		ivAvatar = (RoundedImageView) view.findViewById(R.id.cm_image_avatar);
		tvCreateTime = (TextView) view.findViewById(R.id.cm_time_post);
		tvUserName = (TextView) view.findViewById(R.id.cm_account_name);
		tvStatus = (TextView) view.findViewById(R.id.cm_post_content);
		ivPostImage = (Rectangle3x2ImageView) view.findViewById(R.id.cm_post_image);
		tvLikeCount = (TextView) view.findViewById(R.id.like_count);
		tvCommentCount = (TextView) view.findViewById(R.id.comment_count);

		listView = (ExpandableListView) view.findViewById(R.id.listdata);

		ivLike = (ImageView) view.findViewById(R.id.like);
		rlLoadMore = (RelativeLayout) view.findViewById(R.id.load_more);

		tvLoadMoreText = (TextView) view.findViewById(R.id.more_comment);
		rlLoading = (RelativeLayout) view.findViewById(R.id.rl_loading);
		tvNodata = (TextView) view.findViewById(R.id.txt_no_data);

		input_comment_text = (EditText) view.findViewById(R.id.input_comment_text);
		btn_comment = (Button) view.findViewById(R.id.btn_send_comment);
		rlImagePost = (RelativeLayout) view.findViewById(R.id.image);
		
		proLiking = (ProgressBar) view.findViewById(R.id.pro_liking);
		rlLike = (RelativeLayout) view.findViewById(R.id.like_button);
		proLiking.setVisibility(View.GONE);
		rlLike.setOnClickListener(this);

		btn_comment.setOnClickListener(this);
		rlLoadMore.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		
		mAvatarImageLoader.displayImage(fc.avatarUrl, ivAvatar, mAvatarOptions);
		
		// A missing, blank, or literal "null" image URL hides the image area instead of loading a
		// placeholder.
		if(fc.postImageUrl!=null && fc.postImageUrl.trim().length() > 0 && !fc.postImageUrl.equalsIgnoreCase("null")){
			mPhotoImageLoader.displayImage(fc.postImageUrl, ivPostImage, mPhotoOptions);
		}else{
			rlImagePost.setVisibility(View.GONE);
		}
		
		tvCreateTime.setText(Utils.getDateTime(mActivity, fc.getCreatedTimeByLong(), true));
		tvUserName.setText(fc.userName);
		tvStatus.setText(fc.status);
		tvLikeCount.setText(fc.likeCount+"");
		tvCommentCount.setText(fc.commentCount+"");
		
		// liked uses 1 for liked; any other value shows the normal icon.
		if (fc.liked == 1)
			ivLike.setBackgroundResource(R.drawable.btn_fanscheering_like_active);
		else
			ivLike.setBackgroundResource(R.drawable.btn_fanscheering_like_normal);

		initData();
	}

	/**
	 * The list is emptied before the first page arrives; if the server then returns no comments,
	 * the empty list stays and onCommentLoaded shows the no-data text.
	 */
	private void initData() {
		WFCommentTask task = new WFCommentTask(LOAD_ACTION);
		if (commentList != null)
			commentList.clear();
		else
			commentList = new Vector<CommentVO>();
		task.execute();
		showRefreshLoading();
	}

	/**
	 * Builds the toast from the action prefix plus the server error; for example, a failed delete
	 * with "Object doesn't exist" gives the delete failure text, a space and the not-exist text,
	 * while "Unauthorized" skips the toast and opens sign-up.
	 */
	private void onCommentFail(int action) {

		if (Utils.checkNetworkAvailable(mActivity)) {
			String error = "";
			if (action == MAKE_COMMENT_ACTION)
				error = getString(R.string.comment_error);
			if (action == DELETE_COMMENT_ACTION)
				error = getString(R.string.delete_comment_fail);

			if (currentErrorMsg.equals("Object doesn't exist"))
				error = error + " "
						+ getString(R.string.wf_object_not_exist);
			else if (currentErrorMsg.equals("Unauthorized")) {// force to Login
				forceLogin();
				return;

			} else {
				error = error + " \n" + currentErrorMsg;
			}

			showToastMassage(error);
		} else {
			showToastMassage(R.string.msg_no_network);
		}
	}

	/**
	 * Shared by every successful load, post and delete to redraw the count, clear the input box
	 * and decide whether Load more stays visible; any exception is only logged.
	 */
	private void onCommentLoaded() {
		try {
			tvCommentCount.setText(fc.commentCount + "");
			input_comment_text.setText("");
			if (commentList != null && commentList.size() > 0) {
				tvNodata.setVisibility(View.GONE);
				if (adapter == null) {
					adapter = new WFCommentFanAdapter(mActivity, commentList,
							this);
					listView.setAdapter(adapter);
				} else
					adapter.refill(commentList);

				// Load more stays visible while fewer comments are held than the post's total,
				// e.g. 10 held of 25 shows it, and 25 of 25 hides it.
				if (commentList.size() < fc.commentCount)
					showHideLoadMore(1);
				else
					showHideLoadMore(0);
			} else {
				if (adapter != null)
					adapter.refill(commentList);
				tvNodata.setVisibility(View.VISIBLE);
				showHideLoadMore(0);
			}
		} catch (Exception e) {
			WFLog.getInstance().logD("" + e.getMessage());
		}
	}

	private void forceLogin() {
		// Cleared before sign-up so the account code knows this login did not come from app start.
		WFAccountProxy.loggedFromStart = false;
		Intent i = new Intent(mActivity, SignUpActivity.class);
		startActivityForResult(i, REQUEST_CODE_LOGIN);
	}

	/**
	 * Status 0 hides the load-more row, 1 shows its text, 2 swaps the text for a spinner while a
	 * page loads.
	 */
	private void showHideLoadMore(int status) {
		switch (status) {
		case 0:
			rlLoadMore.setVisibility(View.GONE);
			break;
		case 1: // show
			rlLoadMore.setVisibility(View.VISIBLE);
			tvLoadMoreText.setVisibility(View.VISIBLE);
			rlLoading.setVisibility(View.GONE);
			break;
		case 2: // show loading
			rlLoadMore.setVisibility(View.VISIBLE);
			tvLoadMoreText.setVisibility(View.GONE);
			rlLoading.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * The offset travels as params[0] into the LOAD_MORE_ACTION branch, which appends the returned
	 * page to commentList.
	 */
	public void loadMoreComment(int offset) {
		WFCommentTask task = new WFCommentTask(LOAD_MORE_ACTION);
		task.executeOnExecutor(WKAsyncTask.DUAL_THREAD_EXECUTOR, offset);
	}

	private void showRefreshLoading() {
		// The refresh views are nulled in onDestroyView, so the catch absorbs calls that arrive
		// after that, such as from a task finishing late.
		try {
			proRefresh.setVisibility(View.VISIBLE);
			btnRefresh.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	private void hideRefreshLoading() {
		try {
			proRefresh.setVisibility(View.GONE);
			btnRefresh.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	@Override
	public void deleteAction(String id) {
		showProgressDialog(getString(R.string.please_wait));
		WFCommentTask task = new WFCommentTask(DELETE_COMMENT_ACTION);
		task.setCommentId(id);

		task.executeOnExecutor(WKAsyncTask.DUAL_THREAD_EXECUTOR);
	}

	/**
	 * Checks the network first, then login; a logged-out user is sent to sign-up and no request is
	 * made.
	 */
	private void makeComment(String msg) {
		if (Utils.checkNetworkAvailable(mActivity)) {
			if (WFAccountProxy.getInstance().isLoggedIn()) {
				WFCommentTask task = new WFCommentTask(MAKE_COMMENT_ACTION);
				task.executeOnExecutor(WKAsyncTask.DUAL_THREAD_EXECUTOR);
				showProgressDialog(getString(R.string.please_wait));
			} else 
				forceLogin();		
		} else {
			Toast.makeText(mActivity, R.string.msg_no_network,
					Toast.LENGTH_LONG).show();
		}
	}

	/******************** ACTION ************************************************/

	// comment status
	private String currentErrorMsg = "";
	
	/**
	 * Returned when fc is null or when no like or unlike branch applies.
	 */
	private final int ACTION_FAILED_RESULT = -1;
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_comment:
			// Whitespace-only input counts as empty and shows a toast instead of posting.
			if (input_comment_text.getText().toString().trim().equals("")) {
				showToastMassage(R.string.comment_empty_input);
			} else {
				commentmsg = input_comment_text.getText().toString();
				makeComment(commentmsg);
				
				hideKeyBoard();
			}
			break;
		case R.id.btn_lively_refresh:
			initData();
			break;
		case R.id.like_button:
			// show loading activity
			new LikePostTask(fc.liked).execute();
			break;
		case R.id.load_more:
			// Paging starts at the number of comments already held: with 10 held, the request asks
			// for 10 more from offset 10 and shows the spinner row until it returns.
			loadMoreComment(commentList.size());
			showHideLoadMore(2);
			break;
		}

	}

	// Post like status
	private final int LIKE_ACTION_RESULT_OK = -3;
	/**
	 * These negative codes are used only by LikePostTask to tell like from unlike and success from
	 * failure.
	 */
	private final int LIKE_ACTION_RESULT_FAILED = -4;

	private final int UNLIKE_ACTION_RESULT_OK = -5;
	private final int UNLIKE_ACTION_RESULT_FAILED = -6;

	// display
	private void displayInfor() {
		// Restores the like icon hidden by LikePostTask.onPreExecute and shows the count and state
		// now held in fc.
		if (mActivity != null) {
			tvLikeCount.setText("" + fc.likeCount);
			ivLike.setVisibility(View.VISIBLE);
			proLiking.setVisibility(View.GONE);
			
			if (fc.liked == 1)
				ivLike.setBackgroundResource(R.drawable.btn_fanscheering_like_active);
			else
				ivLike.setBackgroundResource(R.drawable.btn_fanscheering_like_normal);
		}
	}

	// action
	public void onActionSuccess() {
		// fc.liked is already set by LikePostTask.onPostExecute, so the toast reports the new
		// state and the database row gets it too.
		if (fc != null) {
			displayInfor();

			// Update DB
			DBHelper.getInstance().getFansCheeringTable()
					.updateLikeStatus(fc);

			if (fc.liked == 1)
				showToastMassage(R.string.like_successfully);
			else
				showToastMassage(R.string.unlike_successfully);
		}
	}

	// action
	public void onActionFail() {
		if (Utils.checkNetworkAvailable(getActivity())) {
			String error = getString(R.string.wf_like_unlike_error);

			// The server says no like exists, so the local state is corrected to not liked and the
			// count is lowered by one, e.g. 5 becomes 4.
			if (currentErrorMsg.equals("Like doesn't exist")) {// case unlike
				error = currentErrorMsg;

				fc.liked = 0;
				fc.likeCount--;

				DBHelper.getInstance().getFansCheeringTable()
						.updateLikeStatus(fc);
				displayInfor();
			} else if (currentErrorMsg.equals("Unauthorized")) {// force to
																// login
				Intent i = new Intent(getActivity(), SignUpActivity.class);
				startActivityForResult(i, REQUEST_CODE_LOGIN);
				return;
			}  else if (currentErrorMsg.contains("You have liked this object")) {
				// in case of sending like to server but the server can not response it received
				// just correct the UI
				if (fc == null)
					return;
				
				// The server already holds the like, so the local state is corrected to liked and
				// the count raised by one.
				fc.liked = 1;
				fc.likeCount++;

				DBHelper.getInstance().getFansCheeringTable()
						.updateLikeStatus(fc);
				error = currentErrorMsg;

				displayInfor();
			} else {
				// Any other error keeps fc as it was, restores the like icon and writes that state
				// to the database.
				displayInfor();
				// Update DB
				DBHelper.getInstance().getFansCheeringTable()
						.updateLikeStatus(fc);

				error = error + "\n" + currentErrorMsg;
			}

			showToastMassage(error);
		} else {
			showToastMassage(R.string.msg_no_network);
		}

	}

	/**
	 * Toggles the like on the current post: the state read from fc when the task is created
	 * decides whether it sends a like or an unlike.
	 */
	class LikePostTask extends AsyncTask<Integer, Integer, Integer> {
		private static final String type = "post";
		boolean isLike = false;

		public LikePostTask(int like) {
			// A post not marked liked (any value but 1) is to be liked; a liked post is to be
			// unliked.
			isLike = like == 1 ? false : true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getString(R.string.please_wait));
			ivLike.setVisibility(View.GONE);
			proLiking.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// The field is read once into a local, so if onDestroyView nulls it during the request
			// this run still updates the same object.
			final FansCheering fc = FanCommentFragment.this.fc;
			if (fc == null)
				return ACTION_FAILED_RESULT;
			// in case of this activity is
			// started from main screen to load data
			if(firstRun){
				HashMap<String, String> result = Transporter.getInstance()
						.checLikeWFObject(CLASS_NAME, fc.fansCheeringId + "");

				if (result != null) {
					// update to entity
					fc.liked = ((result.get("liked")
							.equalsIgnoreCase("liked") ? 1 : 0));
					try {
						fc.likeCount = Integer.parseInt(result.get("likes"));
					} catch (Exception e) {
					}
				}
					
				firstRun = false;
			}
			
			// For example, liked 0 with isLike true sends a like, liked 1 with isLike false sends
			// an unlike, and liked 2 with isLike true matches neither branch and falls through to
			// ACTION_FAILED_RESULT.
			if (isLike) {
				// case need to like

				if (fc.liked == 0) {
					currentErrorMsg = "";
					// call like post
					HashMap<String, String> result = Transporter.getInstance()
							.postLikeMedia(CLASS_NAME, fc.fansCheeringId + "");

					if (result != null) {
						// An "error" entry in the response holds the server message that
						// onActionFail matches on.
						if (result.containsKey("error")) {// case to parse error
							currentErrorMsg = result.get("error");
							return LIKE_ACTION_RESULT_FAILED;
						}
						try {
							fc.likeCount = Integer.parseInt(result
									.get("likes"));
							return LIKE_ACTION_RESULT_OK;
						} catch (Exception e) {
						}
					}

					// Reached on a null response or an unparsable "likes" value.
					return LIKE_ACTION_RESULT_FAILED;
				}

			} else {
				// case need to unlike
				if (fc.liked == 1) {
					// call unlike post
					HashMap<String, String> result = Transporter.getInstance()
							.unlikeMedia(CLASS_NAME, fc.fansCheeringId + "");

					if (result != null) {
						if (result.containsKey("error")) {// case to parse error
							currentErrorMsg = result.get("error");
							return UNLIKE_ACTION_RESULT_FAILED;
						}
						try {
							fc.likeCount = Integer.parseInt(result.get("likes"));
							return UNLIKE_ACTION_RESULT_OK;
						} catch (Exception e) {
						}
					}

					return UNLIKE_ACTION_RESULT_FAILED;
				}
			}

			return ACTION_FAILED_RESULT;// case not like or unlike
		}

		@Override
		protected void onPostExecute(Integer result) {
			closeProgressDialog();
			// This checks the fragment field, which onDestroyView sets to null, so a result
			// arriving after the view is gone changes nothing.
			if (fc == null)
				return;

			if (result == UNLIKE_ACTION_RESULT_FAILED
					|| result == LIKE_ACTION_RESULT_FAILED
					|| result == ACTION_FAILED_RESULT) {// fail

				onActionFail();

			} else if (result == LIKE_ACTION_RESULT_OK) {// like
															// ok
				fc.liked = 1;
				onActionSuccess();
			} else if (result == UNLIKE_ACTION_RESULT_OK) {// unlike
				fc.liked = 0;
				onActionSuccess();
			}

			super.onPostExecute(result);
		}
	}

	/***************** TASK **********************************************************/

	public class WFCommentTask extends WKAsyncTask<Integer, Void, Integer> {

		/**
		 * Result codes read only by this task's onPostExecute; they are separate from the action
		 * codes in the field action.
		 */
		private int RESULT_LOAD_OK = 0;
		private int RESULT_LOAD_FAIL = 1;
		private int RESULT_ACTION_OK = 2;
		private int RESULT_ACTION_FAIL = 3;

		private String commentID = null;
		private int action;

		public WFCommentTask(int act) {
			action = act;
		}

		public void setCommentId(String commentId) {
			commentID = commentId;
		}

		@Override
		protected void onPreExecute() {
			// Clears any message left by an earlier task so error text belongs to this run.
			currentErrorMsg = "";
			super.onPreExecute();

		}

		@Override
		protected Integer doInBackground(Integer... params) {
			final FansCheering fc = FanCommentFragment.this.fc;
			if (fc == null)
				return ACTION_FAILED_RESULT;
			
			if (action == LOAD_ACTION || action == UPDATE_ACTION) {
				try {

					Vector<CommentVO> comments = Transporter.getInstance()
							.getWFCommentList(CLASS_NAME, fc.fansCheeringId + "", NUMBER_TO_LOAD,
									0);

					// A null or empty response leaves commentList as it was, which initData has
					// already emptied.
					if (comments != null && comments.size() > 0)
						commentList = comments;

					return RESULT_LOAD_OK;

				} catch (WFException e) {
					currentErrorMsg = e.getMessage();
					return RESULT_LOAD_FAIL;
				}
			}
			else if (action == LOAD_MORE_ACTION) {
				try {

					Vector<CommentVO> moreComments = Transporter.getInstance()
							.getWFCommentList(CLASS_NAME, fc.fansCheeringId + "", NUMBER_TO_LOAD,
									params[0]);

					// New comments are appended, so order stays oldest page first; a null
					// commentList skips the append.
					if (moreComments != null && moreComments.size() > 0 && commentList != null) {
						commentList.addAll(moreComments);
					}

					return RESULT_LOAD_OK;

				} catch (WFException e) {
					currentErrorMsg = e.getMessage();
					return RESULT_LOAD_FAIL;
				}
			} else if (action == MAKE_COMMENT_ACTION) {

				HashMap<String, String> result = Transporter.getInstance()
						.postWFComment(CLASS_NAME, fc.fansCheeringId + "",
								commentmsg);

				if (result != null) {
					if (result.containsKey("error")) {// parse error
						currentErrorMsg = result.get("error");
						return RESULT_ACTION_FAIL;
					}
					String comment_id = result.get("id");
					// A response without an "id" entry makes get return null, so it is expected to
					// always be present; an empty id is treated as a failure.
					if (!comment_id.equals("")) {
						// create new comment > insert to comment list
						CommentVO vo = new CommentVO();
						vo.created_time = result.get("createdAt");

						WFUser user = WFAccountProxy.getInstance()
								.getCurrentUser();
						if (user != null) {

							// The display name falls back to the account username when no name is
							// set.
							if( user.name!=null && user.name.length()>0)	
								vo.from_name = user.name;
							else
								vo.from_name = user.username;
							
							vo.id = comment_id;
							vo.message = commentmsg;
							vo.from_userId = user.userId;
							vo.from_user_avatar = user.avatar;
						}

						// Inserted at index 0 so the new comment appears at the top without
						// reloading, and the count rises by one to match.
						commentList.insertElementAt(vo, 0);

						// update comment count
						fc.commentCount++;

						return RESULT_ACTION_OK;
					}
				}
				return RESULT_ACTION_FAIL;
			} else if (action == DELETE_COMMENT_ACTION) {// delete comment
				// Only a comment id set through setCommentId can be deleted.
				if (commentID == null) {// fail without commentId
					return RESULT_ACTION_FAIL;
				}

				// A null response counts as failure; only a response with no "error" entry lowers
				// the count.
				HashMap<String, String> result = Transporter.getInstance()
						.deleteWFComment(commentID);

				if (result != null) {
					if (result.containsKey("error")) {// parse error
						currentErrorMsg = result.get("error");
						return RESULT_ACTION_FAIL;
					}
				} else
					return RESULT_ACTION_FAIL;

				// update comment count
				fc.commentCount--;

				return RESULT_ACTION_OK;

			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			// Both loading indicators are dismissed before the result is handled, whatever the
			// outcome.
			hideRefreshLoading();
			closeProgressDialog();
			if (fc == null)
				return;

			if (result == RESULT_ACTION_FAIL)
				onCommentFail(action);

			else if (result == RESULT_ACTION_OK) {

				// check to delete item in listview
				if (action == DELETE_COMMENT_ACTION) {

					// The loop stops right after removing the matching comment (case-insensitive
					// id), because removing during a for-each and then iterating again would throw
					// ConcurrentModificationException.
					for (CommentVO element : commentList) {
						if (element.id.equalsIgnoreCase(commentID)) {
							commentList.remove(element);
							break;
						}

					}

				}

				onCommentLoaded();
			}

			else if (result == RESULT_LOAD_OK) {

				onCommentLoaded();

			} else if (result == RESULT_LOAD_FAIL) {

				// show error
				String msg = getString(R.string.connect_wisfans_error);
				// The server message is appended only when one was recorded; onCommentLoaded still
				// runs so the list and no-data text reflect what is held.
				if (currentErrorMsg.length() > 0)
					msg = msg + "\n" + currentErrorMsg;
				showToastMassage(msg);

				onCommentLoaded();
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void onDestroyView() {
		// The updated post goes to the application object before fc is cleared, so the new like
		// and comment counts are not lost with the fragment.
		if (fc != null) {
			WISeFansApp appvariable = ((WISeFansApp) mActivity
					.getApplicationContext());
			appvariable.setFanscheering(fc);
			fc = null;
		}
		hideRefreshLoading();
		
		// Dropping these references lets the views be freed; showRefreshLoading and
		// hideRefreshLoading catch the null access that can follow.
		view = null;
		fc = null;
		tvNodata = null;
		ivLike = null;
		ivAvatar = null;
		tvCreateTime = null;
		tvUserName = null;
		tvStatus = null;
		ivPostImage = null;
		tvLikeCount = null;
		tvCommentCount = null;
		mAvatarImageLoader = null;
		mPhotoImageLoader = null;

		listView = null;
		adapter = null;
		commentList = null;

		btnRefresh = null;
		proRefresh = null;
		rlLoadMore = null;
		tvLoadMoreText = null;
		rlLoading = null;
		super.onDestroyView();
	}

}
