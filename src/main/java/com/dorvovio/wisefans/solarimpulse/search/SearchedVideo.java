/*
 * Video result; SearchFragment reads the thumbnail and its sizes for video rows.
 */
package com.dorvovio.wisefans.solarimpulse.search;

public class SearchedVideo extends SearchedBase {
    public String thumbnail;
    public int thumbWidth;
    public int thumbHeight;
}
