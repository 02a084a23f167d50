/*
 * Mutable holder of one image's id, source URL, thumbnail URL and creation time.
 */
package com.dorvovio.wisefans.solarimpulse.sosie.model;

public class FriendImageItem {
	public String id;
	public String srcUrl;
	public String thumbUrl;
	public long createdAt;

	public FriendImageItem() {
	}

}
