package com.dorvovio.wisefans.solarimpulse.common;

import java.io.Serializable;

/**
 * Base of the club and match models: a server id and a display name.
 */
public class Item implements AdapterItem, Serializable {
	/**
	 * Java checks this value per class on deserialization, so changing it makes Item data saved
	 * earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}
}
