/*
 * Named group of partners whose list starts empty; setPartnerList swaps in the caller's list by
 * reference, so passing null makes getPartnerList return null.
 */
package com.dorvovio.wisefans.solarimpulse.club.model;

import java.util.ArrayList;
import java.util.List;

public class PartnerGroup {
	
	private String mName;
	private List<Partner> mPartnerList;
	
	public PartnerGroup(){
		mPartnerList = new ArrayList<Partner>();
	}
	
	public void setName(String name){
		mName = name;
	}
	
	public List<Partner> getPartnerList(){
		return mPartnerList;
	}
	
    public String getName(){
    	return mName;
    }
    
    public void setPartnerList(List<Partner> list){
    	mPartnerList = list;
    }

}
