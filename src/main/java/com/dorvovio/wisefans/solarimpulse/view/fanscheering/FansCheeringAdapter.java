/*
 * Binds a list of fan posts to recycled row views and runs the like and unlike round trip for each
 * post. getView fills a row from the shared post list and wires its buttons. A like tap starts a
 * LikePostTask that calls the Transporter on a background thread and writes the new count into the
 * post. On the UI thread the task then updates the post's liked flag, and onActionSuccess or
 * onActionFail stores the post through DBHelper, redraws the list and shows a toast. The task
 * passes its server error text back through the adapter field currentErrorMsg, so the failure path
 * reads what the background step last wrote there.
 */
package com.dorvovio.wisefans.solarimpulse.view.fanscheering;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.model.vo.FansCheering;
import com.dorvovio.wisefans.solarimpulse.model.vo.WFUser;
import com.dorvovio.wisefans.solarimpulse.util.ImageUtils;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FansCheeringAdapter extends BaseAdapter {
    private FragmentActivity mContext;

    /**
     * Starts as an empty list so the adapter can draw an empty screen when the constructor is
     * given null. refill and the constructor store the caller's list itself, so later changes the
     * caller makes to that list show up here.
     */
    private List<FansCheering> mListObject = new ArrayList<FansCheering>();
    private LayoutInflater mInflater;
    private ImageLoader mAvatarImageLoader;
    private DisplayImageOptions mAvatarOptions;
    private ImageLoader mPhotoImageLoader;
    private DisplayImageOptions mPhotoOptions;
    /**
     * Ids of posts whose "see more" was tapped. getView shows those posts in full.
     */
    private List<Integer> mSelectedFeeds;
    /**
     * Negative result codes that LikePostTask returns and onPostExecute compares against.
     */
    private final int ACTION_FAILED_RESULT = -1;
    private final int LIKE_ACTION_RESULT_OK = -3;
    private final int LIKE_ACTION_RESULT_FAILED = -4;
    private final int UNLIKE_ACTION_RESULT_OK = -5;
    private final int UNLIKE_ACTION_RESULT_FAILED = -6;

    /**
     * Written in doInBackground and read in onActionFail on the UI thread, so it carries the
     * server's error text from one step to the next.
     */
    private String currentErrorMsg = "";
    /**
     * Width in pixels for the post photo, set once in the constructor.
     */
    private int mDeviceWidth;
    private boolean firstRun = false;

    public FansCheeringAdapter(FragmentActivity activity, List<FansCheering> listObject, int type) {
        this.mContext = activity;
        this.mInflater = LayoutInflater.from(activity);
        this.mAvatarImageLoader = ImageLoader.getInstance();
        this.mAvatarOptions = ImageUtils.getDisplayImageOptions(R.drawable.ic_fanscheering_default_avatar, R.drawable.ic_fanscheering_default_avatar);
        this.mPhotoImageLoader = ImageLoader.getInstance();
        this.mPhotoOptions = ImageUtils.getDisplayImageOptions(R.drawable.ic_news_thumbnail_default, R.drawable.ic_news_thumbnail_default);
        // A null list keeps the empty default, so getCount returns 0 instead of throwing.
        if (listObject != null)
            this.mListObject = listObject;
        this.mSelectedFeeds = new ArrayList<Integer>();
        initDeviceWidth(activity);
    }

    public List<FansCheering> getData() {
        return mListObject;
    }

    /**
     * Unlike the constructor, this does no null check, so a null list makes the next getCount
     * throw.
     */
    public void refill(List<FansCheering> itemsList) {
        mListObject = itemsList;
        notifyDataSetChanged();
    }

    /**
     * Takes the shorter screen side so photos get the portrait width in either orientation. For
     * example, 1920x1080 in landscape gives 1080. If reading the display fails, it falls back to
     * 400.
     */
    private void initDeviceWidth(Activity activity) {
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            int height = displaymetrics.heightPixels;
            if (width <= height)
                mDeviceWidth = width;
            else
                mDeviceWidth = height;
        } catch (Exception e) {
            mDeviceWidth = 400;
        }
    }

    /**
     * Replaces the avatar URL on every post written by the signed-in user, then redraws.
     * Integer.parseInt throws NumberFormatException if the user id is not numeric. Nothing changes
     * when no user is signed in.
     */
    public void notifyAvatarChanged(String avatarUrl) {
        WFUser me = WFAccountProxy.getInstance().getCurrentUser();
        if (me != null) {
            for (FansCheering fc : mListObject) {
                if (fc.userId == Integer.parseInt(me.userId))
                    fc.avatarUrl = avatarUrl;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Puts the new post at the top, matching a newest-first list.
     */
    public void notifyAddedNewObject(FansCheering fansCheering) {
        mListObject.add(0, fansCheering);
        notifyDataSetChanged();
    }

    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void notifyListObjectChanged() {
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Holder pattern: the child views are looked up only when a row is first inflated. A
        // recycled row reuses the holder stored in its tag, so every field below must be set on
        // each call, or a reused row keeps the old post's values.
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.view_fanscheering_row, null);

            holder = new ViewHolder();
            holder.userName = (TextView) convertView.findViewById(R.id.txt_username);
            holder.userAvatar = (RoundedImageView) convertView.findViewById(R.id.img_avatar);
            holder.createdTime = (TextView) convertView.findViewById(R.id.txt_time);
            holder.layoutPostImage = (LinearLayout) convertView.findViewById(R.id.layout_photo);
            holder.postImage = (Rectangle3x2ImageView) convertView.findViewById(R.id.img_photo);
            // Sizes the photo to the width set by initDeviceWidth, and only when the row is
            // created.
            holder.postImage.getLayoutParams().width = mDeviceWidth;
            holder.commentCount = (TextView) convertView.findViewById(R.id.txt_comment);
            holder.likeCount = (TextView) convertView.findViewById(R.id.txt_like);
            holder.userStatus = (TextView) convertView.findViewById(R.id.txt_status);
            holder.imgComment = (ImageView) convertView.findViewById(R.id.img_comment);
            holder.imgLike = (ImageView) convertView.findViewById(R.id.img_like);
            holder.proLiking = (ProgressBar) convertView
                    .findViewById(R.id.pro_liking);
            holder.read_more = (TextView) convertView.findViewById(R.id.txt_see_more);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ViewHolder holder1 = holder;

        FansCheering fanscheering = mListObject.get(position);

        holder.userName.setText(fanscheering.userName);
        this.mAvatarImageLoader.displayImage(fanscheering.avatarUrl, holder.userAvatar, this.mAvatarOptions);
        holder.userStatus.setText(fanscheering.status);
        // A post is collapsed to 5 lines with a "see more" link if it has more than 5 lines or
        // more than 250 characters. For example, 6 short lines give temp.length 6 and are
        // collapsed, and so is a single line of 300 characters. It is shown in full once its id is
        // in mSelectedFeeds.
        String[] temp = fanscheering.status.split("\n");
        if (temp.length > 5 || fanscheering.status.length() > 250) {
            if (checkSeeMoreFeed(fanscheering.fansCheeringId)) {
                holder.read_more.setVisibility(View.GONE);
                holder.userStatus.setMaxLines(1000);
            } else {
                holder.read_more.setVisibility(View.VISIBLE);
                holder.userStatus.setMaxLines(5);
            }

        } else {
            holder.read_more.setVisibility(View.GONE);
        }
        holder.createdTime.setText(Utils.getDateTime(mContext, fanscheering.getCreatedTimeByLong(), true));
        holder.commentCount.setText("" + fanscheering.commentCount);
        holder.likeCount.setText("" + fanscheering.likeCount);
        if (fanscheering.liked == 1)
            holder.imgLike.setBackgroundResource(R.drawable.btn_fanscheering_like_active);
        else
            holder.imgLike.setBackgroundResource(R.drawable.btn_fanscheering_like_normal);

        // The photo area is hidden when the URL is null, empty, or the text "null" in any case.
        if (fanscheering.postImageUrl != null && !fanscheering.postImageUrl.equals("") && !fanscheering.postImageUrl.toLowerCase().equals("null")) {
            holder.layoutPostImage.setVisibility(View.VISIBLE);
            this.mPhotoImageLoader.displayImage(fanscheering.postImageUrl, holder.postImage, this.mPhotoOptions);
        } else {
            holder.layoutPostImage.setVisibility(View.GONE);
        }

        // The listeners read the post by position at tap time, so they act on whatever is at that
        // index in mListObject when tapped.
        holder.imgLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FansCheering fc = mListObject.get(position);
                // LikePostTask's constructor shows a dialog, so the task has to be created here on
                // the UI thread.
                new LikePostTask(fc, holder1.imgLike, holder1.proLiking).execute();
            }
        });

        holder.read_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FansCheering fc = mListObject.get(position);
                // Adding the id and redrawing makes getView take the full-text branch for this
                // post.
                mSelectedFeeds.add(fc.fansCheeringId);
                notifyDataSetChanged();
            }
        });

        holder.imgComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FansCheering fc = mListObject.get(position);
                // Opens the comments screen in place of the main container. addToBackStack lets
                // Back return to this list.
                FanCommentFragment fg = FanCommentFragment.newInstance(fc);
                FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
                ft.addToBackStack(null);
                ft.replace(R.id.main_container, fg);
                ft.commit();
            }
        });


        return convertView;

    }

    /**
     * Linear search with compareTo, so it runs in time proportional to the number of expanded
     * posts. Duplicate ids from repeated taps do no harm.
     */
    private boolean checkSeeMoreFeed(Integer feedId) {
        boolean result = false;
        for (Integer obj : mSelectedFeeds) {
            if (obj.compareTo(feedId) == 0) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Works out from the post's current liked flag whether to like or unlike. doInBackground calls
     * the server and returns one of the negative codes. onPostExecute restores the button and
     * hands the post to onActionSuccess or onActionFail. Example: liked=0 sets isLike to true.
     * postLikeMedia returns likes "12", so likeCount becomes 12 and the result is
     * LIKE_ACTION_RESULT_OK. Then liked is set to 1 and the success toast is shown.
     */
    class LikePostTask extends AsyncTask<Integer, Integer, Integer> {

        boolean isLike = false;
        private final static String type = "post";
        private FansCheering fansCheering;
        private ImageView imgLike;
        private ProgressBar proLiking;
        private ProgressDialog progressDialog;

        public LikePostTask(final FansCheering fc, ImageView imgLike, ProgressBar proLiking) {
            isLike = fc.liked == 1 ? false : true;
            this.fansCheering = fc;
            this.imgLike = imgLike;

            this.proLiking = proLiking;

            // The dialog cannot be cancelled, which stops further taps until onPostExecute
            // dismisses it.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            imgLike.setVisibility(View.GONE);
            proLiking.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            if (firstRun) {
                HashMap<String, String> result = Transporter.getInstance().checLikeWFObject(type, "" + fansCheering.fansCheeringId);
                if (result != null) {
                    fansCheering.liked = result.get("liked").equalsIgnoreCase("liked") ? 1 : 0;
                    try {
                        fansCheering.likeCount = Integer.parseInt(result.get("likes"));
                    } catch (Exception e) {
                    }
                }
                firstRun = false;
            }

            // Each branch goes ahead only if the post's flag still matches the chosen action. A
            // server "error" key, a null response or a "likes" value that will not parse all end
            // as the failed code.
            if (isLike && fansCheering.liked == 0) {
                currentErrorMsg = "";
                HashMap<String, String> result = Transporter.getInstance().postLikeMedia(type, "" + fansCheering.fansCheeringId);
                if (result != null) {
                    if (result.containsKey("error")) {
                        currentErrorMsg = result.get("error");
                        return LIKE_ACTION_RESULT_FAILED;
                    }
                    try {
                        fansCheering.likeCount = Integer.parseInt(result.get("likes"));
                        return LIKE_ACTION_RESULT_OK;
                    } catch (Exception e) {
                    }
                }
                return LIKE_ACTION_RESULT_FAILED;

            } else if (!isLike && fansCheering.liked == 1) {
                HashMap<String, String> result = Transporter.getInstance().unlikeMedia(type, "" + fansCheering.fansCheeringId);
                if (result != null) {
                    if (result.containsKey("error")) {
                        currentErrorMsg = result.get("error");
                        return UNLIKE_ACTION_RESULT_FAILED;
                    }
                    try {
                        fansCheering.likeCount = Integer.parseInt(result.get("likes"));
                        return UNLIKE_ACTION_RESULT_OK;
                    } catch (Exception e) {
                    }
                }
                return UNLIKE_ACTION_RESULT_FAILED;
            }

            // Reached when the flag no longer matches the action chosen in the constructor.
            return ACTION_FAILED_RESULT;
        }

        @Override
        protected void onPostExecute(Integer result) {
            proLiking.setVisibility(View.GONE);
            imgLike.setVisibility(View.VISIBLE);
            progressDialog.dismiss();
            // The liked flag is changed only here, on the UI thread, after a success. On failure
            // it is left for onActionFail to adjust.
            if (result == UNLIKE_ACTION_RESULT_FAILED || result == LIKE_ACTION_RESULT_FAILED || result == ACTION_FAILED_RESULT) {
                onActionFail(fansCheering);
            } else {
                if (result == LIKE_ACTION_RESULT_OK) {
                    fansCheering.liked = 1;
                    onActionSuccess(fansCheering);
                } else if (result == UNLIKE_ACTION_RESULT_OK) {
                    fansCheering.liked = 0;
                    onActionSuccess(fansCheering);
                }

            }
            super.onPostExecute(result);
        }
    }

    /**
     * Saves the flag and count set by the task to the local table, redraws, and picks the toast by
     * the final liked state.
     */
    public void onActionSuccess(FansCheering fc) {
        if (fc != null) {
            displayInfor();
            DBHelper.getInstance().getFansCheeringTable().updateLikeStatus(fc);
            if (fc.liked == 1) {
                showToastMassage(R.string.like_successfully);
            } else {
                showToastMassage(R.string.unlike_successfully);
            }

        }
    }

    public void showToastMassage(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
    }

    public void showToastMassage(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    private void displayInfor() {
        notifyDataSetChanged();
    }

    /**
     * Without a network it shows only the no-network message. Otherwise it syncs local state to
     * two known server messages. "Like doesn't exist" marks the post unliked and lowers the count
     * by one. "You have liked this object" marks it liked and raises the count by one. Each of
     * these is saved to the database and its text shown. Any other failure saves the post
     * unchanged and shows the generic error with the server text on a new line.
     */
    public void onActionFail(FansCheering fc) {
        if (Utils.checkNetworkAvailable(mContext)) {
            String error = mContext.getString(R.string.wf_like_unlike_error);
            if (currentErrorMsg.equals("Like doesn't exist")) {
                error = currentErrorMsg;
                fc.liked = 0;
                fc.likeCount = fc.likeCount - 1;
                DBHelper.getInstance().getFansCheeringTable().updateLikeStatus(fc);
                displayInfor();
            } else if (currentErrorMsg.contains("You have liked this object")) {
                if (fc == null)
                    return;
                fc.liked = 1;
                fc.likeCount += 1;
                DBHelper.getInstance().getFansCheeringTable().updateLikeStatus(fc);
                error = currentErrorMsg;
                displayInfor();
            } else {
                displayInfor();
                DBHelper.getInstance().getFansCheeringTable().updateLikeStatus(fc);
                error += "\n" + currentErrorMsg;
            }
            showToastMassage(error);
        } else {
            showToastMassage(R.string.msg_no_network);
        }
    }

    /**
     * Cached child views of one row, stored in the row's tag by getView.
     */
    class ViewHolder {
        TextView userName;
        RoundedImageView userAvatar;
        TextView createdTime;
        Rectangle3x2ImageView postImage;
        LinearLayout layoutPostImage;
        TextView userStatus;
        TextView commentCount;
        TextView likeCount;
        ImageView imgComment;
        ImageView imgLike;
        ProgressBar proLiking;
        TextView read_more;
    }
}
