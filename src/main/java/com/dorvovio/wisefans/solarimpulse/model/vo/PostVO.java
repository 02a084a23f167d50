/*
 * Feed post record whose post_type holds one of three int constants and starts at UNKOWN_POST. It
 * keeps separate like and comment counters under the FB_ and WF_ prefixes, plus two display flags,
 * and can carry an optional ScrollingAdsItem.
 */
package com.dorvovio.wisefans.solarimpulse.model.vo;

import com.dorvovio.wisefans.solarimpulse.sponsor.ScrollingAdsItem;

public class PostVO
{
	public static final int FACEBOOK_POST = 0;
	public static final int TWITTER_POST = 1;
	public static final int UNKOWN_POST = 2;
	/**
	 * Facebook id of post
	 */
	public String id = "";
	public String message = "";
	/**
	 * Times are held as long numbers, both defaulting to 0.
	 */
	public long created_time = 0;
	public long updated_time = 0;
	public int post_type = UNKOWN_POST;

	/**
	 * Type of message
	 * <ul>
	 * <li>video</li>
	 * <li>link</li>
	 * <li>photo</li>
	 * </ul>
	 */
	public String message_type = "";
	public String picture = "";
	public String link = "";
	public int FB_like_count = 0;
	public int FB_comment_count = 0;
	public int FB_liked = 0;
	public int WF_view_count = 0;
	public int WF_like_count = 0;
    public int WF_comment_count = 0;
    public int WF_liked = 0;
    
    /**
     * Both display flags start false for each new post.
     */
    public boolean loadLikeComment = false;
    
    public boolean showAllMessage = false;

    /**
     * Stays null until setAds is called.
     */
    private ScrollingAdsItem ads;

    public ScrollingAdsItem getAds() {
        return ads;
    }

    public void setAds(ScrollingAdsItem ads) {
        this.ads = ads;
    }
}
