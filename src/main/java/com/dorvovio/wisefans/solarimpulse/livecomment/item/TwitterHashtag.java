/*
 * Holds one hashtag record. The hashtag and topic are fixed by the constructor, while the dates,
 * status, Twitter name and link are set afterwards through setters and stay null until then.
 * Values are stored as given, with no checks.
 */
package com.dorvovio.wisefans.solarimpulse.livecomment.item;

/**
 * A Twitter hashtag the live comments follow, with its topic, its period and its status.
 */
public class TwitterHashtag {
    private String hashtag;
    private String topic;
    private String startDate;
    private String endDate;
    /**
     * LiveCommentFragment shows the first hashtag whose status equals "active", ignoring case, and
     * otherwise the first one in the list.
     */
    private String status;
    private String twitterName;
    private String referenceLink;

    public TwitterHashtag(String hashtag, String topic) {
        this.hashtag = hashtag;
        this.topic = topic;
    }

    public String getHashtag() {
        return hashtag;
    }

    public String getTopic() {
        return topic;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTwitterName() {
        return twitterName;
    }

    public void setTwitterName(String twitterName) {
        this.twitterName = twitterName;
    }

    public String getReferenceLink() {
        return referenceLink;
    }

    public void setReferenceLink(String referenceLink) {
        this.referenceLink = referenceLink;
    }
}
