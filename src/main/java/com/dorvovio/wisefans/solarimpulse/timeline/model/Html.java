/*
 * Plain mutable holder of five strings with no logic; each value stays null until its setter is
 * called.
 */
package com.dorvovio.wisefans.solarimpulse.timeline.model;

/**
 * A link to a web page attached to a feed, shown with its thumbnail, title and summary.
 */
public class Html {
    /**
     * Id of the owning feed, kept as text; nothing here checks that such a feed exists.
     */
    private String feedId;
    private String link;
    private String thumbnail;
    private String title;
    private String summary;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
