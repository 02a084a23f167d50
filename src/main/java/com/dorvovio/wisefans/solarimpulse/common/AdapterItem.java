/*
 * Common contract for items that carry a string id and a name.
 */
package com.dorvovio.wisefans.solarimpulse.common;

public interface AdapterItem {
    public String getId();

    public String getName();

    public void setId(String id);

    public void setName(String name);
}
