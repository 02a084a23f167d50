/*
 * Common contract for each sharing channel that ShareFactory can create.
 */
package com.dorvovio.sharing;

public interface IShare {
	public void post(String url, String message);

	public void shareItem(String item, String name);
}
