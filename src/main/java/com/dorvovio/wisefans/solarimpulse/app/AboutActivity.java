/*
 * Shows the about screen: the app name, the installed version name and a build timestamp read from
 * the package archive, under a title bar whose back button acts like the system back key. The
 * contact button opens a prefilled support email when a network is connected and shows an alert
 * otherwise. Opening the screen logs an analytics event tagged with the screen type.
 */
package com.dorvovio.wisefans.solarimpulse.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.util.EmailUtil;
import com.dorvovio.wisefans.solarimpulse.util.NetworkUtil;
import com.dorvovio.wisefans.solarimpulse.view.WFCustomDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AboutActivity extends ActivityBase{

	private final String	EVENT_NAME	= "Setting-About";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("type", EVENT_NAME);
		// The base class adds the request language to these params before logging.
		logEventFlurryAgent("Screen opened",articleParams);

		// Must come before setContentView, because the platform rejects window features requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);


		// Fills header_bar from the about layout, so it must follow setContentView.
		addHeaderDetail();
		
		TextView textView_name = (TextView) findViewById(R.id.textView_Name);
		textView_name.setText(getString(R.string.app_name));
		TextView textView_versionName = (TextView) findViewById(R.id.textView_versionName);
		textView_versionName.setText(getAppVersionName());
		TextView textView_versionDate = (TextView) findViewById(R.id.textView_versionDate);
		textView_versionDate.setText(getAppBuildDate());

		Button btnContactUs = (Button) findViewById(R.id.btnContactUs);
		btnContactUs.setOnClickListener(new OnContactUsClickListener());

		/*Custom title bar*/
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		TextView title = (TextView) findViewById(R.id.txt_title);
		title.setText(getString(R.string.setting_about));
	}

	/**
	 * Uses the modification time of the classes.dex entry inside the installed package file as the
	 * build time, formatted as day.month.year hours:minutes:seconds. Returns an empty string when
	 * the entry is missing or the package or file cannot be read.
	 */
	private CharSequence getAppBuildDate() {
		long buildTime;
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), 0);
			ZipFile zf = new ZipFile(ai.sourceDir);
			// The zip is not closed when an exception is thrown.
			ZipEntry ze = zf.getEntry("classes.dex");
			if (ze == null) { zf.close(); return ""; }
			buildTime = ze.getTime();
			zf.close();
			return DateFormat.format("dd.MM.yyyy HH:mm:ss", buildTime);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns "" when the package info is not found, so both the screen and the email then carry
	 * an empty version.
	 */
	private String getAppVersionName() {
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	private class OnContactUsClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(NetworkUtil.isConnected(AboutActivity.this)){
				String appName = getString(R.string.app_name);
				String appVersion = getAppVersionName();
				String model = Build.MODEL;
				String platformVersion = Build.VERSION.RELEASE + "";
				// email_content is filled with app name, version, device model and OS release, in
				// that order.
				String emailContent = getString(R.string.email_content, appName, appVersion, model, platformVersion);
				EmailUtil.sendEmailInHTML(AboutActivity.this, new String[] { "support@mail.example" }, getString(R.string.nati_feedback), emailContent);
			}else{
				WFCustomDialog.showAlertDialog(AboutActivity.this, getString(R.string.msg_no_network), null, false);
			}
		}
	}
}
