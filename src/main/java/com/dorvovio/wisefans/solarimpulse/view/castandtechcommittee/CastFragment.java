/*
 * Shows cast members in a sticky-header grid. Data is loaded first from the local database,
 * falling back to a bundled per-language JSON asset, and then from the server when a network is
 * available. The server load also replaces the database rows for each category. Both loading tasks
 * fill mOriginalTeamList with the flat list and cateTeamList with the same casts split per tag and
 * grouped by category. mTeamList, the list TeamAdapter holds, is refilled from one of those two
 * lists: grouped with headers when the title spinner is at 0, otherwise the flat list. The
 * database task starts the server task when it finishes, and tapping the error view starts the
 * server task again.
 */
package com.dorvovio.wisefans.solarimpulse.view.castandtechcommittee;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.CastDetailActivity;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.common.MainSpinnerAdapter;
import com.dorvovio.wisefans.solarimpulse.common.MainSpinnerItem;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.model.vo.Cast;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;
import com.dorvovio.wisefans.solarimpulse.util.NetworkUtil;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CastFragment extends BaseFragment {
	private StickyGridHeadersGridView mBioGridView;
	private Activity mActivity;
	private List<Cast> mData = new ArrayList<Cast>();
	/**
	 * The same list object is handed to TeamAdapter, so it is only ever cleared and refilled,
	 * never reassigned.
	 */
	private List<Cast> mTeamList = new ArrayList<Cast>();
	private List<Cast> mOriginalTeamList =  new ArrayList<Cast>();
	/**
	 * Reassigned from the loading tasks' background threads and read on the UI thread by the
	 * spinner handler and onPostExecute.
	 */
	List<Cast> cateTeamList = new ArrayList<Cast>();
	public static final int MODE_LOCAL = 0;
	public static final int MODE_SERVER = 1;
	
	private TeamAdapter mTeamAdapter;
	private RelativeLayout rlMore;
	private TextView mTxtSelectedItemFull;
	private PopupMenu popupMenu;
	public final static String CATEGORY_TECHNICALS = "technical";
	public final static String CATEGORY_PLAYER = "player";
	private String category;

	@Override
	public void onResume() {
		super.onResume();
		String title ;
		if (CATEGORY_TECHNICALS.equals(category)){
			title = getString(R.string.menu_bio_short);// bio
		}else{
			title = getString(R.string.menu_bio_short);
		}
		((HomeActivity)getActivity()).updateHeaderBar(4, title, -1);
	}
	
	/**
	 * The mode is stored under "category", which onCreate reads back into the category field.
	 */
	public static CastFragment newInstance(String mode){
		CastFragment fragment = new CastFragment();
		Bundle args = new Bundle();
		args.putString("category", mode);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays null when the fragment was created without arguments, for example through the
		// instance newInstance below.
		category = getArguments() != null? getArguments().getString("category"): null;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		HomeActivity activity = (HomeActivity)getActivity();
		
		activity.getMainTitleLayout().setBackgroundResource(R.drawable.bg_title_bar);
		activity.getTitleSpinner().setVisibility(View.VISIBLE);
		
		// Spinner position 0 is the grouped view and position 1 is the by-name view; the handler
		// below relies on this order.
		List<MainSpinnerItem> tags = new ArrayList<MainSpinnerItem>();
		tags.add(new MainSpinnerItem(getString(R.string.by_group), true));
		tags.add(new MainSpinnerItem(getString(R.string.by_name), false));
		
		MainSpinnerAdapter adapter = new MainSpinnerAdapter(activity, tags);
		activity.getTitleSpinner().setAdapter(adapter);
		activity.getTitleSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// Does nothing until the adapter exists. Both branches refill mTeamList in place,
				// and setShowHeader calls notifyDataSetChanged, so the grid redraws. The by-name
				// branch sorts with Cast's natural ordering.
				if (mTeamAdapter!=null){
					if (position==0){
						mTeamList.clear();
						mTeamList.addAll(cateTeamList);
						mTeamAdapter.setShowHeader(true);
					}
					else{
						mTeamList.clear();
						mTeamList.addAll(mOriginalTeamList);
						Collections.sort(mTeamList);
						mTeamAdapter.setShowHeader(false);
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		View view = inflater.inflate(R.layout.fragment_cast, container, false);
		mBioGridView = (StickyGridHeadersGridView) view.findViewById(R.id.biogrid);
		
		// Looked up in the activity, not in this fragment's view, because the more button belongs
		// to the host layout; the popup menu is anchored to it.
		rlMore =  (RelativeLayout)mActivity.findViewById(R.id.btn_menu_more);
        mTxtSelectedItemFull = (TextView) view.findViewById(R.id.txt_selected_item_full);
        
        popupMenu = new PopupMenu(mActivity, rlMore);
        popupMenu.inflate(R.menu.team_poupup_menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int menuItemId = item.getItemId();
				String title;
				// The coaches item selects the technical category; any other item selects players
				// and uses its own title. The database task reloads both categories whichever item
				// was picked.
				switch (menuItemId) {
				case R.id.coaches:
					category=CATEGORY_TECHNICALS;
					title = getString(R.string.tab_tech_committee_coaches_header);
					break;
				default:
					category=CATEGORY_PLAYER;
					title = item.getTitle().toString();
					break;
				}
				((HomeActivity)getActivity()).updateHeaderBar(4, title, -1);
				new CastLoadFromDatabaseTask().execute();
				return true;
			}

        });
        
        rlMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.show();
			}
		});
        
		if (mData == null) {
			mData = new ArrayList<Cast>();
		}
		
		// Each new view starts with an empty list and a fresh adapter; the database task below
		// fills it.
		mTeamList.clear();
		mTeamAdapter = new TeamAdapter(mActivity, mTeamList);
		mTeamAdapter.setShowHeader(true);
		mBioGridView.setAdapter(mTeamAdapter);
		// view detail
		mBioGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
							viewBio(position); 
				}
		});
		
		new CastLoadFromDatabaseTask().execute();
		return view;
	}
	
	private void viewBio(int position) {
		// Positions index mTeamList directly, which matches the grid because the adapter holds
		// this same list.
		if (mTeamList.size()!=0){
			Bundle bundle = new Bundle();
			bundle.putString("detail_url_key", mTeamList.get(position).castHtmlUrl);
			bundle.putString("title_key", mTeamList.get(position).castName);
			bundle.putString("web_url_key", mTeamList.get(position).castWebUrl);
			bundle.putString("detail_id_key", String.valueOf(mTeamList.get(position).castId));

			Intent intent = new Intent(mActivity, CastDetailActivity.class);
			intent.putExtras(bundle);
			mActivity.startActivity(intent);

		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	class CastLoadFromDatabaseTask extends AsyncTask<Integer, Integer, List<Cast>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the loading control appears before
			// any database work.
			showRefreshLoading();
			hideErrorView();
		}

		@Override
		protected List<Cast> doInBackground(Integer... params) {
			List<Cast> objs = new ArrayList<Cast>();
			try {
				// Clears first, so each run of this task replaces the casts in mOriginalTeamList.
				mOriginalTeamList.clear();
				mOriginalTeamList.addAll(addDefaultData(CastFragment.CATEGORY_PLAYER));
				mOriginalTeamList.addAll(addDefaultData(CastFragment.CATEGORY_TECHNICALS));
				// Any exception in the block above is swallowed, which can leave the lists partly
				// filled.
				cateTeamList = category(mOriginalTeamList);
			}
			catch (Exception exception) {
			}
			// Always returns an empty list; onPostExecute reads the shared lists instead of this
			// result.
			return objs;
		}

		@Override
		protected void onPostExecute(List<Cast> result) {
			super.onPostExecute(result);
			hideRefreshLoading();
			// The loading control is hidden before the isAdded check, so it disappears even if the
			// fragment was detached meanwhile.
			if (!isAdded()) {
				return;
			}
			HomeActivity activity = (HomeActivity) getActivity();
			int pos = activity.getTitleSpinner().getSelectedItemPosition();
			mTeamList.clear();
			// Position above 0 is the by-name mode. Unlike the spinner handler, this copies the
			// flat list without sorting it again.
			if(pos>0)
				mTeamList.addAll(mOriginalTeamList);
			else
				mTeamList.addAll(cateTeamList);
			mTeamAdapter.notifyDataSetChanged();
				// The server refresh is chained only after the local data is on screen, and only
				// when a network is available.
				if (Utils.checkNetworkAvailable(mActivity)) {
					new CastLoadFromServerTask().execute();
				}
		}
		
		private List<Cast> addDefaultData (String category) throws IOException{
			List<Cast> objs = new ArrayList<Cast>();
			DBHelper dbHelper = DBHelper.getInstance();
			objs = dbHelper.getCastTable().getAllCast(category);
			// Falls back to the bundled asset only when the database has no rows for this
			// category. For a language code such as "en", the path is "bio/en/bio_data.json".
			if (objs == null || objs.size() == 0) {
				
				String lang = Utils.getLanguageforRequest();
				String url = "bio/" + lang + "/bio_data.json";
				InputStream is = mActivity.getAssets().open(url);
				// The buffer is sized from available(), and the bytes are decoded with the
				// platform default charset.
				int size = is.available();
	            byte[] buffer = new byte[size];
	            is.read(buffer);
	            is.close();
	            String jsonCategory = new String(buffer);
	            objs = Transporter.getInstance().parseCastJson(mActivity, jsonCategory, 0l, category);
				if (objs != null) {
					Collections.sort(objs);
				}
			}
			return objs;
		}
	}

	class CastLoadFromServerTask extends AsyncTask<Integer, Integer, List<Cast>>{
		/**
		 * Each task instance owns its own teamList, which collects both categories.
		 */
		List<Cast> teamList=new ArrayList<Cast>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showRefreshLoading();
			hideErrorView();
		}
		
		@Override
		protected List<Cast> doInBackground(Integer... params) {
			List<Cast> objs = new ArrayList<Cast>();
			// Offline, the task sets the flag and returns the empty teamList, which leads to the
			// no-network error view.
			if (!NetworkUtil.isConnected(mActivity)) {
				WebServiceConfig.setCastDataReturn(mActivity, false);
			}
			else{
				try {
					List<Cast> casts = loadDataFromServer(CastFragment.CATEGORY_PLAYER);
					// teamList is cleared only once, by the first category that returns data, so
					// technical casts are appended after players. For example, 10 players and 0
					// technical give 10 entries; 0 players and 5 technical give 5.
					boolean cleared = false;
					if (casts!=null && casts.size()>0){
						teamList.clear();
						teamList.addAll(casts);
						cleared = true;
					}
					
					casts = loadDataFromServer(CastFragment.CATEGORY_TECHNICALS);
					if (casts!=null && casts.size()>0){
						if (!cleared){
							teamList.clear();
						}
						teamList.addAll(casts);
					}
					// cateTeamList is replaced only when something was loaded, so the grouping
					// from the database stays in place otherwise.
					if (teamList.size() > 0) {
						cateTeamList = category(teamList);
					}
				}
				catch (Exception exception) {
				}
			}
			
			// Returns the loaded list, so the no-data check below holds only when nothing came.
			return teamList;
		}
		
		@Override
		protected void onPostExecute(List<Cast> result) {
			super.onPostExecute(result);
			if (isAdded()){
				hideRefreshLoading();
				hideErrorView();
				
				// Server data replaces mOriginalTeamList and the shown list only when it is
				// non-empty; an empty reply keeps the database data on screen.
				if (teamList.size() > 0) {
					mOriginalTeamList.clear();
					mOriginalTeamList.addAll(teamList);
					HomeActivity activity = (HomeActivity) getActivity();
					int pos = activity.getTitleSpinner().getSelectedItemPosition();
					mTeamList.clear();
					if(pos>0)
						mTeamList.addAll(teamList);
					else
						mTeamList.addAll(cateTeamList);
					mTeamAdapter.notifyDataSetChanged();
				}
				
				// mData is never filled in this class, so the error view appears whenever the
				// server result is empty. The message depends on whether a network is connected.
				if ((result == null || result.size() <= 0) && (mData == null || mData.size() == 0)) {
					if (NetworkUtil.isConnected(mActivity)) {
						mTxtSelectedItemFull.setText("");
						showErrorView(ERROR_NO_DATA);
					} else {
						showErrorView(ERROR_NO_NETWORK);
					}
				}
			}
		}

		private List<Cast> loadDataFromServer(String category) {
			List<Cast> objs = new ArrayList<Cast>();
			WebServiceConfig.setCastDataReturn(mActivity, false);
			objs = Transporter.getInstance().getCastData(mActivity, category);
			// A null return throws here, and the caller's catch swallows it. On a non-empty reply,
			// the category's database rows are deleted and rewritten, so the next database load
			// sees the fresh data.
			if(objs.size()>0){
				DBHelper dbHelper = DBHelper.getInstance();
				dbHelper.getCastTable().deleteByCategory(category);
				dbHelper.getCastTable().addCastList(objs);
				Collections.sort(objs);
			}
			return objs;
		}
	}

	
    private final int ERROR_NO_NETWORK = 0;
    private final int ERROR_NO_DATA = 1;
    private void showErrorView(int type) {
		try {
			LinearLayout errorView = (LinearLayout) mActivity.findViewById(R.id.layout_error);
			if (errorView != null) {
				errorView.setVisibility(View.VISIBLE);

				final TextView errorText = (TextView) errorView.findViewById(R.id.txt_error);
				// The listener is set again on every show. A tap switches the text to a loading
				// message and runs the server task again.
				errorText.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						errorText.setText(mActivity.getString(R.string.msg_loading));
						new CastLoadFromServerTask().execute();
					}
				});
				if (type == ERROR_NO_NETWORK) {
					errorText.setText(mActivity.getString(R.string.no_network_tap_to_refresh));
				} else {
					errorText.setText(mActivity.getString(R.string.no_data_tap_to_refresh));
				}
			}
		} catch (Exception e) {
		}
	}
	private void hideErrorView() {
		try {
			LinearLayout errorView = (LinearLayout) mActivity.findViewById(R.id.layout_error);
			if (errorView != null) {
				errorView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	private void showRefreshLoading() {
		Utils.showLoadingControl(mActivity);
	}

	private void hideRefreshLoading() {
		Utils.hideLoadingControl(mActivity, CastFragment.class.getSimpleName());
	}
	
	/**
	 * Instance method that returns a fragment without arguments, so its category stays null.
	 */
	public CastFragment newInstance() {
        return new CastFragment();
    }
	
	/**
	 * Splits each cast into one entry per tag, then buckets the entries by category. For example,
	 * A with tags "Forward, Captain" and B with tags "Forward" give [A, B] under Forward and [A]
	 * under Captain, three entries in all. Order within a group follows the input, but the order
	 * of groups follows HashMap iteration.
	 */
	private List<Cast> category(List<Cast> sourceCasts) {
		List<Cast> result = new ArrayList<Cast>();
		for (Cast cast : sourceCasts) {
			result.addAll(getCastGroup(cast));
		}
		HashMap<String, List<Cast>> map = new HashMap<String, List<Cast>>();
		for (Cast cast : result) {
			List<Cast> cate = map.get(cast.category);
			if (cate == null) {
				cate = new ArrayList<Cast>();
				cate.add(cast);
				map.put(cast.category,  cate);
			} else {
				cate.add(cast);
			}
		}

		result.clear();
		for (List<Cast> castList : map.values()) {
			result.addAll(castList);
		}

		return result;
	}

	/**
	 * Tagged casts are copied, so the source cast keeps its own category. "a, b" gives two copies
	 * with categories "a" and "b", and "a,,b" also yields a copy with an empty category. An
	 * untagged cast is itself relabelled with the staff string.
	 */
	private List<Cast> getCastGroup(Cast cast) {
		List<Cast> result = new ArrayList<Cast>();
		if (cast.tags != null && cast.tags.trim().length() > 0) {
			String[] categories = cast.tags.split(",");
			if (categories != null) {
				for (String cate : categories) {
					Cast c = cast.copy();
					c.category = cate.trim();
					result.add(c);
				}

			} else {
				cast.category = cast.tags.trim();
				result.add(cast);
			}
		} else {
			cast.category = getString(R.string.staff);
			result.add(cast);
		}
		return result;
	}
}
