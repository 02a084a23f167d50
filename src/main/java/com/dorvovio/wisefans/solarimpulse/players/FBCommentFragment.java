/*
 * Shows the comments on one post and lets the user add one. Its arguments come from getIntance,
 * and onCreate reads them back. onCreateView looks up the post locally and wires the send button.
 * onResume then asks the proxy for the first page of comments. The proxy answers through
 * onCommentsLoaded, onChangeCommentListNotify or onGetCommentsError, and each of them replaces or
 * refreshes the adapter, the empty-list label, the load-more footer and the pull-to-refresh state.
 * The FacebookShare UI helper gets every lifecycle event forwarded to it, and currentPost is the
 * state shared between sending and loading.
 */
package com.dorvovio.wisefans.solarimpulse.players;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Response;
import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.media.util.ImageUntils;
import com.dorvovio.wisefans.solarimpulse.media.wkbitmap.ImageCache;
import com.dorvovio.wisefans.solarimpulse.media.wkbitmap.ImageFetcher;
import com.dorvovio.wisefans.solarimpulse.model.FBCommentProxy;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.vo.CommentVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.PostVO;
import com.dorvovio.wisefans.solarimpulse.players.view.FBCommentListAdapter;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;
import com.dorvovio.wisefans.solarimpulse.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FBCommentFragment extends BaseFragment implements FBCommentProxy.LoadFBCommentListener {

	private ImageFetcher cmtImageLoader;
	private PullToRefreshListView comment_listview;
	private EditText input_comment_text;
	private FBCommentListAdapter comment_list_adapter;
	private TextView txt_no_comment;

	/**
	 * Made visible by loadNextComments and hidden again by every load result or error callback.
	 */
	private RelativeLayout load_more_footer = null;
	private Button btn_comment;
	private FacebookShare fbShare;
	/**
	 * Starts as the locally stored post from onCreateView and is later replaced by the post passed
	 * to onCommentsLoaded; while null, sending is refused and onResume loads nothing.
	 */
	private PostVO currentPost;
	private FBCommentProxy commentProxy;
	public final static String FEED_ID = "FEED_ID";
	public final static String LIKE_COUNT = "LIKE_COUNT";
	/**
	 * Captured in onCreate; onCreateView fetches it again if it was still null there.
	 */
	private FragmentActivity mActivity;
	String postId;
	String playerId;
	int likeCount;

	/**
	 * Stores the values under the keys "postId", "playerId" and "likeCount", which onCreate reads
	 * back, so the keys must stay the same in both places.
	 */
	public static FBCommentFragment getIntance(final String postId, final String playerId, int likeCount) {
		final FBCommentFragment fg = new FBCommentFragment();
		final Bundle args = new Bundle();
		args.putString("postId", postId);
		args.putString("playerId", playerId);
		args.putInt("likeCount", likeCount);
		fg.setArguments(args);
		return fg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the ids are null and the like count is 0, which gives the no-likes
		// title.
		final String postId = getArguments() != null ? getArguments().getString(
				"postId") : null;
		final String playerId = getArguments() != null ? getArguments()
				.getString("playerId") : null;
		final int likeCount = getArguments() != null ? getArguments().getInt(
				"likeCount") : 0;
		// mActivity must be set before initData, because initData uses it for the fetcher and the
		// fragment manager.
		mActivity = getActivity();
		setParams(postId, playerId, likeCount);
		initData();


		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("type", "Social Comment");
		this.logEventFlurryAgent("Notification Opened",articleParams);

	}

	/**
	 * Creates the comment proxy with this fragment as its listener, and an avatar loader that
	 * caches in the media folder with a memory-cache share of 0.25. The loader shows the default
	 * avatar while an image loads and registers its cache with the activity's fragment manager.
	 */
	private void initData() {
		commentProxy = new FBCommentProxy(this);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				ImageUntils.getMediaLocationFolder());
		cacheParams.setMemCacheSizePercent(0.25f);
		cmtImageLoader = new ImageFetcher(mActivity,
				ImageUntils.THUMBNAIL_SIZE_HEIGHT);
		cmtImageLoader.setLoadingImage(R.drawable.fb_no_avatar_square);
		cmtImageLoader.addImageCache(mActivity.getSupportFragmentManager(),
				cacheParams);
	}

	public void setParams(String postId, String playerId, int likeCount) {
		this.postId = postId;
		this.playerId = playerId;
		this.likeCount = likeCount;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// The share helper is created here, so the lifecycle forwards below check it for null in
		// case the view was never created.
		fbShare = new FacebookShare(this);
		fbShare.getUiHelper().onCreate(savedInstanceState);
		// The post is looked up locally by player and post id; the send button shows an error
		// instead of sending until the post row exists.
		currentPost = DBHelper.getInstance().getPostTable()
				.getPostById(playerId, postId);
		// Covers an onCreate that ran without an activity; this casts the host to HomeActivity and
		// rebuilds the proxy and image loader.
		if (mActivity == null) {
			mActivity = (HomeActivity) getActivity();
			initData();
		}
		final View view = inflater.inflate(R.layout.activity_comment_list, container,
				false);

		comment_listview = (PullToRefreshListView) view
				.findViewById(R.id.comment_list);
		txt_no_comment = (TextView) view.findViewById(R.id.txt_no_comments);
		input_comment_text = (EditText) view
				.findViewById(R.id.input_comment_text);
		load_more_footer = (RelativeLayout) view.findViewById(R.id.load_more_footer);
		btn_comment = (Button) view.findViewById(R.id.btn_send_comment);
		btn_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only an exactly empty string is rejected; text made only of spaces is sent.
				if (input_comment_text.getText().toString().equals("")) {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToastMassage(R.string.comment_empty_input);
						}
					});
				} else if (currentPost == null) {
					showToastMassage(R.string.comment_error);
				} else if (Utils.checkNetworkAvailable(mActivity) == false) {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToastMassage(R.string.msg_no_network);
						}
					});
				} else {
					// The dialog is closed in onCompleted and in onNoPermission.
					showProgressDialog(mActivity.getString(R.string.processing_data));
					fbShare.sendPostComment(currentPost.id, FBCommentFragment.this,input_comment_text.getText().toString(),
							new FacebookShare.UserActionRequestListener() {
								@Override
								public void onCompleted(Response response) {
									closeProgressDialog();
									WFLog.getInstance().logD("sendPostComment ","onCompleted "+ response);
									// On success, the adapter's max position is reset to 0 and the
									// proxy refreshes the comments for currentPost.
									if (response.getError() == null) {
										WFLog.getInstance().logD(response.toString());
										mActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showToastMassage(R.string.comment_successful);
												if (comment_list_adapter!=null){
													comment_list_adapter.setMaxPosition(0);
												}
												commentProxy.updateComments(fbShare,currentPost);
											}
										});
									} else if (response.getError()
											.getErrorCode() == 210) {
										mActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showToastMassage(R.string.no_permission);
											}
										});
									}else{
										mActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showToastMassage(R.string.comment_error);
											}
										});
									}
								}

								@Override
								public void onNoPermission() {
									closeProgressDialog();
									mActivity.runOnUiThread(new Runnable() {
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
					
					// The text has already been passed to the request, so the field is cleared
					// right away without waiting for the response; toggleSoftInput flips the
					// keyboard, which normally hides it after typing.
					input_comment_text.setText("");
					InputMethodManager inputMethodManager = (InputMethodManager) mActivity
							.getSystemService(FragmentActivity.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(
							InputMethodManager.SHOW_IMPLICIT,
							0);
				}
			}
		});

		final Button btnBack = (Button) view.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Finishes the whole host activity rather than just removing this fragment.
				mActivity.finish();
			}
		});
		final TextView title = (TextView) view
				.findViewById(R.id.txt_main_title);
		String titleLable = "";
		// A count of 3 is passed as the format argument of people_like_this; 0 or less shows
		// no_people_like_this.
		if (likeCount > 0) {
			titleLable = getString(R.string.people_like_this, likeCount);
		} else {
			titleLable = getString(R.string.no_people_like_this);
		}
		title.setText(titleLable);
		return view;
	}

	@Override
	public void onResume() {
		// Reloads the first page each time the fragment resumes; this relies on onCreateView
		// having set currentPost first.
		loadCommentsByOffset(currentPost);
		super.onResume();
		if (fbShare != null) {
			fbShare.getUiHelper().onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (fbShare != null) {
			fbShare.getUiHelper().onPause();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (fbShare != null) {
			fbShare.getUiHelper().onActivityResult(requestCode, resultCode,
					data);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (fbShare != null) {
			fbShare.getUiHelper().onSaveInstanceState(outState);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (fbShare != null) {
			fbShare.getUiHelper().onDestroy();
		}
	}

	public FacebookShare getFbShare() {
		return fbShare;
	}

	@Override
	public void onStop() {
		// Empties the avatar cache on every stop, so avatars are fetched again after returning.
		if (cmtImageLoader != null) {
			cmtImageLoader.clearCache();
		}
		super.onStop();
	}

	@Override
	public void onChangeCommentListNotify(final ArrayList<CommentVO> updateList,
			final boolean isPullRefresh) {

		// isStop comes from the base class; when it is set, the callback does nothing, and even
		// the progress dialog stays open.
		if (isStop == false) {
			closeProgressDialog();
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A null list keeps the current adapter, and the empty label then follows that
					// adapter's count.
					if (updateList != null) {
						comment_list_adapter = new FBCommentListAdapter(FBCommentFragment.this, updateList, cmtImageLoader);
						comment_listview.setAdapter(comment_list_adapter);
						comment_list_adapter.notifyDataSetChanged();
					}
					if (comment_list_adapter != null) {
						if (comment_list_adapter.getCount() > 0) {
							txt_no_comment.setVisibility(View.GONE);
						} else {
							txt_no_comment.setVisibility(View.VISIBLE);
						}
					} else {
						txt_no_comment.setVisibility(View.VISIBLE);
					}
					// hide footer load more
						load_more_footer.setVisibility(View.GONE);
					// hide pull refresh view
					if (comment_listview != null && isPullRefresh == true) {
						comment_listview.onRefreshComplete();
					}
				}
			});

		}
	}

	/**
	 * Ignores a position at or past the adapter's count, or a call made before the list or adapter
	 * exists.
	 */
	public void onSetFocusCommentItem(int position) {
		if (comment_listview != null && comment_list_adapter != null
				&& position < comment_list_adapter.getCount()) {
			comment_listview.setSelection(position);
		}
	}

	@Override
	public void onCommentsLoaded(final PostVO post,
			final ArrayList<CommentVO> commentList) {
		
		// currentPost is updated even while stopped, so later sends and refreshes use the post the
		// proxy returned.
		currentPost = post;
		if (this.isStop == false) {
			closeProgressDialog();
			load_more_footer.setVisibility(View.GONE);
			if (commentList != null && comment_listview != null) {
				if (commentList.size()>0){
					txt_no_comment.setVisibility(View.GONE);
		
				} else {
					txt_no_comment.setVisibility(View.VISIBLE);
				}
				// The pull-to-refresh listener is installed only here, so pulling does nothing
				// until the first successful load.
				comment_list_adapter = new FBCommentListAdapter(this, commentList, cmtImageLoader);
				comment_listview.setAdapter(comment_list_adapter);
				comment_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Reload comments from the first page unless a load is already running.
						if (commentProxy.isProcessing() == false) {
							if (comment_list_adapter!=null){
								comment_list_adapter.setMaxPosition(0);		
							}
							commentProxy.getCommentsByOffset(fbShare,currentPost, true);
						}else{
							// When the proxy is busy, the pull indicator is dismissed at once
							// instead of waiting.
							comment_listview.onRefreshComplete();
						}
					}
				});
			} else {
				txt_no_comment.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onGetCommentsError(final String result, boolean isPullRefresh) {
		if (this.isStop == false) {
			closeProgressDialog();
			load_more_footer.setVisibility(View.GONE);
			// A null message shows no toast; the existing adapter is kept and refreshed.
			if (result != null) {
				showToastMassage(result);
			}

			if (comment_list_adapter != null) {
				comment_list_adapter.notifyDataSetChanged();
				if (comment_list_adapter.getCount() > 0) {
					txt_no_comment.setVisibility(View.GONE);
				} else {
					txt_no_comment.setVisibility(View.VISIBLE);
				}
			} else {
				txt_no_comment.setVisibility(View.VISIBLE);
			}
			if (comment_listview != null && isPullRefresh == true){
				comment_listview.onRefreshComplete();
			}			
		}
	}

	public void loadNextComments() {
		try {
			// Does nothing while a load is running; any exception is printed and swallowed.
			if (commentProxy.isProcessing() == false){
				load_more_footer.setVisibility(View.VISIBLE);
				if (comment_list_adapter!=null){
					comment_list_adapter.setMaxPosition(0);
									
				}
				commentProxy.startGetNextComments();
			}

		} catch (final Exception e) {

			e.printStackTrace();
		}
	}

	public void loadCommentsByOffset(PostVO post) {
		// A null post or an empty id skips the load, so no progress dialog appears.
		if (post != null && !post.id.equals("")) {
			showProgressDialog(getString(R.string.msg_loading));
			commentProxy.getCommentsByOffset(fbShare,post,false);
		}
	}

}
