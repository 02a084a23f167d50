/*
 * Shows news categories as swipeable tabs, with one NewsFragment page per category. Each time the
 * fragment resumes, GetCategoryFromLocal reads the category JSON for the current language from the
 * session store, or from a bundled asset if nothing is stored. If the network is up, it then
 * starts GetCategoryFromServer. Both tasks replace the contents of the shared categories vector,
 * sort it and call loadTab. NewsAdapter reads that same vector directly, so notifying the adapter
 * and indicator is enough to rebuild the tabs. The header refresh button forwards to whichever
 * page is current.
 */
package com.dorvovio.wisefans.solarimpulse.view.news;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.model.vo.NewsCategory;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;
import com.dorvovio.wisefans.solarimpulse.view.TabPageIndicator;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class NewsMainFragment extends BaseFragment {
	private static final String EVENT_NAME = "News";
	private View view;
	public static final String NEWS_CATEGORY = "news_category";
	private WKSessionStores stores;
	private NewsAdapter adapter;
	private ViewPager pager;
	private TabPageIndicator indicator;
	private Vector<NewsCategory> categories;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (HomeActivity) getActivity();
		stores = WKSessionStores.getIntance();
	}

	@Override
	public void onStart() {
		super.onStart();
		((HomeActivity) getActivity()).updateHeaderBar(
				3, getString(R.string.menu_news), -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/** For Flurry Agent**/
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("type", EVENT_NAME);
		logEventFlurryAgent("Notification Opened",  articleParams);
		
		// The layout is inflated without attaching it, because the container attaches the returned
		// view itself.
		view = (ViewGroup) inflater.inflate(R.layout.fragment_news_main,
				container, false);
		mActivity = (HomeActivity) getActivity();
		// The setting and refresh buttons belong to the host activity's header bar, not to this
		// fragment's layout, so each is looked up on the activity and may be absent.
		Button mBtnSetting = (Button) getActivity().findViewById(
				R.id.btn_lively_setting);

		if (mBtnSetting != null) {
			mBtnSetting.setVisibility(View.GONE);
		}
		Button btnRefresh = (Button) mActivity.findViewById(R.id.btn_lively_refresh);
		if (btnRefresh != null) {
			btnRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refresh();
				}
			});
		}
		setupViews();
		return view;
	}
	
	/**
	 * Acts only once setupViews has created the pager. On this state adapter, instantiateItem
	 * returns the page fragment already created for the current position rather than a detached
	 * copy.
	 */
	public void refresh() {
		if(pager != null){
			Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
			if(fragment instanceof NewsFragment) {
				((NewsFragment)fragment).refresh();
			}
		}
	}
	
	/**
	 * Runs on every resume, so coming back to this screen reloads the categories from local data
	 * and then, when online, from the server.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//Load Category from local
		new GetCategoryFromLocal().execute();
	}
	
	public void setupViews(){
		// Starts with an empty vector before the adapter is built, so getCount returns 0 and no
		// page is created until a task fills it.
		categories = new Vector<NewsCategory>();
		adapter = new NewsAdapter(getChildFragmentManager());
		pager = (ViewPager) view.findViewById(R.id.pager);
		indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
	}
	
	/**
	 * The indicator builds its tabs from the adapter's titles, so it needs its own notify after
	 * the adapter's.
	 */
	public void loadTab(){
		if(adapter != null){
			adapter.notifyDataSetChanged();
			if(indicator != null){
				indicator.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Get Category from Local
	 * 
	 */
	class GetCategoryFromLocal extends AsyncTask<Void, Void, List<NewsCategory>> {
		/**
		 * The loading overlay shown here is hidden again in onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utils.showLoadingControl(mActivity);
		}

		@Override
		protected List<NewsCategory> doInBackground(Void... arg0) {
			String language = Utils.getLanguageforRequest();
			// Stored categories are keyed per language. If the language were "en", the key would
			// be "news_category_en".
			String newsCategory = stores.getString(NEWS_CATEGORY+"_"+language, null);

			if ((newsCategory == null) || (newsCategory.length() == 0)) {
					// Nothing stored yet: fall back to the bundled asset
					newsCategory = "";
					try {
						// For "en" this opens "news/en/news_category.json" from the app assets.
						String fileName = "news/"+language+"/news_category.json";
						try {
							InputStream fis = mActivity.getAssets().open(fileName);
							int bytes_read = fis.available();
							byte[] buffer = new byte[bytes_read];
							fis.read(buffer);
							fis.close();
							
							newsCategory =  new String(buffer);
						} catch (Exception e) {
							// Any read failure leaves newsCategory as the empty string, which is
							// still passed on to the Transporter below.
							WFLog.getInstance().logD(""+e.getMessage());
						}
					} catch (Exception ex) {
						WFLog.getInstance().logD(""+ex.getMessage());
					}
			}  

			Transporter trans = Transporter.getInstance();
			return trans.getNewsCategoryCachedData(mActivity, newsCategory);
		}

		@Override
		protected void onPostExecute(List<NewsCategory> result) {
			// A null or empty result leaves the current tabs untouched instead of clearing them.
			if(result != null && result.size() > 0){
				if(categories == null){
					categories = new Vector<NewsCategory>();
				} else {
					categories.clear();
				}
				
				categories.addAll(result);
				// Sorts by NewsCategory's natural ordering, so the tab order depends on its
				// compareTo and not on the order in the JSON.
				Collections.sort(categories);
				loadTab();
			}
			
			// The server fetch starts only after the local load has finished. Local tabs therefore
			// appear first, and a non-empty server list then replaces them.
			if (Utils.checkNetworkAvailable(mActivity)){
				new GetCategoryFromServer().execute();
			}
			
			Utils.hideLoadingControl(mActivity, NewsMainFragment.class.getSimpleName());
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Check Server if any new Category add in list
	 * 
	 */
	class GetCategoryFromServer extends AsyncTask<Void, Void, List<NewsCategory>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utils.showLoadingControl(mActivity);
		}

		@Override
		protected List<NewsCategory> doInBackground(Void... arg0) {
			// Network availability is checked again because it may have changed since
			// onPostExecute of the local task; when offline, null is returned and the tabs stay as
			// they were.
			if (Utils.checkNetworkAvailable(mActivity)){
				Transporter trans = Transporter.getInstance();
				return trans.getCategoryData(mActivity, stores);
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<NewsCategory> result) {
			if(result != null && result.size() > 0){
				if(categories == null){
					categories = new Vector<NewsCategory>();
				} else {
					categories.clear();
				}
				
				categories.addAll(result);
				Collections.sort(categories);
				loadTab();
			}
			
			Utils.hideLoadingControl(mActivity, NewsMainFragment.class.getSimpleName());
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Each method indexes the fragment's shared categories vector, so positions are valid only for
	 * the list as it was at the last notify.
	 */
	class NewsAdapter extends FragmentStatePagerAdapter {
		public NewsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return NewsFragment.newInstance(categories.get(i).id);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return categories.get(position).name;
		}

		@Override
		public int getCount() {
			return categories.size();
		}
		
		/**
		 * POSITION_NONE makes the pager destroy and recreate every page on each
		 * notifyDataSetChanged. Pages therefore pick up new category ids after a reload or
		 * re-sort.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
