/*
 * Social result adding its type, post text, numeric date and card.
 */
package com.dorvovio.wisefans.solarimpulse.search;

public class SearchedSocial extends SearchedBase {
    public String socialType;
    public String post;
    public long date;
    public String card;
}
