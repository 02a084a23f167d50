/*
 * Builds a single-choice dialog of four search categories once, in the constructor, and reports
 * the chosen name to a callback when OK is pressed. buffKey records the last item clicked. The
 * dialog object is reused on every show, so the highlighted row and buffKey stay together between
 * openings, and Cancel leaves buffKey unchanged.
 */
package com.dorvovio.wisefans.solarimpulse.search.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SearchOptionDialog {
	
	private Context mContext;
	private SearchOptionInterface mInterface;
	private AlertDialog alert;
	
	private String[] listContent = {"Image","News","Video", "Web"};

	/**
	 * Starts at 0 to match the item preselected in setSingleChoiceItems; if OK is pressed with no
	 * click, "Image" is reported.
	 */
	private int buffKey = 0;
	
	public SearchOptionDialog(Context ctx, SearchOptionInterface inter) {
		mContext = ctx;
		mInterface = inter;

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setSingleChoiceItems(listContent, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				buffKey = item;
            }
        })
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        	@Override
            public void onClick(DialogInterface dialog, int which) {
				alert.dismiss();
				if (mInterface != null) {
					mInterface.update(listContent[buffKey]);
				}
            }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
        	@Override
            public void onClick(DialogInterface dialog, int which) {
        		alert.dismiss();
            }
        });
		alert = builder.create();
		
	}

	/**
	 * The dialog from the constructor is shown again rather than rebuilt, so a selection made
	 * earlier stays in effect.
	 */
	public void show() {
		if (alert != null) {
			alert.show();
		}
	}

	public void close() {
		if (alert != null) {
			alert.cancel();
		}
	}

	public interface SearchOptionInterface {
		public void update(String value);
	}
}
