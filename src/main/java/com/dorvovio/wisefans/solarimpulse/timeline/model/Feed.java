/*
 * Holds one feed's fields as strings and its attached media in separate lists, with accessors that
 * only store and return values as given. Only compareTo has logic: it sorts by occurredTime in
 * reverse string order, which matches newest-first only while every time uses the same zero-padded
 * layout.
 */
package com.dorvovio.wisefans.solarimpulse.timeline.model;

import java.util.ArrayList;

/**
 * One time-line entry with its images, videos, audios and html links. day, month and year are
 * cut from occurredTime ("yyyy-MM-dd..."); feeds order by occurredTime, newest first.
 */
public class Feed implements Comparable<Feed> {
    private String id;
    private String title;
    private String description;
    private String type;
    private String referenceLink;
    private String thumbnail;
    /**
     * Counts are kept as text as received; nothing here parses them.
     */
    private String commentNo;
    private String likeNo;
    private String status;
    /**
     * The only field compareTo reads; it may be null.
     */
    private String occurredTime;
    private String updatedAt;
    /**
     * Stored independently of occurredTime; nothing in this class derives or checks them, so a
     * caller that changes occurredTime must set these too.
     */
    private String day;
    private String month;
    private String year;
    /**
     * Each list is held by reference and may be null; the getters return that same list, so
     * changes made through them affect this feed.
     */
    private ArrayList<Media> imageList;
    private ArrayList<Media> videoList;
    private ArrayList<Media> audioList;
    private ArrayList<Html> htmlsList;
    private ArrayList<Media> horizontalList;
    /**
     * Plain flag, false by default; no method here reads it.
     */
    private boolean expandDes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReferenceLink() {
        return referenceLink;
    }

    public void setReferenceLink(String referenceLink) {
        this.referenceLink = referenceLink;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getCommentNo() {
        return commentNo;
    }

    public void setCommentNo(String commentNo) {
        this.commentNo = commentNo;
    }

    public String getLikeNo() {
        return likeNo;
    }

    public void setLikeNo(String likeNo) {
        this.likeNo = likeNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOccurredTime() {
        return occurredTime;
    }

    public void setOccurredTime(String occurredTime) {
        this.occurredTime = occurredTime;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public ArrayList<Media> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<Media> imageList) {
        this.imageList = imageList;
    }

    public ArrayList<Media> getVideoList() {
        return videoList;
    }

    public void setVideoList(ArrayList<Media> videoList) {
        this.videoList = videoList;
    }

    public ArrayList<Media> getAudioList() {
        return audioList;
    }

    public void setAudioList(ArrayList<Media> audioList) {
        this.audioList = audioList;
    }

    public ArrayList<Html> getHtmlsList() {
        return htmlsList;
    }

    public void setHtmlsList(ArrayList<Html> htmlsList) {
        this.htmlsList = htmlsList;
    }

    public ArrayList<Media> getHorizontalList() {
        return horizontalList;
    }

    public void setHorizontalList(ArrayList<Media> horizontalList) {
        this.horizontalList = horizontalList;
    }

    public boolean isExpandDes() {
        return expandDes;
    }

    public void setExpandDes(boolean expandDes) {
        this.expandDes = expandDes;
    }

    /**
     * Compares the other feed's time with this one's, reversing the natural order. With this =
     * "2015-03-01 10:00" and another = "2014-12-31 23:59", "2014...".compareTo("2015...") is
     * negative, so this feed sorts first. A null time becomes "", the smallest string, so such
     * feeds sort last, and two null times compare equal.
     */
    @Override
    public int compareTo(Feed another) {
        String mine = occurredTime == null ? "" : occurredTime;
        String other = another.occurredTime == null ? "" : another.occurredTime;
        return other.compareTo(mine);
    }
}
