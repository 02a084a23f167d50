/*
 * People result adding the people type as a string.
 */
package com.dorvovio.wisefans.solarimpulse.search;

public class SearchedPeople extends SearchedBase {
    public String peopleType;
}
