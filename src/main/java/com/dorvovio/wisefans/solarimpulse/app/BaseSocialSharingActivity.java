/*
 * Base for sharing screens. Subclasses put an error text in mErrorMsg for showErrorDialog to show
 * as a toast, and OnCancelClickListener routes a cancel tap to onCancel, which finishes the screen
 * unless overridden.
 */
package com.dorvovio.wisefans.solarimpulse.app;

import android.os.Bundle;
import android.view.View;

public abstract class BaseSocialSharingActivity extends ActivityBase {

	private final String EVENT_NAME	= "BaseSocialSharingActivity";
	
	protected String mErrorMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * On cancel.
	 */
	protected void onCancel(){
		this.finish();
	}
	
	/**
	 * Shows the current error message
	 */
	protected void showErrorDialog() {
		
		showToastMassage(mErrorMsg);
	}
	
	/**
	 * Click listener for cancel button
	 */
	protected class OnCancelClickListener		implements
													android.view.View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			onCancel();
		}
	}
}
