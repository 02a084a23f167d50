/*
 * Shows the partner list in a grid with sticky event headers and loads it on a background task.
 * When the device is online, the task fetches partners from Transporter and saves any non-empty
 * result as JSON in private preferences. When offline, it reads that saved JSON back instead. On
 * the main thread the result replaces the contents of mPartners, and a new PartnerListAdapter is
 * built over that same list. Tapping a cell opens ViewPartnerDetailActivity with that partner's
 * biography, URL and name, and the refresh button runs the whole load again.
 */
package com.dorvovio.wisefans.solarimpulse.club;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.club.model.Partner;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.util.NetworkUtil;
import com.dorvovio.wisefans.widget.stickygridheaders.StickyGridHeadersGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PartnerActivity extends Activity {

	/**
	 * The adapter is handed this same list rather than a copy, so grid positions index straight
	 * into it. Its contents are replaced only in onPostExecute, on the main thread.
	 */
	private List<Partner> mPartners = new ArrayList<Partner>();
	private StickyGridHeadersGridView mGridView;
	/**
	 * The preference file and key that hold the JSON of the last non-empty partner list fetched
	 * online.
	 */
	private static final String PARTNER_PREF_NAME = "partnersPref";
	private static final String PARTNER_KEY = "partners";
	private SharedPreferences mPartnerPref;
	protected ProgressBar smallLoading;
	private Button btnRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_group_partner);
		mGridView = (StickyGridHeadersGridView) findViewById(R.id.gridView);
		smallLoading = (ProgressBar) findViewById(R.id.small_loading);
		btnRefresh = (Button) findViewById(R.id.btn_lively_refresh);
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		
		// The refresh button may be absent from the layout, so it is only wired up when found.
		if(btnRefresh !=null){
			btnRefresh.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					loadPartners();
				}
			});						
		}

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent(PartnerActivity.this, ViewPartnerDetailActivity.class);
				// The position is used directly as an index into mPartners; this matches the
				// adapter, whose items are that list in order.
				data.putExtra(ViewPartnerDetailActivity.PARTNER_INFO_KEY, mPartners.get(position).getPartnerBiography());
				data.putExtra(ViewPartnerDetailActivity.PARTNER_URL, mPartners.get(position).getPartnerBiographyUrl());
				data.putExtra(ViewPartnerDetailActivity.PARTNER_NAME_VIEW, mPartners.get(position).getPartnerName());
				startActivity(data);
			}

		});
		// This must be set before loadPartners, because the background task reads and writes
		// mPartnerPref.
		mPartnerPref = getSharedPreferences(PARTNER_PREF_NAME, Context.MODE_PRIVATE);

		loadPartners();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loadPartners() {

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			// doInBackground assigns itemList and onPostExecute reads it; AsyncTask orders those
			// two steps.
			List<Partner> itemList = new ArrayList<Partner>();
			ProgressDialog dialog;

			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is cancelable (last argument true). Cancelling only dismisses it; the
				// task keeps running.
				dialog = ProgressDialog.show(PartnerActivity.this, getString(R.string.app_name),
						getString(R.string.msg_loading), false, true);
			};

			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					Gson gson = new Gson();
					String itemListString;
					if (NetworkUtil.isConnected(PartnerActivity.this)) {
						itemList = Transporter.getInstance().getPartners();
						// Only a non-empty list is cached, so an empty or failed fetch never
						// overwrites the last good copy. Being online with an empty result does
						// not fall back to the cache either.
						if (itemList != null && itemList.size() > 0) {
							itemListString = gson.toJson(itemList);
							mPartnerPref.edit().putString(PARTNER_KEY, itemListString).commit();
						}
					} else {
						// Offline: fall back to the last cached partner list
						itemListString = mPartnerPref.getString(PARTNER_KEY, null);
						if (itemListString != null) {
							// A TypeToken is needed because the element type of List<Partner> is
							// erased at runtime and Gson needs it to build Partner objects.
							Type collectionType = new TypeToken<List<Partner>>() {
							}.getType();
							itemList = gson.fromJson(itemListString, collectionType);
						}
					}
				} catch (Exception e) {
					// Any failure is swallowed. itemList keeps its last value, which is possibly
					// the initial empty list, and the grid then stays as it was.
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				// A null or empty result leaves the current grid and adapter untouched.
				if (itemList != null && itemList.size() > 0) {
					mPartners.clear();
					mPartners.addAll(itemList);

					PartnerListAdapter adapter = new PartnerListAdapter(PartnerActivity.this, mPartners);
					// Group counts are computed once on the fresh adapter before it is attached,
					// so headers show correct sizes on first draw.
					adapter.calculateParnerGroupSize();
					mGridView.setAdapter(adapter);
				}
			};
		};

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			// On API 11 and later the task runs on the parallel thread pool rather than the serial
			// default executor.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
}
