/*
 * Mutable holder for one partner record tied to an event: ids, partner and event names, biography
 * text and link, thumbnail, status, created and updated time strings, plus a show flag. Every
 * setter stores its argument as given, with no parsing or checks.
 */
package com.dorvovio.wisefans.solarimpulse.club.model;

public class Partner {
    /**
     * Both timestamps are kept as raw strings, so any date comparison or formatting has to happen
     * in the caller.
     */
    private String mCreatedTime;

    private String mEventId;

    private String mEventName;

    private String mPartnerBiography;

    /**
     * Link text is stored unchanged; nothing here checks that it forms a valid URL.
     */
    private String mPartnerBiographyUrl;

    private String mPartnerId;

    private String mPartnerName;

    private String mPartnerThumbnail;

    /**
     * Any string is accepted; this class enforces no fixed set of status values.
     */
    private String mStatus;

    private String mUpdatedTime;
    
    /**
     * Display flag kept apart from the record data; it is false until setShow is called.
     */
    private boolean mShow;
    
    /**
     * Changing the flag touches no other field, so a record can be hidden or shown without losing
     * its data.
     */
    public void setShow(boolean state){
    	mShow = state;
    }
    
    public boolean isShow(){
    	return mShow;
    }
    
	public void setCreatedTime(String mCreatedTime) {
		this.mCreatedTime = mCreatedTime;
	}
	
	public void setEventId(String mEventId) {
		this.mEventId = mEventId;
	}
	
	public void setEventName(String mEventName) {
		this.mEventName = mEventName;
	}
	
	public void setPartnerBiography(String mPartnerBiography) {
		this.mPartnerBiography = mPartnerBiography;
	}
	
	public void setPartnerBiographyUrl(String mPartnerBiographyUrl) {
		this.mPartnerBiographyUrl = mPartnerBiographyUrl;
	}
	
	public void setPartnerId(String mPartnerId) {
		this.mPartnerId = mPartnerId;
	}
	
	public void setPartnerName(String mPartnerName) {
		this.mPartnerName = mPartnerName;
	}
	
	public void setPartnerThumbnail(String mPartnerThumbnail) {
		this.mPartnerThumbnail = mPartnerThumbnail;
	}
	
	public void setStatus(String mStatus) {
		this.mStatus = mStatus;
	}
	
	public void setUpdatedTime(String mUpdatedTime) {
		this.mUpdatedTime = mUpdatedTime;
	}
    
    public String getCreatedTime(){
    	return mCreatedTime;
    }
    
    public String getEventId(){
    	return mEventId;
    }
    
    public String getEventName(){
    	return mEventName;
    }
    
    public String getPartnerBiography(){
    	return mPartnerBiography;
    }
    
    public String getPartnerBiographyUrl(){
    	return mPartnerBiographyUrl;
    }
    
    public String getPartnerId(){
    	return mPartnerId;
    }
    
    public String getPartnerName(){
    	return mPartnerName;
    }
    
    public String getPartnerThumbnail(){
    	return mPartnerThumbnail;
    }
    
    public String getStatus(){
    	return mStatus;
    }
    
    public String getUpdatedTime(){
    	return mUpdatedTime;
    }
}
