/*
 * Mutable record of one cast member whose ordering and identity rely on different fields. Sorting
 * goes by castName, while equals and hashCode use castId alone, so two entries with the same id
 * but different names are equal yet can sort apart. copy() makes a field-by-field duplicate.
 */
package com.dorvovio.wisefans.solarimpulse.model.vo;

public class Cast implements Comparable<Cast> {
	public int castId;
	public String castName;
	public String castPosition;
	public String castWebUrl;
	public String thumbnail;
	public String castHtmlUrl;
	public int castSorder;
	public String category;
	public String lang;
	public String national;
	public String tags;
	
	
	@Override
	public int compareTo(Cast anotherCast) {
		// Throws NullPointerException if either castName is null, because String.compareTo needs
		// non-null text on both sides.
		return castName.compareTo(anotherCast.castName);
	}

	@Override
	public boolean equals(Object object) {
		boolean isEqual = false;
		if(object instanceof Cast) {
			Cast anotherCast = (Cast) object;
			isEqual = this.castId == anotherCast.castId;
		}
		
		return isEqual;
	}
	
	@Override
	public int hashCode() {
		// Returning the id directly keeps hashCode in line with equals, since equal objects share
		// castId.
		return this.castId;
	}
	
	/**
	 * The duplicate shares the String references, but String is immutable, so the copy cannot
	 * change through them.
	 */
	public Cast copy() {
        Cast cloneCast = new Cast();
        cloneCast.castId = this.castId;
        cloneCast.castName = this.castName;
        cloneCast.castPosition = this.castPosition;
        cloneCast.castWebUrl = this.castWebUrl;
        cloneCast.thumbnail = this.thumbnail;
        cloneCast.castHtmlUrl = this.castHtmlUrl;
        cloneCast.castSorder = this.castSorder;
        cloneCast.category = this.category;
        cloneCast.lang = this.lang;
        cloneCast.national = this.national;
        cloneCast.tags = this.tags;
        return cloneCast;
    }
}
