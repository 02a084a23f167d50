/*
 * Reports true only when the active network exists, is available and is connected; a failed lookup
 * is printed and gives false.
 */
package com.dorvovio.wisefans.solarimpulse.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	
	public static boolean isConnected(Context ctx){
		boolean mAvailable = false; 
		try {
			   ConnectivityManager connMgr = (ConnectivityManager)
			      ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			   NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
			   if (activeInfo != null && activeInfo.isAvailable())
				   mAvailable = activeInfo.isConnected();
			   else 
				   mAvailable = false;
			   
			}  catch (Exception e) {
			   e.printStackTrace();
			}
		return mAvailable;
	}
}
