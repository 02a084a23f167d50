/*
 * Plain mutable holder of one media item's seven strings; the accessors only store and return
 * values, with no parsing or checks.
 */
package com.dorvovio.wisefans.solarimpulse.timeline.model;

/**
 * An image, video or audio of a feed (type "image", "video" or "audio"); origin tells where a
 * video is hosted.
 */
public class Media {
    /**
     * Links the item back to its feed by id only; no Feed reference is held.
     */
    private String feedId;
    /**
     * Free text; nothing here restricts it to the three kinds or checks it against srcUrl.
     */
    private String type;
    private String srcUrl;
    private String thumbnail;
    private String title;
    private String origin;
    /**
     * Kept separately from the feed's own time and never compared or parsed here.
     */
    private String occurredTime;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSrcUrl() {
        return srcUrl;
    }

    public void setSrcUrl(String srcUrl) {
        this.srcUrl = srcUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getOccurredTime() {
        return occurredTime;
    }

    public void setOccurredTime(String occurredTime) {
        this.occurredTime = occurredTime;
    }
}
