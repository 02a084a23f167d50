/*
 * Plain data holder for one album row as exchanged with the server and the album table, with
 * fields set directly by callers.
 */
package com.dorvovio.wisefans.solarimpulse.media;

public class CategoryItem {
    public static final String TYPE_PHOTO = "photo";
    public String id;
    public String name;
    public long createdAt;
    public long updatedAt;
    public int sorder;
    public String thumbnail;
    public String type;
    public int totalPhotoCount = 0;
    /**
     * The loading tasks store rows whose status equals "actived", ignoring case.
     */
    public String status = "actived";
    public String thumb_url;
    public int viewCount = 0;
    public long lastCheckUpdated;
    
    public CategoryItem()
    {}

	public CategoryItem(String name, String thumb_url) {
		this.name = name;
		this.thumb_url = thumb_url;
	}
}
