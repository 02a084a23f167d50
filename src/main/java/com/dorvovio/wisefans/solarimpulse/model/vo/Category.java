package com.dorvovio.wisefans.solarimpulse.model.vo;

/**
 * - category_id : is category id
 * - category_code : is category code
 * - category_name : is category name
 * - category_flag : is category flag
 */
public class Category {
	public String categoryId;
	public String categoryCode;
	public String categoryName;
	public String categoryFlag;
}
