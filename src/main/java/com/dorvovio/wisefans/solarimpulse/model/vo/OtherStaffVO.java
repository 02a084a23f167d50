/*
 * Staff entry sortable in ascending otherSorder; for example, orders 3 and 7 compare as -1, equal
 * orders give 0, and the explicit comparison avoids subtraction overflow.
 */
package com.dorvovio.wisefans.solarimpulse.model.vo;

public class OtherStaffVO implements Comparable<OtherStaffVO>{
	public int otherStaffId;
    public String otherStaffName;
    public String otherStaffPosition;
    public String otherStaffDetailUrl;
    public String thumbnail;
    public int otherSorder;
    
    @Override
	public int compareTo(OtherStaffVO anotherStaff) {
		int result = 0;
		if (this.otherSorder > anotherStaff.otherSorder) {
			result = 1;
		} else if (this.otherSorder < anotherStaff.otherSorder) {
			result = -1;
		}
		return result;
	}
}
