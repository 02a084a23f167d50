/*
 * Image result; SearchFragment shows thumbnail for rows typed TYPE_IMAGE.
 */
package com.dorvovio.wisefans.solarimpulse.search;

public class SearchedImage extends SearchedBase {
    public int fullWidth;
    public int fullHeight;
    public String thumbnail;
    public int thumbWidth;
    public int thumbHeight;
}
