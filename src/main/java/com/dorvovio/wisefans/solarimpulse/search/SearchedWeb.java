/*
 * Web result carrying only the shared SearchedBase fields.
 */
package com.dorvovio.wisefans.solarimpulse.search;

public class SearchedWeb extends SearchedBase {
}
