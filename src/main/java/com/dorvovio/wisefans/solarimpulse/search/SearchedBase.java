/*
 * Shared fields of one search result; SearchFragment matches type against the TYPE_ constants,
 * ignoring case, to choose colours and casts.
 */
package com.dorvovio.wisefans.solarimpulse.search;

public class SearchedBase {
    public static final String TYPE_IMAGE = "Image";
    public static final String TYPE_NEWS = "News";
    public static final String TYPE_WEB = "Web";
    public static final String TYPE_VIDEO = "Video";

    public String id;
    public String title;
    public String image;
    public String type;
    public String desc;
    public String url;
}
