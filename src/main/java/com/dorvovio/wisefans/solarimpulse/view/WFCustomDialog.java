/*
 * Static helpers that build and show one-off android.app.Dialog windows from an alert layout or a
 * confirm layout. The alert variants put the title in the window title bar, or remove the bar when
 * no title is given. The confirm variants show the title in the layout's own TextView instead.
 * Every button dismisses its dialog first and then calls its WFDialogListener, if one was passed.
 * The dialogs are shown straight away and are not returned, so callers interact with them only
 * through these listeners.
 */
package com.dorvovio.wisefans.solarimpulse.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;

public class WFCustomDialog {
	/**
	 * Alert with a single OK button that only dismisses.
	 */
	public static  void showAlertDialog( Context context, String message, String title, boolean cancelable){
		final Dialog myDialog = new Dialog(context);
		// A null or empty title removes the title bar; requestWindowFeature has to run before
		// setContentView, which is why this branch comes first.
		if(title!=null && !title.equals("")){
			myDialog.setTitle(title);
		}else{
			myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		myDialog.setContentView(R.layout.dialog_alert_layout);
		// Controls whether the back key can close the dialog.
		myDialog.setCancelable(cancelable);
		TextView text = (TextView) myDialog.findViewById(R.id.dialog_text);
		text.setText(message);
		
		Button dialogButton = (Button) myDialog.findViewById(R.id.dialog_btn_ok);
		dialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		
		myDialog.show();
	}
	
	/**
	 * Same alert as above, but the OK button also notifies listener.
	 */
	public static  void showAlertDialog(Context context, String message, String title, boolean cancelable,final WFDialogListener listener ){
		final Dialog myDialog = new Dialog(context);
		if(title!=null && !title.equals("")){
			myDialog.setTitle(title);
		}else{
			myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		myDialog.setContentView(R.layout.dialog_alert_layout);
		myDialog.setCancelable(cancelable);
		TextView text = (TextView) myDialog.findViewById(R.id.dialog_text);
		text.setText(message);
		
		Button dialogButton = (Button) myDialog.findViewById(R.id.dialog_btn_ok);
		dialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback, so the listener runs after this
				// dialog has started closing.
				myDialog.dismiss();
				if(listener!=null){
					listener.onButtonClick();
				}
			}
		});
		
		myDialog.show();
	}
	
	/**
	 * Two-button confirm that keeps the layout's own button labels and always removes the window
	 * title bar.
	 */
	public static void showConfirmDialog(Context context, String message, String title, boolean cancelable,
			final  WFDialogListener yesListener,final  WFDialogListener noListener) {
		final Dialog myDialog = new Dialog(context);
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(R.layout.dialog_confirm_layout);
		myDialog.setCancelable(cancelable);
		
		TextView text = (TextView) myDialog.findViewById(R.id.dialog_text);
		text.setText(message);
		
		TextView txtTitle = (TextView) myDialog.findViewById(R.id.dialog_title);
		// The title goes in the layout's TextView, which is hidden when the title is null or
		// empty.
		if(title!= null && !title.equals("")){
			txtTitle.setVisibility(View.VISIBLE);
			txtTitle.setText(title);
		}else{
			txtTitle.setVisibility(View.GONE);
		}
		Button dialogButtonYes = (Button) myDialog
				.findViewById(R.id.dialog_btn_yes);
		dialogButtonYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// Each button has its own listener, and a null listener means that button only
				// dismisses.
				if (yesListener != null) {
					yesListener.onButtonClick();
				}
			}

		});

		Button dialogButtonNo = (Button) myDialog
				.findViewById(R.id.dialog_btn_no);
		dialogButtonNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				if (noListener != null) {
					noListener.onButtonClick();
				}
			}

		});
		myDialog.show();
	}
	/**
	 * Confirm variant that also sets the button labels; unlike the variant above, it requests no
	 * window feature.
	 */
	public static  void showConfirmDialog(Context context, String message, String title, boolean cancelable,
			final  WFDialogListener yesListener,final  WFDialogListener noListener, String yesLabel, String noLabel) {
		final Dialog myDialog = new Dialog(context);
		myDialog.setContentView(R.layout.dialog_confirm_layout);
		myDialog.setCancelable(cancelable);
		TextView txtTitle = (TextView) myDialog.findViewById(R.id.dialog_title);
		if(title!= null && !title.equals("")){
			txtTitle.setVisibility(View.VISIBLE);
			txtTitle.setText(title);
		}else{
			txtTitle.setVisibility(View.GONE);
		}
		TextView text = (TextView) myDialog.findViewById(R.id.dialog_text);
		text.setText(message);
		
		Button dialogButtonYes = (Button) myDialog.findViewById(R.id.dialog_btn_yes);
		// Labels are applied before the listeners are attached; everything else matches the
		// default-label confirm.
		dialogButtonYes.setText(yesLabel);
		dialogButtonYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				if(yesListener!=null){
					yesListener.onButtonClick();
				}
			}

		});
		
		Button dialogButtonNo = (Button) myDialog.findViewById(R.id.dialog_btn_no);
		dialogButtonNo.setText(noLabel);
		dialogButtonNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				if(noListener!=null){
					noListener.onButtonClick();
				}
			}

		});
		myDialog.show();
	}
	
	
	/**
	 * Single no-argument callback; callers tell the buttons apart by passing a separate instance
	 * for each one.
	 */
	public interface WFDialogListener {

		public void onButtonClick();

	}

}
