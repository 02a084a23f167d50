/*
 * Holds one About page record as plain string properties on top of the id and name from Item, and
 * sorts such records by their createdAt text. No field is parsed or checked; setters store
 * whatever they are given, null included.
 */
package com.dorvovio.wisefans.solarimpulse.club.model;

import com.dorvovio.wisefans.solarimpulse.common.Item;

/**
 * One About page of the club in one language; content holds the page's htmlUrl. About pages
 * order by creation time, oldest first.
 */
public class About extends Item implements Comparable<About> {
	private static final long serialVersionUID = 1L;

	private String category;
	private String title;
	private String content;
	private String status;
	private String createdAt;
	private String updatedAt;
	private String lang;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	@Override
	public int compareTo(About another) {
		// A null createdAt is read as the empty string, so such pages sort before every dated one
		// and tie with each other. The strings are compared character by character, so the order
		// follows time only when all values share one fixed-width format.
		String mine = getCreatedAt() == null ? "" : getCreatedAt();
		String other = another.getCreatedAt() == null ? "" : another.getCreatedAt();
		return mine.compareTo(other);
	}
}
