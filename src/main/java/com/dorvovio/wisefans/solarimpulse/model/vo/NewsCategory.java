/*
 * News category entry sortable in ascending sOrder; the explicit comparison cannot overflow, and
 * equal orders return 0.
 */
package com.dorvovio.wisefans.solarimpulse.model.vo;

public class NewsCategory implements Comparable<NewsCategory>{
	public int id;
    public String name;
    public int sOrder;
    public String status;
    
    @Override
	public int compareTo(NewsCategory anotherCategory) {
		int result = 0;
		if (this.sOrder > anotherCategory.sOrder) {
			result = 1;
		} else if (this.sOrder < anotherCategory.sOrder) {
			result = -1;
		}
		return result;
	}
}
