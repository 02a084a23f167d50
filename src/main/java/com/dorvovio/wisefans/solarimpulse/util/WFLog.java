/*
 * Debug and error logging routed through a lazily created shared instance. Every method checks
 * DEBUG_ENABLE first, and since nothing in this class sets it to true, all of them currently do
 * nothing. A null message is dropped, and in the two-argument forms a null tag is replaced with a
 * fixed default.
 */
package com.dorvovio.wisefans.solarimpulse.util;

import android.util.Log;

public class WFLog {
	protected static WFLog instance;
	private boolean DEBUG_ENABLE = false;
	
	public static WFLog getInstance() {
		if( instance == null ) {
			instance = new WFLog();
		}
		
		return instance;
	}
	
	public void logD ( String info ) {
		if( DEBUG_ENABLE ) {
			if( info != null ) {
				Log.d("WISeFansLogger info", info);
			}
		}
	}
	
	public void logE ( String info ) {
		if( DEBUG_ENABLE ) {
			if( info != null ) {
				Log.e("WISeFansLogger error", info);
			}
		}
	}
	
	public void logD ( String tag, String info ) {
		if( DEBUG_ENABLE ) {
			if( tag == null ) {
				tag = "WISeFansLogger debug";
			}
			
			if( info != null ) {
				Log.d(tag, info);
			}
		}
	}
	
	public void logE ( String tag, String info ) {
		if( DEBUG_ENABLE ) {
			if( tag == null ) {
				tag = "WISeFansLogger error";
			}
			
			if( info != null ) {
				Log.e(tag, info);
			}
		}
	}
	
}
