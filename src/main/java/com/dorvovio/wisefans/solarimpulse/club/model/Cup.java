/*
 * Item that carries a title id and a list of Champion entries, and orders itself against other
 * cups by name alone.
 */
package com.dorvovio.wisefans.solarimpulse.club.model;

import com.dorvovio.wisefans.solarimpulse.common.Item;

import java.util.ArrayList;

public class Cup extends Item implements Comparable<Cup>{
	private static final long serialVersionUID = 1L;
	private ArrayList<Champion> listChampion;
	private String titleId;
	public String getTitleId() {
		return titleId;
	}

	public void setTitleId(String titleId) {
		this.titleId = titleId;
	}

	public ArrayList<Champion> getListChampion() {
		return listChampion;
	}

	public void setListChampion(ArrayList<Champion> listChampion) {
		this.listChampion = listChampion;
	}

	@Override
	public int compareTo(Cup another) {
		// Only getName takes part, so two cups with equal names compare as 0 even when their title
		// ids or champion lists differ.
		return this.getName().compareTo(another.getName());
	}	
}
