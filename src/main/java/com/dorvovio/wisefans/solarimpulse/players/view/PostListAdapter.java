/*
 * Binds a Vector of PostVO into list rows, where each row shows either a sponsor ad banner or a
 * social post. getView reuses rows through a ViewHolder stored as the view tag and uses
 * showViewType to switch between the two sub-layouts. It wires click handlers that like or unlike
 * through FacebookShare, open the comment screen, expand or collapse long messages and open a
 * post's link. Like state and counts fetched or changed here are written back onto the PostVO,
 * saved through DBHelper's post table and reported to the hosting PlayerDetailActivity. Binding
 * the last row while the list holds at least the configured page size asks the activity to load
 * more posts.
 */
package com.dorvovio.wisefans.solarimpulse.players.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.vo.ConfigVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.PostVO;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;
import com.dorvovio.wisefans.solarimpulse.players.LikeCommentCount;
import com.dorvovio.wisefans.solarimpulse.players.LoadLikeCommentListener;
import com.dorvovio.wisefans.solarimpulse.players.PlayerDetailActivity;
import com.dorvovio.wisefans.solarimpulse.players.ViewFBCommentActivity;
import com.dorvovio.wisefans.solarimpulse.sponsor.AdsPlayerActivity;
import com.dorvovio.wisefans.solarimpulse.sponsor.PlayerAds;
import com.dorvovio.wisefans.solarimpulse.sponsor.ScrollingAdsItem;
import com.dorvovio.wisefans.solarimpulse.util.ImageUtils;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;

import java.util.Vector;

public class PostListAdapter extends BaseAdapter {
    /**
     * TYPE_ADS and TYPE_POST are only passed to showViewType to pick which sub-layout of the
     * single player_posts_item layout is visible; every row inflates that same layout.
     */
    private final int TYPE_ADS = 1;
    private final int TYPE_POST = 2;
    /**
     * Messages of this length or longer are collapsed until tapped; the collapsed text keeps the
     * first 129 characters (140 - 11), then adds " ..." and the see-more label.
     */
    private static final int MAX_LENGTH_MESSAGE = 140;
    /**
     * Held by reference, so changes the caller makes to this Vector show up in getCount and
     * getView once the list is redrawn.
     */
    private Vector<PostVO> data;
    private LayoutInflater inflater = null;
    private ImageLoader imageLoader = null;
    private DBHelper dbHelper;
    private PlayerDetailActivity activity;
    private FacebookShare fbShare;
    /**
     * Post photo options: one placeholder drawable for an empty URI, loading and failure; disk
     * caching only; RGB_565 uses half the memory per pixel of ARGB_8888; resetViewBeforeLoading
     * clears a recycled ImageView before the new image arrives.
     */
    private DisplayImageOptions mOptions;
    private DisplayImageOptions mOptionsAds;

    public PostListAdapter(PlayerDetailActivity playerActivity, Vector<PostVO> d) {
        activity = playerActivity;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dbHelper = DBHelper.getInstance();
        // The activity must already hold a FacebookShare, because every like and comment handler
        // uses this reference.
        fbShare = activity.getFbShare();
        // ImageLoader is a process-wide singleton and must have been initialised before
        // displayImage is first called.
        imageLoader = ImageLoader.getInstance();
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(false).showImageForEmptyUri(R.drawable.photo_square_huge)
                .showImageOnLoading(R.drawable.photo_square_huge).showImageOnFail(R.drawable.photo_square_huge)
                .resetViewBeforeLoading(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        mOptionsAds = ImageUtils.getDisplayImageOptions(0,0);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the index, so it identifies a different post after items are inserted
        // or removed before it.
        return position;
    }

    /**
     * get Position of message Id in Adapter
     *
     * @param post
     * @return position of post in list. If can't find out, return the last position
     */
    public int getPosition(PostVO post) {
        // Linear scan comparing post ids with equals, so post.id must be non-null. When nothing
        // matches, the loop leaves i equal to data.size() and the method returns the last index: 5
        // items give 4, and an empty list gives -1.
        int i = 0;
        for (i = 0; i < data.size(); i++) {
            if (post.id.equals(data.get(i).id)) {
                return i;
            }
        }
        return --i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A null entry gets a fresh row only when there is no convertView; a recycled view is
        // returned untouched and still shows whatever it held before.
        final PostVO post = data.get(position);
        if (post == null) {
            if (vi == null) {
                vi = inflater.inflate(R.layout.player_posts_item, null);
            }
        } else {
            //show post
            ViewHolder viewHolder;
            // Tests convertView rather than vi: a recycled view is expected to carry a ViewHolder
            // tag, which rows inflated for a null post do not get, so such a view is inflated
            // afresh here.
            if (convertView == null || convertView.getTag() == null) {
                vi = inflater.inflate(R.layout.player_posts_item, null);
                viewHolder = new ViewHolder();
                viewHolder.layoutAds = (PlayerAds) vi.findViewById(R.id.layout_ads);
                viewHolder.layoutPost = (RelativeLayout) vi.findViewById(R.id.layout_post);
                viewHolder.message_text = (TextView) vi.findViewById(R.id.message_text);
                viewHolder.icon_image = (ImageView) vi.findViewById(R.id.message_icon);
                viewHolder.like_count = (TextView) vi.findViewById(R.id.message_like_count);
                viewHolder.comment_count = (TextView) vi.findViewById(R.id.message_comment_count);
                viewHolder.iconLike = (ImageView) vi.findViewById(R.id.icon_like);
                viewHolder.btnLike = (RelativeLayout) vi.findViewById(R.id.btn_like);
                viewHolder.btnComment = (RelativeLayout) vi.findViewById(R.id.imv_fb_comment);
                viewHolder.tvDateTime = (TextView) vi.findViewById(R.id.tv_date_time);
                vi.setTag(viewHolder);
            } else {
                // The cached holder saves a findViewById call for each subview on every bind.
                viewHolder = (ViewHolder) vi.getTag();
            }

            // A post carrying an ad is drawn only as the ad banner; none of the post fields below
            // are bound for it.
            if (post.getAds() != null) {
                showViewType(viewHolder, TYPE_ADS);
                final ImageView imgv = (ImageView) viewHolder.layoutAds.findViewById(R.id.imv_ads);
                imageLoader.displayImage(post.getAds().getImage720(), imgv, mOptionsAds, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        // The banner stays hidden while loading and is shown only on completion,
                        // so a failed or cancelled load leaves it invisible.
                        if (imgv != null) {
                            imgv.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (imgv != null) {
                            imgv.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                });
                // The click changes the ScrollingAdsItem held in the list itself, setting its type
                // to 1, before passing it as an extra. putExtra needs it to be Serializable or
                // Parcelable.
                imgv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ScrollingAdsItem ads = post.getAds();
                        ads.setType(1);
                        Intent i = new Intent(activity, AdsPlayerActivity.class);
                        i.putExtra("key_ads_player_item", ads);
                        activity.startActivity(i);
                    }
                });
            } else {
                showViewType(viewHolder, TYPE_POST);
                // A global config flag decides whether the date line is shown; when it is off, the
                // view is hidden, so a recycled row shows no stale date.
                if (ConfigVO.isShowPostDateTime()) {
                    viewHolder.tvDateTime.setText(Utils.getDateTime(activity, post.created_time, false));
                    viewHolder.tvDateTime.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvDateTime.setVisibility(View.GONE);
                }
                // Listeners are set again on every bind, so a recycled row acts on the post it now
                // shows. Comments open only for post_type 0 and only when the network is up; the
                // permission callback opens them whatever the response holds.
                viewHolder.btnComment.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //check if post from Facebook
                        if (post.post_type == 0) {
                            if (Utils.checkNetworkAvailable(activity)) {
                                fbShare.requestReadPermission(new Request.Callback() {

                                    @Override
                                    public void onCompleted(Response response) {
                                        showComments(post);
                                    }
                                });
                            } else {
                                activity.showToastMassage(R.string.msg_no_network);
                            }
                        }// end if check facebook post

                    }
                });

                // FB_liked == 1 shows the ic_content_unliked drawable and 0 shows
                // ic_content_liked; the like callbacks below keep this same mapping when they
                // change the icon.
                if (post.FB_liked == 1) {
                    //show button unlike
                    viewHolder.iconLike.setImageResource(R.drawable.ic_content_unliked);
                } else {
                    viewHolder.iconLike.setImageResource(R.drawable.ic_content_liked);
                }

                //control button like/unlike on post feed
                final ImageView iconLike = viewHolder.iconLike;
                viewHolder.btnLike.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.checkNetworkAvailable(activity)) {
                            // Each of the three callbacks closes this progress dialog before it
                            // does anything else.
                            activity.showProgressDialog(activity.getString(R.string.processing_data));
                            //like/unlike post
                            fbShare.sendLikePost(post.FB_liked, post.id, activity, new FacebookShare.UserActionRequestListener() {

                                @Override
                                public void onNoPermission() {
                                    activity.closeProgressDialog();
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            activity.showToastMassage(R.string.no_permission);
                                        }
                                    });

                                }

                                @Override
                                public void onAlreadyDone() {
                                    // Marks the post liked (FB_liked = 1) and saves it without
                                    // changing FB_like_count, whichever way the user pressed.
                                    activity.closeProgressDialog();
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            activity.showToastMassage(R.string.already_liked_unliked);
                                            iconLike.setImageResource(R.drawable.ic_content_unliked);
                                            post.FB_liked = 1;
                                            dbHelper.getPostTable().updatePost(post);
                                            activity.onChangePostListNotify(false);
                                        }
                                    });
                                }

                                @Override
                                public void onCompleted(Response response) {
                                    activity.closeProgressDialog();
                                    if (response.getError() != null) {
                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                activity.showToastMassage(activity.getString(R.string.cannot_likes, "post"));
                                            }
                                        });
                                    } else {
                                        GraphObject object = response.getGraphObject();
                                        if (object.asMap().get("success").toString().equals("true")) {
                                            activity.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    //update like status of the post
                                                    if (post.FB_liked == 0) {
                                                        activity.showToastMassage(R.string.like_successfully);
                                                        iconLike.setImageResource(R.drawable.ic_content_unliked);
                                                        post.FB_like_count++;
                                                        post.FB_liked = 1;
                                                        dbHelper.getPostTable().updatePost(post);
                                                        activity.onChangePostListNotify(false);
                                                    } else {
                                                        activity.showToastMassage(R.string.unlike_successfully);
                                                        iconLike.setImageResource(R.drawable.ic_content_liked);
                                                        if (post.FB_like_count > 0) {
                                                            post.FB_like_count--;
                                                        }
                                                        post.FB_liked = 0;
                                                        dbHelper.getPostTable().updatePost(post);
                                                        activity.onChangePostListNotify(false);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(activity, R.string.msg_no_network, Toast.LENGTH_LONG).show();
                        }
                    }
                });

                //show message of post
                setMessageTextView(viewHolder.message_text, post.message, post.showAllMessage);
                final TextView tv = viewHolder.message_text;
                viewHolder.message_text.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //collapse and expand text message
                        post.showAllMessage = !post.showAllMessage;
                        setMessageTextView(tv, post.message, post.showAllMessage);
                    }
                });

                // The photo view is not cached in the ViewHolder and is hidden first, so a
                // recycled row does not keep the previous post's photo when this post has none.
                ImageView photoviewer = (ImageView) vi.findViewById(R.id.fb_photo);
                //init visibility is gone
                photoviewer.setVisibility(View.GONE);
                if (post.picture != null && post.picture.length() > 0) {
                    //init visibility is visible
                    photoviewer.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(post.picture, photoviewer, mOptions);
                    photoviewer.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A tap on the photo does nothing unless the post has a non-empty
                            // link.
                            if (post.link != null && post.link.length() > 0) {
                                showFullLink(post.link);
                            }
                        }
                    });
                }
                //check type of Post
                if (post.post_type == 0) {
                    viewHolder.icon_image.setBackgroundResource(R.drawable.ic_fb);
                    viewHolder.like_count.setText(post.FB_like_count + "");
                    viewHolder.like_count.setVisibility(View.VISIBLE);
                    viewHolder.btnLike.setVisibility(View.VISIBLE);
                    viewHolder.btnComment.setVisibility(View.VISIBLE);
                    viewHolder.comment_count.setText(post.FB_comment_count + "");
                    viewHolder.comment_count.setVisibility(View.VISIBLE);
                    //load like and comment
                    if (post.FB_comment_count == 0 && post.FB_like_count  == 0 && !post.loadLikeComment) {
                        post.loadLikeComment = true;
                        final TextView tvLikeCount = viewHolder.like_count;
                        final TextView tvCommentCount = viewHolder.comment_count;
                        new LikeCommentCount(post.id, new LoadLikeCommentListener() {

                            @Override
                            public void loadError() {
                                post.loadLikeComment = false;

                            }

                            @Override
                            public void loadComplete(int comment_count, int like_cout) {
                                // Stores the fetched counts on the post, saves it, and writes them
                                // into the TextViews captured when the fetch began.
                                if (post != null && tvLikeCount != null && tvCommentCount != null) {
                                    post.loadLikeComment = false;
                                    post.FB_comment_count = comment_count;
                                    post.FB_like_count = like_cout;
                                    //update DB
                                    DBHelper.getInstance().getPostTable().updatePost(post);

                                    tvLikeCount.setText(post.FB_like_count + "");
                                    tvCommentCount.setText(post.FB_comment_count + "");
                                }
                            }
                        }).execute();
                    }
                } else {
                    // Any non-zero post_type gets the other icon, and its like and comment
                    // controls are hidden, so rows recycled from Facebook posts lose them.
                    viewHolder.icon_image.setBackgroundResource(R.drawable.ic_tw);
                    viewHolder.like_count.setVisibility(View.GONE);
                    viewHolder.comment_count.setVisibility(View.GONE);
                    viewHolder.btnLike.setVisibility(View.GONE);
                    viewHolder.btnComment.setVisibility(View.GONE);
                }
                // Paging: with a page size of 20 and 20 posts loaded, binding row 19 calls
                // loadMorePost(20). This check runs every time the last row is bound, not only the
                // first time.
                if(position == getCount() - 1 && getCount() >= ConfigVO.getNumberOfPostsShow()) {
                    WFLog.getInstance().logD("Load More post "+position);
                    activity.loadMorePost(position + 1);
                }
            }
        }
        return vi;
    }

    /**
     * show or hide post view OR ads view, hide another
     *
     * @param holder
     * @param type
     */
    private void showViewType(ViewHolder holder, int type) {
        // Any value other than TYPE_ADS or TYPE_POST leaves both layouts as they were.
        switch (type) {
            case TYPE_ADS:
                holder.layoutAds.setVisibility(View.VISIBLE);
                holder.layoutPost.setVisibility(View.GONE);
                break;
            case TYPE_POST:
                holder.layoutAds.setVisibility(View.GONE);
                holder.layoutPost.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setData(Vector<PostVO> d) {
        data = d;
    }

    private void showFullLink(String link) {
        try {
            // A message with what = 1 is sent to BaseFragment's shared handler before the browser
            // intent is started.
            Message msgObj = BaseFragment.handler.obtainMessage();
            msgObj.what = 1;
            BaseFragment.handler.sendMessage(msgObj);

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            activity.startActivity(i);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * starting View Comment activity
     *
     * @param post
     */
    private void showComments(PostVO post) {
        if (post != null) {
            // The comment screen gets the feed id, the current like count and the current player's
            // id as extras.
            Intent intent = new Intent(activity, ViewFBCommentActivity.class);
            intent.putExtra("FEED_ID", post.id);
            intent.putExtra("LIKE_COUNT", post.FB_like_count);
            intent.putExtra("PLAYER_ID", activity.getCurrentPlayer().id);
            activity.startActivity(intent);
            // Called after startActivity so the host activity records its current position.
            activity.setCurrentPosition();
        }
    }

    /**
     * Set text Message for TextView
     *
     * @param tv
     * @param message
     * @param showAll
     */
    private void setMessageTextView(TextView tv, String message, boolean showAll) {
        // Null and empty messages both clear the text, so a recycled row never shows an old
        // message.
        if (message == null || message.length() == 0) {
            tv.setText("");
        } else if (message.length() >= MAX_LENGTH_MESSAGE && !showAll) {
            String seeMore = activity.getString(R.string.see_more);
            int seeMoreColor = activity.getResources().getColor(R.color.see_more_color);
            // With a 200-character message and showAll false, the first 129 characters are kept
            // and trimmed, then " ..." and the see-more label are appended. A message of exactly
            // 140 characters is also cut, while 139 is shown in full.
            String tmp = message.substring(0, MAX_LENGTH_MESSAGE - 11).trim().concat(" ...").concat(seeMore);
            SpannableString text = new SpannableString(tmp);
            // The colour span covers only the trailing see-more label, measured from the end of
            // the built string, so the trim before it cannot shift the span.
            text.setSpan(new ForegroundColorSpan(seeMoreColor), tmp.length() - seeMore.length(), tmp.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(text);
        } else {
            tv.setText(message);
        }
    }

    /**
     * Caches the row's subviews; it is stored as the view tag, and a recycled view without it is
     * inflated afresh.
     */
    static class ViewHolder {
        PlayerAds layoutAds;
        RelativeLayout layoutPost;
        TextView message_text;
        ImageView icon_image;
        TextView like_count, comment_count;
        RelativeLayout btnLike, btnComment;
        ImageView iconLike;
        TextView tvDateTime;
    }

}
