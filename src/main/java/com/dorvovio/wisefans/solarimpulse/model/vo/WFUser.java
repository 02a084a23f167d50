/*
 * Plain user account record holding profile fields, session and social login tokens, and an error
 * message. Most strings default to empty, while the name parts, age, gender, avatar and the
 * session-expiration field start null.
 */
package com.dorvovio.wisefans.solarimpulse.model.vo;

public class WFUser
{

    public String name = "";
    public String email = "";
    public String userId = "";
    public String phone = "";
    public String username = "";
    public String createdAt = "";
    public String updatedAt = "";
    public String sessionToken = "";
    public String password = "";
    
    public String socialUserId = "";

    public String firstName;
    public String lastName;
    public String age;
    public String gender;
    public String avatar;

    public String FBToken = "";
    public String nrnSessionTokenExpiration;
	public long FBTokenExpireDate = 0;
	public String TWSceenName = "";
	public String TWToken = "";
	public String TWSecret = "";
	
	public String TWConsumerKey = "";
	public String TWConsumerSecret = "";
	
	public String errorMsg = "";
}
