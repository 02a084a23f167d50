/*
 * Holds one cup-win record (cup id, year and two time strings) on top of Item's id and name, and
 * sorts records by their year as text.
 */
package com.dorvovio.wisefans.solarimpulse.club.model;

import com.dorvovio.wisefans.solarimpulse.common.Item;

/**
 * One year a cup was won. Champions order by year, oldest first.
 */
public class Champion extends Item implements Comparable<Champion> {
	private static final long serialVersionUID = 1L;

	private String cupId;
	private String year;
	private String championAt;
	private String updatedAt;

	public String getCupId() {
		return cupId;
	}

	public void setCupId(String cupId) {
		this.cupId = cupId;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getChampionAt() {
		return championAt;
	}

	public void setChampionAt(String championAt) {
		this.championAt = championAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	@Override
	public int compareTo(Champion another) {
		// A null year becomes "", which sorts first. Years compare as text, so "2004" follows
		// "1999", and digit strings of equal length order as their numbers do.
		String mine = getYear() == null ? "" : getYear();
		String other = another.getYear() == null ? "" : another.getYear();
		return mine.compareTo(other);
	}
}
