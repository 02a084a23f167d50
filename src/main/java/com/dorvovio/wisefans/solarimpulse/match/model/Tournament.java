/*
 * Plain data holder that adds a language and a list of seasons to Item; the setter keeps the
 * caller's list itself, not a copy.
 */
package com.dorvovio.wisefans.solarimpulse.match.model;

import com.dorvovio.wisefans.solarimpulse.common.Item;

import java.util.ArrayList;

/**
 * A tournament in one language, with its seasons and their matches.
 */
public class Tournament extends Item {
	private static final long serialVersionUID = 1L;

	private String lang;
	private ArrayList<Season> listSeason;

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public ArrayList<Season> getListSeason() {
		return listSeason;
	}

	public void setListSeason(ArrayList<Season> listSeason) {
		this.listSeason = listSeason;
	}
}
