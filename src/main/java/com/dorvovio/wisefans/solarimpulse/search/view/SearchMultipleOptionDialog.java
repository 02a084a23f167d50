/*
 * Shows a multi-choice dialog of four search categories and reports the checked ones to a
 * callback. show copies the caller's flags into listCheckeds, and the checkbox listener keeps them
 * current, disabling OK whenever nothing is checked. OK sends the internal values and the display
 * labels of the checked entries to update, and writes the flags back into the caller's array. A
 * call made while the dialog is already showing does nothing.
 */
package com.dorvovio.wisefans.solarimpulse.search.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorvovio.wisefans.solarimpulse.R;

import java.util.ArrayList;

public class SearchMultipleOptionDialog {

	private Context mContext;
	private SearchOptionInterface mInterface;
	private AlertDialog alert;

	/**
	 * Internal values; index i here matches listContentLabel[i] and listCheckeds[i], so all three
	 * arrays must keep the same order and length.
	 */
	private String[] listContent = { "Image", "Video", "News", "Web" };
	private String[] listContentLabel = null;

	private boolean[] listCheckeds = { true, true, true, true };

	public SearchMultipleOptionDialog(Context ctx, SearchOptionInterface inter) {
		mContext = ctx;
		mInterface = inter;

		listContentLabel = new String[] {
				mContext.getString(R.string.search_images),
				mContext.getString(R.string.search_videos),
				mContext.getString(R.string.menu_news),
				mContext.getString(R.string.search_web) };
	}

	/**
	 * Returns true only when every flag is false. It stops at the first true flag, so {false,
	 * true, false, false} returns false at index 1. An empty array would also give false.
	 */
	private boolean isUncheckedAll() {
		boolean l_bRet = false;
		for (boolean l_bIsChecked : listCheckeds) {
			if (l_bIsChecked) {
				l_bRet = false;
				break;
			}
			l_bRet = true;
		}
		return l_bRet;
	}

	public void show(boolean[] listChecked) {
		// Building a second dialog over a visible one is skipped, and in that case the caller's
		// flags are ignored.
		if (alert == null || !alert.isShowing()) {
			// The caller's array must not be longer than four. A shorter array leaves the
			// remaining flags as they were after the previous call.
			for (int i = 0; i < listChecked.length; i++) {
				listCheckeds[i] = listChecked[i];
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMultiChoiceItems(listContentLabel, listCheckeds,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which, boolean isChecked) {
							// The index is checked before it is used as a position in
							// listCheckeds.
							if (which > -1) {
								listCheckeds[which] = isChecked;
							}

							if (isUncheckedAll()) {
								((AlertDialog) dialog).getButton(
										AlertDialog.BUTTON_POSITIVE).setEnabled(
										false);
							} else {
								((AlertDialog) dialog).getButton(
										AlertDialog.BUTTON_POSITIVE).setEnabled(
										true);
							}

						}
					})
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									alert.dismiss();
									if (mInterface != null) {
										ArrayList<String> listValues = new ArrayList<String>();
										ArrayList<String> listLabelValues = new ArrayList<String>();
										for (int i = 0; i < listCheckeds.length; i++) {
											if (listCheckeds[i]) {
												listValues.add(listContent[i]);
												listLabelValues
														.add(listContentLabel[i]);
											}
											// Copying back into the caller's array lets the next
											// show call start from the confirmed choice; the array
											// therefore needs all four entries.
											listChecked[i] = listCheckeds[i];
										}
										mInterface.update(listValues,
												listLabelValues);
									}
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									alert.dismiss();
								}
							});
			// A fresh dialog is created on each accepted call, so its checkboxes always reflect
			// the listCheckeds just copied.
			alert = builder.create();
			alert.show();
		}
	}

	public void close() {
		if (alert != null) {
			alert.cancel();
		}
	}

	public interface SearchOptionInterface {
		public void update(ArrayList<String> value, ArrayList<String> label);
	}
}
