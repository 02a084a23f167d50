package com.dorvovio.wisefans.solarimpulse.model.vo;

/**
 * Fields are package-private, so they can only be reached from this package.
 */
public class WFEntity
{
	/**
	 * Entity class name
	 */
	String className = "";
	/**
	 * Entity id
	 */
	String id = "";
}
