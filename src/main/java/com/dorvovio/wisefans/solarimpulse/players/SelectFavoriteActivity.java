/*
 * Shows a grid of players that the user can mark as favorites, and records each toggle until Back
 * or Done is pressed. GetPlayerData loads the players off the UI thread. It first tries
 * PlayerProxy's list, then the database, then CDN data. From the fallback sources it keeps only
 * "actived" players, sorted by popular name. onPostExecute copies the result into values, and
 * display creates or refills FavoriteAdapter. The adapter flips is_favorite on the shared PlayerVO
 * and calls onChange, which keeps one listChange entry per player id. Back and Done then walk
 * listChange through reset, and Done also asks the proxy to push the changes.
 */
package com.dorvovio.wisefans.solarimpulse.players;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.ActivityBase;
import com.dorvovio.wisefans.solarimpulse.model.PlayerProxy;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;
import com.dorvovio.wisefans.solarimpulse.players.view.FavoriteAdapter;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class SelectFavoriteActivity extends ActivityBase implements View.OnClickListener, FavoriteListener{
	
	private GridView mGridView;
	private RelativeLayout rlBack;
	private RelativeLayout rlDone;
	private TextView title;
		
	/**
	 * Backing list handed to FavoriteAdapter; onPostExecute clears and refills this same object
	 * instead of replacing it.
	 */
	private ArrayList<PlayerVO> values;
	private FavoriteAdapter adapter;
	
	private PlayerProxy proxy;
	
	/**
	 * Players toggled during this screen, at most one entry per id; stays null until the first
	 * toggle.
	 */
	private ArrayList<PlayerVO> listChange;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_favorite_list);
		// Created before setupViews because reset and the Done handler call into it.
		proxy = new PlayerProxy(this);
		setupViews();
	}

	/**
	 * when data and layout load successfully this function will be provide in
	 * the first time pleas add all the command in here
	 */

	public void setupViews()
	{
		addHeaderDetail();
		mGridView = (GridView) findViewById(R.id.grid_player);
		rlBack = (RelativeLayout) findViewById(R.id.btn_back);
		rlDone = (RelativeLayout) findViewById(R.id.btn_done);
		title = (TextView) findViewById(R.id.txt_title);
		
		title.setText(getString(R.string.choose_players));
		rlDone.setVisibility(View.VISIBLE);
		
		rlBack.setOnClickListener(this);
		rlDone.setOnClickListener(this);
		
		// The grid stays empty until the task's onPostExecute fills values and calls display.
		new GetPlayerData().execute();
	}
	
	public void display(){
		// The first load binds a new adapter to values; later loads pass the same list through
		// refill.
		if(adapter==null){
			
			adapter = new FavoriteAdapter(this, values, this);
			mGridView.setAdapter(adapter);
		}else{
			adapter.refill(values);
		}
	}
	
	/**
	 * Function description sort Player List
	 * 
	 * @param infoArray
	 *            : List array Player
	 */
	private static void sortPlayer(Vector<PlayerVO> infoArray) {

		if (infoArray != null) {
			Comparator<PlayerVO> mComparator = new Comparator<PlayerVO>() {

				@Override
				public int compare(PlayerVO playerOne, PlayerVO playerTwo) {
					// Case-sensitive String ordering, so "Zed" sorts before "adam"; a null
					// popular_name on the left side throws NullPointerException.
					return playerOne.popular_name.compareTo(playerTwo.popular_name);
				}
			};

			Collections.sort(infoArray, mComparator);

		}

	}
	
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()) {
		case R.id.btn_back: {
			// reset(true) calls the proxy opposite to each changed player's current flag, then the
			// screen closes with RESULT_CANCELED.
			reset(true);
			setResult(RESULT_CANCELED);
            finish();
			break;
		}
		case R.id.btn_done: {
			if(Utils.checkNetworkAvailable(this)){
				showProgressDialog(getString(R.string.please_wait));
				// reset(false) applies each changed player's current flag through the proxy before
				// any update is sent.
				reset(false);
				// The remote update runs only when something was toggled; otherwise the screen
				// closes at once.
				if(listChange!=null && listChange.size()>0){
					proxy.updateFavoriteChange(true,new UpdateListener() {
						
						@Override
						public void onfail() {
							
						}
						
						@Override
						public void onComplete() {
							// The dialog closes and the result is set only in onComplete, so the
							// screen stays open until the proxy reports completion.
							closeProgressDialog();
							setResult(RESULT_OK);
			                finish();
						}
					});
				}else{
					closeProgressDialog();
					setResult(RESULT_OK);
	                finish();
				}
			}else{
				// With no network the toggles go through reset(true) like Back, yet the result is
				// still RESULT_OK.
				reset(true);
				showToastMassage(getString(R.string.msg_no_network));
				setResult(RESULT_OK);
                finish();
			}
			
			break;
		}
		default:
			break;
		}
		
	}
	
	public interface UpdateListener{
		public void onComplete();
		public void onfail();
	}
	
	/**
	 * When favorite is true, a flag of 0 calls addFavorite and 1 calls removeFavorite(…, false).
	 * When false, 0 calls removeFavorite(…, true) and 1 calls addFavorite. Does nothing when
	 * listChange is null or empty.
	 */
	public void reset(boolean favorite){
		if(listChange!=null && listChange.size()>0){
			for (PlayerVO playerVO : listChange) {
				if(favorite){
					if(playerVO.is_favorite==0){
						proxy.addFavorite(playerVO);
					}else{
						proxy.removeFavorite(playerVO, false);
					}
				}else{
					if(playerVO.is_favorite==0){
						proxy.removeFavorite(playerVO, true);
					}else{
						proxy.addFavorite(playerVO);
					}
				}
			}
		}
	}
	
	@Override
	public void onChange(PlayerVO vo) {
		if(listChange!=null){
			for (PlayerVO playerVO : listChange) {
				if(playerVO.id.equals(vo.id)){
					playerVO.is_favorite = vo.is_favorite;
					return;
				}
			}
			listChange.add(vo);
		}else{
			listChange = new ArrayList<PlayerVO>();
			listChange.add(vo);
		}
		
	}

	class GetPlayerData extends AsyncTask<Void, Void, Vector<PlayerVO>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Vector<PlayerVO> doInBackground(Void... params) {
			Vector<PlayerVO> returnValue = PlayerProxy.getPlayerList();
			
			// The database is read only when the proxy list is null or empty, and the CDN only
			// when the database also returns nothing.
			if(returnValue==null || returnValue.size()==0){
				if(returnValue==null){
					returnValue = new 	Vector<PlayerVO>();
				}
				
				Vector<PlayerVO> tmp = DBHelper.getInstance().getPlayerTable().getAllPlayers();
				if(tmp==null || tmp.size()==0){
					tmp = Transporter.getInstance().getPlayerCDNData();
				}
				if(tmp!=null){
					for (PlayerVO playerVO : tmp) {
						// Keeps only status "actived"; a null status throws.
						if(playerVO.status.equals("actived")){
							returnValue.add(playerVO);
						}
					}
					// Sorting happens only on this fallback path; a non-empty proxy list is
					// returned in its own order.
					sortPlayer(returnValue);
					return returnValue;
				}else{
					return returnValue;
				}
			}
			return returnValue;
		}
		
		@Override
		protected void onPostExecute(Vector<PlayerVO> result) {
			// An empty result leaves values and the grid untouched.
			if(result!=null && result.size()>0){
				if(values==null){
					values = new ArrayList<PlayerVO>();
				}else{
					values.clear();
				}
				values.addAll(result);
				display();
			}
			super.onPostExecute(result);
		}
		
	}
}
