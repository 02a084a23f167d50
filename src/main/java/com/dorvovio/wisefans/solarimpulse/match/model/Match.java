/*
 * Holds one match: its teams, stadium, ids, language, ticket link, and times kept as strings. The
 * start time is parsed with the pattern "yyyy-MM-dd HH:mm:ss z", using the zone named in its third
 * space-separated part. The parsed value is used both for epoch milliseconds and for ordering
 * matches by start time. A start time that fails to parse gives null, which becomes 0 milliseconds
 * or an equal comparison.
 */
package com.dorvovio.wisefans.solarimpulse.match.model;

import com.dorvovio.wisefans.solarimpulse.common.Item;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Match extends Item implements Comparable<Match> {
	private static final long serialVersionUID = 1L;
	private String GMT;
    private String tourname;
    private String mStadium;
    private Team mTeamHome;
    private Team mTeamAway;
    private String mStartTime;
    private String mUpdatedAt;
    private String mRatio;
    private String mStatus;
    private String displayTime;
    private String seasonId;
    private String tournamentId;
    private String language;
    private String urlTicket;
    
    /**
     * Defaults to 0 until a caller sets a position.
     */
    private int displayPosition = 0;
    

	public int getDisplayPosition() {
		return displayPosition;
	}

	public void setDisplayPosition(int displayPosition) {
		this.displayPosition = displayPosition;
	}

	public String getTournamentId() {
		return tournamentId;
	}

	public void setTournamentId(String tournamentId) {
		this.tournamentId = tournamentId;
	}

	public String getSeasonId() {
		return seasonId;
	}

	public void setSeasonId(String seasonId) {
		this.seasonId = seasonId;
	}

	public String getStadium() {
		return mStadium;
	}

	public void setStadium(String mStadium) {
		this.mStadium = mStadium;
	}

	public Team getTeamHome() {
		return mTeamHome;
	}

	public void setTeamHome(Team mTeamHome) {
		this.mTeamHome = mTeamHome;
	}

	public Team getTeamAway() {
		return mTeamAway;
	}

	public void setTeamAway(Team mTeamAway) {
		this.mTeamAway = mTeamAway;
	}

	public String getStartTime() {
		return mStartTime;
	}

	public void setStartTime(String mStartTime) {
		this.mStartTime = mStartTime;
	}

	public String getRatio() {
		// The literal text "null" is turned into an empty string; a real null field is still
		// returned as null.
		return "null".equals(mRatio) ? "" : mRatio;
	}

	public void setRatio(String mRatio) {
		this.mRatio = mRatio;
	}

	public String getUpdatedTime() {
		return mUpdatedAt;
	}

	public void setUpdatedTime(String updatedTime) {
		this.mUpdatedAt = updatedTime;
	}

	public String getGMT() {
		return GMT;
	}

	public void setGMT(String gMT) {
		GMT = gMT;
	}
	
	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String status) {
		this.mStatus = status;
	}
	
	public String getDisplayTime() {
		return displayTime;
	}

	public void setDisplayTime(String displayTime) {
		this.displayTime = displayTime;
	}

	public String getUrlTicket() {
		return urlTicket;
	}

	public void setUrlTicket(String url) {
		this.urlTicket = url;
	}

	public Date convertStartTimeToDate(String startTime) {
		Date date = null;
    	try {
			// A new formatter is made on each call because SimpleDateFormat keeps mutable state
			// and is not thread-safe.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
	    	
	    	// For example, "2014-05-10 19:00:00 GMT" splits into the date, the time and "GMT". A
	    	// string with fewer than three parts throws ArrayIndexOutOfBoundsException, which is
	    	// not caught here, and an unknown zone id makes TimeZone fall back to GMT.
	    	String timeZone = startTime.split(" ")[2];
	    	format.setTimeZone(TimeZone.getTimeZone(timeZone));
			date = format.parse(startTime);
	    	
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    	
    	return date;
	}
	
	public long getStartTimeByLong(){
		Date date = convertStartTimeToDate(getStartTime());
		// An unparseable start time gives 0, so such matches act as if they start at the epoch.
		return date == null ? 0 : date.getTime();
	}
	
    public String getTourname() {
		return tourname;
	}

	public void setTourname(String tourname) {
		this.tourname = tourname;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String lang) {
		this.language = lang;
	}

	@Override
    public int compareTo(Match another) {
		Date date = convertStartTimeToDate(getStartTime());
		Date anotherDate = convertStartTimeToDate(another.getStartTime());
		
		// If either start time fails to parse, the two matches count as equal, so a sort leaves
		// them where they are relative to each other.
		return (date == null || anotherDate == null) ? 0 : 
					date.compareTo(anotherDate);
    }
}
