/*
 * Fetches social posts on a background thread and reports the outcome to a PostProxy listener on
 * the main thread. params[0] chooses the request: "all_post" combines Facebook and Twitter feeds,
 * while "facebook_post" and "twitter_post" fetch one post identified by params[1]. doInBackground
 * leaves its results in the shared postList and errorMessage fields and returns a status code.
 * onPostExecute maps that code onto onPostListUpdated, onPostLoaded or onPostListError.
 */
package com.dorvovio.wisefans.solarimpulse.model.task;

import android.os.AsyncTask;

import com.dorvovio.wisefans.solarimpulse.model.PostProxy;
import com.dorvovio.wisefans.solarimpulse.model.vo.PostVO;

import java.util.Vector;

import twitter4j.TwitterException;

public class GetPostTask extends AsyncTask<String, Void, Integer> {
    /**
     * Status codes passed from doInBackground to onPostExecute. Any value not matched there,
     * including GET_ONE_POST_FAILED and GET_TASK_FAILED, is reported through onPostListError.
     */
    private static final int GET_POST_LIST_DONE = 0;
    private static final int GET_ONE_POST_DONE = 1;
    private static final int GET_POST_LIST_DONE_WITH_TW_ERROR = 2;
    public static final int GET_ONE_POST_FAILED = -2;
    private static final int GET_TASK_FAILED = -1;

    private PostProxy getPostListener; // callback function 
    private Vector<PostVO> postList;
    /**
     * Set only by Twitter failures, so every other failure reports an empty message.
     */
    private String errorMessage = "";

    public GetPostTask(PostProxy listener) {
        getPostListener = listener;
        postList = new Vector<PostVO>();
    }

    @Override
    protected void onPreExecute() {
        errorMessage = "";
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String... params) {
        // An unrecognised postType keeps this failure code.
        Integer res = GET_TASK_FAILED;

        String postType = params[0];
        if (postType.equals("all_post")) {
            // params[3]: only my posts
            if (params[3].equals("1")) {
                res = getPostListFromServer(params[1], params[2], 1, null);
            } else {
                res = getPostListFromServer(params[1], params[2], 0, null);
            }
        } else if(postType.equals("facebook_post")){
            PostVO post = Transporter.getInstance().getFBFeed(params[1]);
            if(post == null) {
                res = GET_ONE_POST_FAILED;
            } else {
                // Clearing first leaves exactly one element, which onPostExecute reads with
                // get(0).
                postList.removeAllElements();
                postList.add(post);
                res = GET_ONE_POST_DONE;
            }
        } else if (postType.equals("twitter_post")) {
            try {
                PostVO post = Transporter.getInstance().getTweet(params[1]);
                if (post == null) {
                    res = GET_ONE_POST_FAILED;
                } else {
                    postList.removeAllElements();
                    postList.add(post);
                    res = GET_ONE_POST_DONE;
                }
            } catch (TwitterException e) {
                e.printStackTrace();
                // Prefers Twitter's own error text, then the exception message; when both are null
                // errorMessage stays empty.
                if (e.getErrorMessage() != null) {
                    errorMessage = e.getErrorMessage();
                } else if (e.getMessage() != null) {
                    errorMessage = e.getMessage();
                }
                res = GET_ONE_POST_FAILED;
            }
        }

        return res;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (getPostListener != null) {
            if (result == GET_POST_LIST_DONE) {
                getPostListener.onPostListUpdated(postList, null);
            } else if (result == GET_ONE_POST_DONE) {
                getPostListener.onPostLoaded(postList.get(0));
            } else if (result == GET_POST_LIST_DONE_WITH_TW_ERROR) {
                getPostListener.onPostListUpdated(postList, errorMessage);
            } else {
                getPostListener.onPostListError(errorMessage);
            }
        }
    }

    /**
     * Load Facebook and Twitter posts into postList.
     * @param facebook_url
     * @param twitter_name
     * @param myPostOnly 1 to load only my posts
     * @param listener
     * @return GET_POST_LIST_DONE if Twitter posts were loaded, otherwise GET_POST_LIST_DONE_WITH_TW_ERROR
     */
    private int getPostListFromServer(String facebook_url, String twitter_name, int myPostOnly, Transporter.OnLoadPostListener listener) {
        // Starts at the Twitter-error code and becomes GET_POST_LIST_DONE only when the Twitter
        // list is non-null; the Facebook result never changes the code, so a missing Facebook feed
        // still counts as done.
        int res = GET_POST_LIST_DONE_WITH_TW_ERROR;

        postList.removeAllElements();			

        // Facebook posts are added first and Twitter posts after them; nothing here sorts the
        // combined list.
        Vector<PostVO> fbPost = Transporter.getInstance().getFacebookPostList(facebook_url, myPostOnly, listener);
        if (fbPost != null) {
            postList.addAll(fbPost);
        }

        // Now add twitter post to postList
        try {
            Vector<PostVO> twPost = Transporter.getInstance().getTwitterPostList(null, twitter_name, listener);
            if (twPost != null){
                postList.addAll(twPost);
                res = GET_POST_LIST_DONE;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage() != null) {
                errorMessage = e.getMessage();
            } else if (e.getMessage() != null) {
                errorMessage = e.getMessage();
            }
        }

        return res;
    }

}
