package com.dorvovio.wisefans.solarimpulse.match.model;

import java.io.Serializable;

/**
 * One side of a match: its name and the link of its logo.
 */
public class Team implements Serializable {
	/**
	 * Instances are Serializable, so writer and reader must hold the same value; change it when
	 * fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String logoLink;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogoLink() {
		return logoLink;
	}

	public void setLogoLink(String logoLink) {
		this.logoLink = logoLink;
	}
}
