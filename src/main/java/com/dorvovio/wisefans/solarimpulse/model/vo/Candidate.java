/*
 * Serializable record for one candidate entry: identity and descriptive text fields plus two
 * integer vote tallies, all public and set directly by callers.
 */
package com.dorvovio.wisefans.solarimpulse.model.vo;

import java.io.Serializable;

public class Candidate implements Serializable{
	private static final long serialVersionUID = 1L;
	public String eventId;
	public int candidateId;
	public String candidateName;
	public String group;
	public String placeOfBirth;
	public int number;
	public String candidatePosition;
	public String imageUrl;
	public String status;
	public String candidatePopularName;
    public int votePoint;
    public int voteCount;
    public String type;
}
