/*
 * Serializable player profile made mostly of string fields that default to empty strings, plus
 * integer flags and counters, long timestamps, and an optional ScrollingAdsItem attached through
 * its getter and setter.
 */
package com.dorvovio.wisefans.solarimpulse.model.vo;

import com.dorvovio.wisefans.solarimpulse.sponsor.ScrollingAdsItem;

import java.io.Serializable;

public class PlayerVO implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps stored forms readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 46543445L;
	public String id="";
    public String birthday="";
    public String place_of_birth="";
    public String number="";
    public String position="";
    public String joined_date="";
    public String previous_club="";
    public int is_favorite=0;
    /**
     * group has no initializer and starts null, unlike the other strings; sorder starts at 0.
     */
    public String group;
    public String biography="";
    public String biographyUrl="";
    public String image=""; // image of player, not thumbnail
    public String facebook="";
    public String twitter="";
    public String updated_time="";
    public String status="";
    public String name="";
    public String popular_name="";
    public int hide=0;
    public int sorder;
    public String latest_post = "";
    /**
     * Defaults to 2, the same value as PostVO.UNKOWN_POST.
     */
    public int latest_post_type = 2;
    public int number_comment_lastest = 0;
    public int uread_count = 0;
    public long latest_post_time=0;
    public int WF_view_count = 0;
    public int WF_like_count = 0;
    public int  WF_liked = 0;
    public int WF_comment_count = 0;
    public long lastFBUpdate = 0;
    public long lastTWUpdate = 0;
    public int myPostOnly = 1;
    public int frPercent = 0;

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
