package com.dorvovio.wisefans.solarimpulse.util;

/**
 * Checked exception for app-level errors.
 */
public class WFException extends Exception {

	/**
	 * Default constructor
	 */
	public WFException() {
	}

	/**
	 * @see Exception#Exception(String)
	 * 
	 * @param detailMessage
	 */
	public WFException(String detailMessage) {
		super(detailMessage);
	}

}
