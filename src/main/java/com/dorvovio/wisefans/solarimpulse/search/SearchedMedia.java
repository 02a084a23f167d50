/*
 * Media result adding a media string, a thumbnail and its sizes.
 */
package com.dorvovio.wisefans.solarimpulse.search;

public class SearchedMedia extends SearchedBase {
    public String media;
    public int thumbWidth;
    public int thumbHeight;
    public int fullWidth;
    public int fullHeight;
    public String thumbnail;
}
