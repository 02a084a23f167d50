/*
 * Shopping result adding a price kept as text.
 */
package com.dorvovio.wisefans.solarimpulse.search;

public class SearchedShopping extends SearchedBase {
    public String price;
}
