package com.dorvovio.wisefans.solarimpulse.media;

/**
 * One photo or video of an album, as the media web service sends it and the media table stores
 * it. Times are epoch milliseconds.
 */
public class MediaItem {
    public static final String TYPE_PHOTO = "photo";
    public static final String TYPE_VIDEO = "video";
    public String id;
    public String title;
    public String description;
    /**
     * Local file names: SHA-1 of the url and of the thumbnail url, in Base64.
     */
    public String filename;
    public String thumName;
    public String hashCode;
    public int width;
    public int height;
    public String albumID;
    public String url;
    public String urlThumbnail;
    public long createdAt;
    public long updatedAt;
    public String type;
    public String tag;
    public int viewNo = 0;
    public int likeNo = 0;
    public int commentNo = 0;
    public String status;
    public String liked;
    public String like_id;
    /**
     * Display only, set by the photo grid: the month header text and the photo count of that
     * month.
     */
    public String category;
    public String photoCountText;

    public MediaItem() {
    }
}
