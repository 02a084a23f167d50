/*
 * Lists other apps and opens the tapped one's Android URL with an ACTION_VIEW intent. On first
 * creation the view is built and kept in a field. Data is then loaded from a cache file, or from a
 * bundled raw resource, and when connected it is replaced by a download. Both tasks write into the
 * shared mListItemApp vector and call loadData, which either creates the adapter around that
 * vector or refills it. If the download returns nothing, the list is swapped for a no-data panel,
 * and tapping that panel retries the download.
 */
package com.dorvovio.wisefans.solarimpulse.view.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.model.vo.MoreAppVO;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;
import com.dorvovio.wisefans.solarimpulse.util.FileCache;
import com.dorvovio.wisefans.solarimpulse.util.NetworkUtil;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;
import com.dorvovio.wisefans.solarimpulse.view.slidemenu.ActivityBaseClone;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class MoreAppsFragment extends BaseFragment {

	private MoreAppAdapter adapter;
	private ListView listView;
	private LinearLayout llNodata;
	private Vector<MoreAppVO> mListItemApp;
	private View view;
	private WKSessionStores store; 

	@Override
	public void onStart() {
		super.onStart();
		((HomeActivity) getActivity()).updateHeaderBar(
				9, getString(R.string.menu_more_app),
				-1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is reused on later calls. A View can have only one parent, so the old parent
		// must drop it before the new container adds it, or adding throws IllegalStateException.
		if (view == null) {
			view = (ViewGroup) inflater.inflate(R.layout.moreapplayout, container, false);
			store = WKSessionStores.getIntance();
			listView = (ListView) view.findViewById(R.id.listView);
			llNodata = (LinearLayout) view.findViewById(R.id.no_data);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Message msgObj = ActivityBaseClone.handler.obtainMessage();
					msgObj.what = 1;
					ActivityBaseClone.handler.sendMessage(msgObj);
					
					msgObj = BaseFragment.handler.obtainMessage();
					msgObj.what = 1;
					BaseFragment.handler.sendMessage(msgObj);
					// Position indexes the same vector the adapter displays, so the tapped row and
					// the opened URL match.
					MoreAppVO moreApp = mListItemApp.get(position);
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreApp.getAndroid_url()));
					mActivity.startActivity(browserIntent);
				}
			});
			
			llNodata.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					new LoadDataFromInternet().execute();
				}
			});
			
			new LoadDataFromLocal().execute();
		 	
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		
		/** For Flurry Agent**/
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("type", "More Apps");
		logEventFlurryAgent("Notification Opened",  articleParams);
		
		return view;
	}
	
	private void loadData() {
		listView.setVisibility(View.VISIBLE);
		llNodata.setVisibility(View.GONE);
		
		if (adapter == null) {
			// The adapter receives the mListItemApp instance itself. Later clear and addAll calls
			// change it in place, and refill then re-sets the same reference and notifies.
			adapter = new MoreAppAdapter(mActivity, mListItemApp);
			listView.setAdapter(adapter);
		} else {
			adapter.refill(mListItemApp);
		}
	}
	
	class LoadDataFromInternet extends
	AsyncTask<Void, Void, Vector<MoreAppVO>> {
		protected void onPreExecute() {
			Utils.showLoadingControl(mActivity);
			super.onPreExecute();
		}

		@Override
		protected Vector<MoreAppVO> doInBackground(Void... arg0) {
			// Fills mActivity from the host if it has not been set yet.
			if (mActivity == null) {
				mActivity = (HomeActivity) getActivity();
			}
			Transporter trans = Transporter.getInstance();
			return trans.getMoreAppCDNData();
		}

		protected void onPostExecute(Vector<MoreAppVO> result) {
			// A null or empty download hides the list and shows the no-data panel, even when local
			// data was already on screen.
			if (result != null && result.size() > 0) {
				if (mListItemApp == null) {
					mListItemApp = new Vector<MoreAppVO>();
				} else {
					mListItemApp.clear();
				}
				mListItemApp.addAll(result);
				loadData();
			} else {
				listView.setVisibility(View.GONE);
				llNodata.setVisibility(View.VISIBLE);
			}
			
			// When the local task chains into this one it does not hide its own overlay, so this
			// single hide ends both loads.
			Utils.hideLoadingControl(mActivity, MoreAppsFragment.class.getSimpleName());
			super.onPostExecute(result);
		}
	}

	class LoadDataFromLocal extends
	AsyncTask<Void, Void, Vector<MoreAppVO>> {
		@Override
		protected void onPreExecute() {
			Utils.showLoadingControl(mActivity);
			super.onPreExecute();
		}

		@Override
		protected Vector<MoreAppVO> doInBackground(Void... arg0) {
			Vector<MoreAppVO> _return = null;
			try {
				String data = "";
				// A cached copy under "moreapp_cache" takes priority over the bundled raw
				// resource.
				if (FileCache.checkFile("moreapp_cache")) {
					data = FileCache.readFileAsString("moreapp_cache");
				} else {
					// No cached copy: read the bundled raw resource
					BufferedInputStream is = null;
					BufferedReader br = null;
					try {
						is = new BufferedInputStream(getResources().openRawResource(R.raw.cdn_more_app));
						br = new BufferedReader(new InputStreamReader(is));

						String zeile = null;
						while ((zeile = br.readLine()) != null) {
							// readLine drops line breaks, so the lines are joined with nothing
							// between them. Whitespace between JSON tokens is optional, so this
							// does not affect parsing.
							data += zeile;
						}
						br.close();
						is.close();
					} catch (Exception e) {
						WFLog.getInstance().logD(""+e.getMessage());
					}
				}
				// Empty data skips parsing and leaves the result null, so onPostExecute keeps the
				// current list.
				if (data != null && data.length() > 0) {
					Transporter trans = Transporter.getInstance();
					_return = trans.parseMoreappJson(data);
				}
			} catch (Exception e) {
				WFLog.getInstance().logE(e.toString());
			}

			return _return;
		}

		@Override
		protected void onPostExecute(Vector<MoreAppVO> result) {
			// An empty local result neither clears the list nor shows the no-data panel; only the
			// download decides that.
			if (result != null && result.size() > 0) {
				if (mListItemApp == null) {
					mListItemApp = new Vector<MoreAppVO>();
				} else {
					mListItemApp.clear();
				}
				mListItemApp.addAll(result);
				loadData();
			}
			// When connected, the download is chained and hides the overlay itself. Otherwise the
			// overlay is hidden here.
			if (NetworkUtil.isConnected(mActivity)){
				new LoadDataFromInternet().execute();
			} else {
				Utils.hideLoadingControl(mActivity, MoreAppsFragment.class.getSimpleName());
			}
			super.onPostExecute(result);
		}
	}
}
