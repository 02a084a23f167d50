/*
 * Value holder for one coach entry, sortable in ascending coachesSorder.
 */
package com.dorvovio.wisefans.solarimpulse.model.vo;

public class Coaches implements Comparable<Coaches>{
	public int coachesId;
    public String coachesName;
    public String coachesPosition;
    public String coachesDetailUrl;
    public String thumbnail;
    public int coachesSorder;
    
    @Override
	public int compareTo(Coaches anotherCoach) {
		// Compares explicitly rather than subtracting, so extreme sorder values cannot overflow;
		// equal orders give 0.
		int result = 0;
		if (this.coachesSorder > anotherCoach.coachesSorder) {
			result = 1;
		} else if (this.coachesSorder < anotherCoach.coachesSorder) {
			result = -1;
		}
		return result;
	}
}
