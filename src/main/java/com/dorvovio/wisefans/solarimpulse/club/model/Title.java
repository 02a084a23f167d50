/*
 * Item holding a list of Cup entries; compareTo orders titles by getName, which is the order
 * AdapterListTitle's Collections.sort gives them.
 */
package com.dorvovio.wisefans.solarimpulse.club.model;

import com.dorvovio.wisefans.solarimpulse.common.Item;

import java.util.ArrayList;

public class Title extends Item implements Comparable<Title> {
	private static final long serialVersionUID = 1L;
	
	private ArrayList<Cup> listCup;

	public ArrayList<Cup> getListCup() {
		return listCup;
	}

	public void setListCup(ArrayList<Cup> listCup) {
		this.listCup = listCup;
	}

	@Override
	public int compareTo(Title another) {
		return this.getName().compareTo(another.getName());
	}
	
	
}
