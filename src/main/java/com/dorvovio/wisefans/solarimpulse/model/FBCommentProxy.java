/*
 * Fetches a post's comments through FacebookShare, parses the response into CommentVO objects,
 * merges them into a cached list and reports the outcome to a LoadFBCommentListener.
 * getCommentsByOffset sets loadType, then its asynchronous callback parses into loadCommentList
 * and hands off to onCommentsLoaded or onGetCommentsError. loadType, currOffset and both lists are
 * instance state shared between the request methods and the callback, so the mode in place when a
 * response arrives decides how it is merged. getQuery separately builds an FQL multi-query URL
 * that pages 25 comments at a time.
 */
package com.dorvovio.wisefans.solarimpulse.model;

import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.model.vo.CommentVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.ConfigVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.PostVO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBCommentProxy {

	/**
	 * These are result codes for one response; the callback checks only LOAD_COMMENT_ERROR to
	 * choose between the error handler and onCommentsLoaded.
	 */
	public static final int COMMENT_FOUND = 0;
	public static final int FEED_NOT_FOUND = 1;
	public static final int NEW_COMMENT_NOT_FOUND = 2;
	public static final int COMMENT_NOT_FOUND = 3;
	public static final int LOAD_COMMENT_ERROR = 4; 

	/**
	 * These are the merge modes held in loadType: LOAD_NEW and LOAD_UPDATE replace the cached
	 * list, and LOAD_MORE appends to it.
	 */
	final private int LOAD_NEW = 0;
	final private int LOAD_MORE = 1;
	final private int LOAD_UPDATE = 4;

	/**
	 * commentList is the cached list handed to the listener; loadCommentList holds only the most
	 * recently parsed page.
	 */
	private ArrayList<CommentVO> commentList = null;
	private ArrayList<CommentVO> loadCommentList = null;

	int loadType = LOAD_NEW;

	private LoadFBCommentListener loadCommentListener = null;
	private PostVO currPost;
	private String errorMsg = "";
	private boolean isProcessing = false;

	private int currOffset = 0;

	public FBCommentProxy(LoadFBCommentListener loadCommentListener) {
		super();
		this.commentList = new ArrayList<CommentVO>();
		this.loadCommentList = new ArrayList<CommentVO>();
		this.currOffset = 0;
		this.isProcessing = false;
		this.loadCommentListener = loadCommentListener;
	}

	public ArrayList<CommentVO> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<CommentVO> commentList) {
		this.commentList = commentList;
	}

	/**
	 * Switches to appending mode and advances currOffset: if the offset lags the cached list it
	 * jumps to the list size (offset 0 with 40 cached gives 40), otherwise it steps one page of 25
	 * (offset 40 with 40 cached gives 65).
	 */
	public void startGetNextComments() {
		loadType = LOAD_MORE;
		
		if((currOffset < commentList.size())) {
			currOffset = commentList.size();
		} else {
			currOffset += 25;
		}
	}

	public void getCommentsByOffset(FacebookShare fb, final PostVO post, boolean isUpdate) {
		currPost = post;

		if(isUpdate) {
			loadType = LOAD_UPDATE; 
		} else {
			loadType = LOAD_NEW;
		}

		fb.getComments(post.id, new FacebookShare.UserActionRequestListener() {

			@Override
			public void onCompleted(Response response) {
				errorMsg = "";
				// isProcessing stays true while this callback parses and notifies, and is reset
				// only after the listener returns.
				isProcessing = true;

				int result = COMMENT_NOT_FOUND;

				if(loadType == LOAD_MORE) {
					try {
						List<CommentVO> cm = parseComments(response);
						if(cm == null) {
							result = COMMENT_NOT_FOUND;						
						} else {
							loadCommentList.clear();
							loadCommentList.addAll(cm);
							result = COMMENT_FOUND;
						}
					} catch (Exception e) {
						e.printStackTrace();

						// Rolls back the 25-step made by startGetNextComments when the page fails
						// to parse.
						currOffset -= 25;
						errorMsg = e.getMessage();
						result = LOAD_COMMENT_ERROR;
					}
				} else if(loadType == LOAD_NEW || loadType == LOAD_UPDATE) {
					try {
						List<CommentVO> cm = parseComments(response);

						if(cm == null) {
							if(loadCommentList.size() > 0) {
								result = COMMENT_FOUND;
								currOffset = 0;
							} else {
								result = COMMENT_NOT_FOUND;
							}
						} else {
							// A fresh or updated load restarts paging from zero and replaces the
							// pending page.
							currOffset = 0;
							loadCommentList.clear();	
							loadCommentList.addAll(cm);

							result = COMMENT_FOUND;
						}
					} catch (Exception e) {
						e.printStackTrace();
						errorMsg = e.getMessage();
						result = LOAD_COMMENT_ERROR;						
					}
				}

				// An error whose message is null or empty falls through to onCommentsLoaded, which
				// then merges whatever loadCommentList still holds.
				if(result == LOAD_COMMENT_ERROR && errorMsg != null && errorMsg.length() > 0) {
					onGetCommentsError(errorMsg);
				} else {
					onCommentsLoaded();
				}

				isProcessing = false;		
			}
			
			@Override
			public void onNoPermission() {
				
			}

			@Override
			public void onAlreadyDone() {

			}
		});

	}


	public void updateComments(FacebookShare fb, final PostVO post){
		getCommentsByOffset(fb, post, true);
	}

	/**
	 * Returns an empty list when the response carries an error or has no data field. Otherwise it
	 * reparses data as a JSONArray, and any entry missing id, message, created_time, from.name,
	 * from.id, like_count or user_likes throws JSONException, which fails the whole page.
	 */
	private List<CommentVO> parseComments(Response resp) throws JSONException 
	{   
		List<CommentVO> result = new ArrayList<CommentVO>();

		if(resp.getError() == null) {
			GraphObject graphObject = resp.getGraphObject();
			Object temp = graphObject.asMap().get("data");
			if (temp != null){

				JSONArray array = new JSONArray(temp.toString());

				int len = array.length();
				if(len > 0) {
					for(int idx = 0; idx < len; idx++) {
						JSONObject obj = array.getJSONObject(idx);
						CommentVO vo = new CommentVO();

						vo.id = obj.getString("id");
						vo.message = obj.getString("message");
						vo.created_time = obj.getString("created_time");

						JSONObject fromUser = obj.getJSONObject("from");

						vo.from_name = fromUser.getString("name");
						vo.from_userId = fromUser.getString("id");

						vo.likes_count = obj.getInt("like_count");
						vo.user_liked = obj.getBoolean("user_likes");

						result.add(vo);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Merges loadCommentList into commentList according to the mode, then picks the listener call.
	 * A new load gets onCommentsLoaded with the full list, while more or update loads get
	 * onChangeCommentListNotify with the list only when it changed, else null.
	 */
	public void onCommentsLoaded() {
		boolean isNeedNewList = false;
		
		if(loadCommentList.size() > 0) {
			
			int sizeOld = commentList.size(); 
			
			if(loadType == LOAD_NEW || loadType == LOAD_UPDATE){
				commentList.clear(); 
			}
			
			// Keep the cached list bounded
			if(commentList.size() > ConfigVO.getMaxCachedComment()) {

				// Keeps the 50 entries just below the cap; with a cap of 200, indices 150 to 199
				// survive and the new page is appended after them.
				List<CommentVO> lastComments = commentList.subList((ConfigVO.getMaxCachedComment()-50), ConfigVO.getMaxCachedComment());
				commentList = new ArrayList<CommentVO>(lastComments);
				
				isNeedNewList = true;
			}

			commentList.addAll(loadCommentList);
			
			if(commentList.size() > sizeOld && !isNeedNewList) {
				isNeedNewList = true;
			}

			if(loadType == LOAD_MORE){
				if(commentList.size() > 0 && isNeedNewList) {
					loadCommentListener.onChangeCommentListNotify(commentList, false);
				} else {
					loadCommentListener.onChangeCommentListNotify(null, false);
				}
			} else if (loadType == LOAD_UPDATE){
				if(commentList.size() > 0 && isNeedNewList) {
					loadCommentListener.onChangeCommentListNotify(commentList, true);
				} else {
					loadCommentListener.onChangeCommentListNotify(null, true);
				}
			} else {
				loadCommentListener.onCommentsLoaded(currPost, commentList);
			} 
		} else {
			// With nothing parsed, a new load still passes an empty cached list to
			// onCommentsLoaded, while the other modes send null.
			if(loadType == LOAD_NEW){ 
				commentList.clear();
				loadCommentListener.onCommentsLoaded(currPost, commentList);
			} else if (loadType == LOAD_UPDATE){ 
				loadCommentListener.onChangeCommentListNotify(null, true);
			} else {
				loadCommentListener.onChangeCommentListNotify(null, false);
			}
		}
	}


	public void onGetCommentsError(String result) {
		// The boolean passed to the listener is true only for LOAD_UPDATE.
		if(loadType == LOAD_UPDATE){
			loadCommentListener.onGetCommentsError(result, true);
		} else {
			loadCommentListener.onGetCommentsError(result, false);
		}
	}

	//query for facebook
	public String getQuery(String postID, int offset) {
		// Builds a Graph API FQL multi-query URL. query1 takes 25 comments newest first, starting
		// at offset, or at the cached list size when offset is -1. query2 and query3 resolve the
		// author ids from #query1 as users or pages, and the whole JSON query is URL-encoded into
		// the q parameter.
		String qfinal = null;
		String token = WebServiceConfig.getFBAccessToken();

		try {
			token = URLEncoder.encode(WebServiceConfig.getFBAccessToken(), "UTF-8");
		} catch (UnsupportedEncodingException e) { }

		String query1 = "SELECT id, fromid, text, time, likes, user_likes FROM comment WHERE post_id='" 
				+ postID + "'"
				+ " ORDER BY time DESC LIMIT 25 OFFSET " + ((offset == -1) ? commentList.size() : offset);

		String query2 = "SELECT uid, name FROM user WHERE uid in (SELECT fromid FROM #query1)";
		String query3 = "SELECT page_id, name FROM page WHERE page_id in (SELECT fromid FROM #query1)";

		//multi query
		String query = "{\"query1\":\"" + query1 
				+ "\",\"query2\":\"" + query2 
				+ "\",\"query3\":\"" + query3 + "\"}";

		try { 
			query = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) { }

		StringBuffer url = new StringBuffer();
		url.append("https://graph.facebook.com/");
		url.append("fql?access_token=" + token);
		url.append("&q=" + query);

		qfinal = url.toString();

		return qfinal;
	}

	public void clearCachedData(){
		commentList.clear();  
	}

	public ArrayList<CommentVO> getLoadCommentList() {
		return loadCommentList;
	}
	
	public boolean isProcessing() {
		return isProcessing;
	}

	/**
	 * commentsList arguments are the live cached list rather than a copy, so changes the listener
	 * makes carry into later merges.
	 */
	public interface LoadFBCommentListener {
		public abstract void onGetCommentsError(String result, boolean loadingMore);

		public abstract void onCommentsLoaded(PostVO post, ArrayList<CommentVO> commentsList);

		public abstract void onChangeCommentListNotify(ArrayList<CommentVO> commentsList, boolean loadingMore);
	}
}
