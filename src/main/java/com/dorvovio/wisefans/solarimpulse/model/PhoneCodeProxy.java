/*
 * Loads country dialing codes from a bundled XML resource into a static Vector shared by every
 * instance, then answers lookups against it. The first constructor call parses the resource and
 * later instances reuse the list. Lookups by position or by country code depend on the order of
 * entries in the XML.
 */
package com.dorvovio.wisefans.solarimpulse.model;

import android.content.Context;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.model.vo.PhoneCodeVO;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PhoneCodeProxy {
	 
	/**
	 * Because the list is static, it is filled once and all instances index the same entries in
	 * the same order.
	 */
	private static Vector<PhoneCodeVO> allPhoneCode;
	
	public PhoneCodeProxy(Context context){
		if(allPhoneCode == null){
			allPhoneCode = new Vector<PhoneCodeVO>();
			initData(context);
		}
	}
	
	/**
	 * Get all phone code 
	 * */
	public Vector<PhoneCodeVO> getAllPhoneCode(){ 
		return allPhoneCode;
	}
	
	/**
	 * Builds display labels in list order, so name X with code 1 becomes X (+1) and each label's
	 * index is its position for findPhoneCode.
	 */
	public Vector<String> getAllCountry(){
		Vector<String> result = new Vector<String>();
		for(PhoneCodeVO item : allPhoneCode){
			result.add(item.getCountryName() + " (+" + item.getPhoneCode() + ")");
		}
		return result;
	}
	
	/**
	 * An out-of-range position makes Vector.get throw ArrayIndexOutOfBoundsException rather than
	 * return an empty string.
	 */
	public String findPhoneCode(int positon){
		String result = "";				
		PhoneCodeVO code = allPhoneCode.get(positon);
		if(code != null)
			result = code.getPhoneCode();
		return result;
	}
	
	/**
	 * Returns the index of the first case-insensitive match, or 0 when none matches, which is the
	 * same value as a match on the first entry.
	 */
	public int findCountryCode(String code){
		int result = 0;
		int i = 0;
		for(PhoneCodeVO element : allPhoneCode){
			if(element.getCountryCode().equalsIgnoreCase(code)){
				result = i;
				break;
			}			
			i++;
		}
		return result;
	}
	 
	/**
	 * Parse errors are only logged, leaving the list with the entries read before the failure.
	 */
	public void initData(final Context context){
		try {
			parseXML(context.getResources().getXml(R.xml.phone_code));
		} catch (XmlPullParserException e) {
			WFLog.getInstance().logD("" + e.getMessage());
		} catch (IOException e) {
			WFLog.getInstance().logD("" + e.getMessage());
		}
	}
	
	public void parseXML(XmlPullParser parser) throws XmlPullParserException,IOException{
	    int eventType = parser.getEventType();
	    PhoneCodeVO currentCode = null;

	    while (eventType != XmlPullParser.END_DOCUMENT){
	    	String currentTag = null;

	    	currentTag = parser.getName();
	    	
	        switch (eventType){
	        case XmlPullParser.START_DOCUMENT:
	              break;
	        case XmlPullParser.START_TAG:
	              // Attributes are read by position, so each country element must list country
	              // code, phone code and name in that order.
	              if(currentTag.equalsIgnoreCase("country")){
	                 currentCode = new PhoneCodeVO();
	                 currentCode.setCountryCode(parser.getAttributeValue(0));
	                 currentCode.setPhoneCode(parser.getAttributeValue(1));
	                 currentCode.setCountryName(parser.getAttributeValue(2));
	                 allPhoneCode.add(currentCode);
	              }

	              break;
	        case XmlPullParser.END_TAG:
	              break;
	        default:
	              break;
	        }
	        eventType = parser.next();
	       }

	}
}
