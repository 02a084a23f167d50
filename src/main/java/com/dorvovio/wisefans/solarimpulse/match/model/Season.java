/*
 * Holds one season of a tournament: its year, start text, status and list of matches. Seasons are
 * ordered by start time, which is parsed with the default-locale DateFormat from getInstance. If
 * either start text fails to parse, the two seasons count as equal.
 */
package com.dorvovio.wisefans.solarimpulse.match.model;

import com.dorvovio.wisefans.solarimpulse.common.Item;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class Season extends Item implements Comparable<Season> {
	private static final long serialVersionUID = 1L;
	
	private String tournamentId;
	private String year;
	private String startAt;
	private String status;
	private ArrayList<Match> listMatch;
	
	public String getTournamentId() {
		return tournamentId;
	}
	public void setTournamentId(String tournamentId) {
		this.tournamentId = tournamentId;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getStartAt() {
		return startAt;
	}
	public void setStartAt(String startAt) {
		this.startAt = startAt;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public ArrayList<Match> getListMatch() {
		return listMatch;
	}
	public void setListMatch(ArrayList<Match> listMatch) {
		this.listMatch = listMatch;
	}
	
	 @Override
    public int compareTo(Season another) {
    	Date date1 = null;
    	Date date2 = null;
    	try {
			// DateFormat.getInstance uses the SHORT date and time style of the default locale,
			// e.g. "5/10/14 7:00 PM" in US English, so startAt must be in that format for the
			// current locale.
			date1 = DateFormat.getInstance().parse(getStartAt());
			date2 = DateFormat.getInstance().parse(another.getStartAt());
		} catch (ParseException e) {
			e.printStackTrace();
			// If either date fails to parse, the result is 0 (equal).
			return 0;
		}
    	
    	return date1.compareTo(date2);
    }
}
