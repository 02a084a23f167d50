/*
 * Keeps the app's player roster in static lists shared by every instance: the full list, plus
 * favorite, hidden and shown subsets rebuilt from it. Players arrive from a GetPlayerTask, from a
 * bundled raw resource when that task reports an error, from the local database, or as a changed
 * subset pulled in the background. Each path ends in onPlayerListLoaded or
 * onUpdatePlayerListLoaded, which partition the players, write to the database when needed and
 * record the last update time. Favorite changes edit the lists and database, then start a
 * PostPlayerTask whose callbacks clear the posting flag and notify the stored listeners.
 */
package com.dorvovio.wisefans.solarimpulse.model;

import android.content.Context;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.task.GetPlayerTask;
import com.dorvovio.wisefans.solarimpulse.model.task.GetPlayerTaskListener;
import com.dorvovio.wisefans.solarimpulse.model.task.PostPlayerTask;
import com.dorvovio.wisefans.solarimpulse.model.task.PostPlayerTaskListener;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.PostVO;
import com.dorvovio.wisefans.solarimpulse.players.LoadPlayerListenter;
import com.dorvovio.wisefans.solarimpulse.players.PlayerController;
import com.dorvovio.wisefans.solarimpulse.players.PlayersFragment;
import com.dorvovio.wisefans.solarimpulse.players.SelectFavoriteActivity;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;

import java.io.InputStream;
import java.util.Vector;

public class PlayerProxy implements GetPlayerTaskListener, PostPlayerTaskListener {
    /**
     * Called from onPostPlayerDone after a view post started by startPostPlayerView succeeds; it
     * is held for that one post only.
     */
    public static interface UpdatePlayerViewListener {
        public void onUpdateView();
    }
    /**
     * The list fields below are static, so every PlayerProxy reads and rebuilds the same lists; a
     * load on one instance changes what the static getters return everywhere.
     */
    private static Vector<PlayerVO> allPlayerList;
    private static  Vector<PlayerVO> hideList;
    private static Vector<PlayerVO> showList;
    private static Vector<PlayerVO> favoriteList;
    private PlayersFragment mFragment = null;
    /**
     * Set true for network and bundled-resource loads so onPlayerListLoaded writes the players to
     * the database, and false for database loads, which need no write back.
     */
    private boolean isUpdateDB = false;
    private static boolean isPlayersInfoUpdated = false;
    private static Vector<PlayerVO> showListSosie;
    private DBHelper dbHelper = null;
    /**
     * Blocks a second startPostPlayerView or updatePlayerDataToServer while a view post is in
     * flight; each post callback clears it.
     */
    private boolean isPosting = false;
    private LoadPlayerListenter dataListener = null;
    private UpdatePlayerViewListener mUpdateViewListener = null ;
    /**
     * Player whose WF_view_count is overwritten with the count returned by the view post.
     */
    private PlayerVO currentPlayer = null;
    private Context mContext;
    public SelectFavoriteActivity.UpdateListener listener;
    
    /**
     * Without a data listener or fragment, loads still update the shared lists but nothing is
     * notified.
     */
    public PlayerProxy(Context activity){
        mContext = activity;
        dbHelper = DBHelper.getInstance();
        initVariables();
    }

    public PlayerProxy(Context activity,LoadPlayerListenter l){
        dataListener = l;
        mContext = activity;
        dbHelper =  DBHelper.getInstance();
        initVariables();
    }
    
    public PlayerProxy(Context activity,PlayersFragment ctrl,LoadPlayerListenter l){
        mFragment = ctrl;
        dataListener = l;
        dbHelper =  DBHelper.getInstance();
        mContext = activity;
        initVariables();
    }
    
    /**
     * Creates only the subsets that are missing on first use or after destroy(); the full list is
     * left for a load or getAllPlayerList to fill.
     */
    private void initVariables(){
        if (favoriteList == null){
            favoriteList = new Vector<PlayerVO>();
        }
        if (hideList == null){
            hideList = new Vector<PlayerVO>();
        }
        if (showList == null){
            showList = new Vector<PlayerVO>();
        }
    }
    
    /**
     * The task reports back through onPlayerListLoaded, or through onPlayerListError, which falls
     * back to the bundled player file.
     */
    public void startGetPlayer(){
        GetPlayerTask getTask = new GetPlayerTask(this);
        isUpdateDB = true;
        getTask.execute();
    }
    
    public void startGetCachedPlayers(){
        WFLog.getInstance().logD("playerproxy", "startGetCachedPlayers");
        try{
            // Any failure to open or parse the bundled file jumps to the catch, which reports
            // onDataLoadFail instead of a loaded list.
            InputStream is = mContext.getResources().openRawResource(R.raw.cdn_all_players);
            Vector<PlayerVO> playerList = Transporter.getInstance().getPlayerCachedData(is);
            isUpdateDB = true;
            onPlayerListLoaded(playerList);
            is.close();
        }
        catch(Exception ex){
            if (dataListener != null){
                dataListener.onDataLoadFail();
            }
            WFLog.getInstance().logE(ex.toString());
        }
        
    }
    
    /**
     * Asks the post table for the range starting at index 0 with size 1 and treats that single
     * post as the newest; returns null when the player has no posts.
     */
    private PostVO getLatestPost(String playerId){
        Vector<PostVO> posts = dbHelper.getPostTable().getPostsByIndex(playerId, 0, 1);
        if (posts == null || posts.size() == 0){
            return null;
        }
        return posts.get(0);
    }
    
    public void startGetLocalPlayer(){
        // This local shadows the static field, so the shared full list is set only when
        // onPlayerListLoaded assigns it.
        Vector<PlayerVO> allPlayerList  = dbHelper.getPlayerTable().getAllPlayers();
        if (allPlayerList == null || allPlayerList.size() == 0){
            if (dataListener!= null){
                dataListener.onPlayerLoadLocalError();
            }
            return;
        }
        for (PlayerVO p : allPlayerList){
            PostVO pVO = getLatestPost(p.id);
            if (pVO != null){
                p.latest_post = pVO.message;
                p.latest_post_time = pVO.updated_time;
                p.latest_post_type = pVO.post_type;
                // Only type 0 posts have their FB_comment_count copied; other types keep the
                // player's existing value.
                if (pVO.post_type == 0){
                    p.number_comment_lastest = pVO.FB_comment_count;
                }
            }
        }
        isUpdateDB = false;
        onPlayerListLoaded(allPlayerList);
    }
    
    @Override
    public void onPlayerListLoaded(Vector<PlayerVO> pl) {
        // A null list returns before any listener is called, so the caller gets neither success
        // nor failure.
        if (pl == null) {
            return;
        }
        allPlayerList = pl;
        if (favoriteList == null){
            favoriteList = new Vector<PlayerVO>();
        }
        if (hideList == null){
            hideList = new Vector<PlayerVO>();
        }
        if (showList == null){
            showList = new Vector<PlayerVO>();
        }
        
        if (hideList != null){
            hideList.removeAllElements();
        }
        if (showList != null){
            showList.removeAllElements();
        }
        if (favoriteList != null){
            favoriteList.removeAllElements();
        }
        // Example: a player with status "deleted" lands in no subset; one with is_favorite 1 and
        // hide 1 goes only to hideList; one with is_favorite 1 and hide 0 goes to both
        // favoriteList and showList. Status is read with equals, so each player needs a non-null
        // status.
        for (int i = 0;i<allPlayerList.size();i++){
            PlayerVO player = allPlayerList.get(i);
            
            if(player.status.equals("deleted")){                
                continue;
            }
            
            if (player.is_favorite==1 && player.hide!=1){
                favoriteList.add(player);
            }
            
            
            if (player.hide == 1){
                hideList.add(player);            
            }
            else{
                showList.add(player);
            }
        }
        if (isUpdateDB){
            saveDataToDB(allPlayerList);
        }
        if (dataListener != null){
            dataListener.onDataLoaded();
        }
        // Records the last update time in session storage after every load that gets this far,
        // including database and bundled ones.
        WKSessionStores.getIntance().saveLong("updated_time", WebServiceConfig.getPlayerLastUpdatedTime());
    }

    /**
     * Unlike onPlayerListLoaded, it merges the changes into the existing full list instead of
     * replacing it, and it notifies the fragment rather than the data listener.
     */
    public void onUpdatePlayerListLoaded(Vector<PlayerVO> pl) {    
        if (pl == null || pl.size() == 0){
            return;
        }
        if (favoriteList == null){
            favoriteList = new Vector<PlayerVO>();
        }
        else{
            favoriteList.removeAllElements();
        }
        if (hideList == null){
            hideList = new Vector<PlayerVO>();
        }
        else{
            hideList.removeAllElements();
        }
        if (showList == null){
            showList = new Vector<PlayerVO>();
        }
        else{
            showList.removeAllElements();
        }
        // getAllPlayerList returns the static list itself, loading it from the database when
        // empty, so the merge below edits the shared full list in place.
        Vector<PlayerVO> all = getAllPlayerList();
        for (int i = 0;i<pl.size();i++){
            // Merges each changed player into the full list; the favorite, hide and show lists
            // below are then rebuilt from the whole merged list.
            updatePlayerList(all,pl.get(i));
        }
        for (int i = 0;i<all.size();i++){
            PlayerVO player = all.get(i);
            
            if(player.status.equals("deleted")){
                continue;
            }
            if (player.is_favorite==1 && player.hide!=1){
                favoriteList.add(player);
            }
            
            if (player.hide == 1){
                hideList.add(player);
            }
            else{
                showList.add(player);
            }
        }
        // Only the incoming changed players are written to the database, not the whole merged
        // list.
        saveDataToDB(pl);
        if (mFragment != null){
        	mFragment.onChangePlayerListNotify();
        }
        WKSessionStores.getIntance().saveLong("updated_time", WebServiceConfig.getPlayerLastUpdatedTime());
    }
    
    
    @Override
    public void onPlayerListError() {
        WFLog.getInstance().logD("playerproxy", "onPlayerListError");
        startGetCachedPlayers();
    }
    
    /**
     * Returns the cached list unchanged unless it is missing or isFirst is true. A rebuild copies
     * the shown players and resets each one's frPercent to 0, which also changes those same
     * objects in showList.
     */
    public static Vector<PlayerVO> getPlayerListSosie(boolean isFirst){
    	if (showListSosie == null || isFirst){
    		if (showListSosie == null){
    			showListSosie = new Vector<PlayerVO>();
    		}
    		showListSosie.clear();
    		 // When showList has been cleared by destroy(), it is refilled from the full list or
    		 // the database with every shown player that is not deleted.
    		 if (showList == null){
    			 showList = new Vector<PlayerVO>();
    			 Vector<PlayerVO> allPlayer = allPlayerList;
    			
    			 if(allPlayerList == null || allPlayerList.size() == 0){
    				 allPlayer = getAllPlayerList();
    				
    			 }
    			 for(PlayerVO item : allPlayer){
    				 if (item.hide != 1){				
    					 if (!item.status.equals("deleted")){
    						 showList.add(item);
    					 }
    				 }    			
    			 }
    			 if (showList == null){
    				 return showListSosie;
    			 }
    		 }
    		
    		 for (PlayerVO player : showList) {
    			 player.frPercent = 0;
    			 showListSosie.add(player);
             }
    		
    	}
    	return showListSosie;
    }
    /**
     * An existing but empty showList is filled with the whole full list, hidden and deleted
     * players included. A null showList, as after destroy(), is replaced with an empty one and
     * returned empty, so the fill happens on the next call.
     */
    public static Vector<PlayerVO> getPlayerList() {
        if (showList!= null && showList.isEmpty()){
            if (PlayerProxy.allPlayerList == null){
                getAllPlayerList();
            }
            showList.addAll(PlayerProxy.allPlayerList);
        }
        if (showList == null) showList = new Vector<PlayerVO>();
        return showList;
    }
    /**
     * Both getters return the shared list as is, which is null after destroy() until a constructor
     * or load recreates it.
     */
    public static Vector<PlayerVO> getFavoriteList() {
        return favoriteList;
    }
    
    public static Vector<PlayerVO> getHideList() {
        return hideList;
    }
    
    private void saveDataToDB(Vector<PlayerVO> pl){
        if (pl == null || pl.size() == 0){
            return;
        }
        dbHelper.getPlayerTable().addPlayerList(pl);
    }
    
    /**
     * Matches by id, so vo need not be the object held in the lists. The break right after remove
     * is required, because continuing a for-each over the Vector after removing from it would
     * throw ConcurrentModificationException. The database write uses vo's own fields, and a server
     * post always follows.
     */
    public void removeFavorite(PlayerVO vo,boolean updateDB){
        for (PlayerVO item : favoriteList){
            if (item.id.equals(vo.id)){
                favoriteList.remove(item);
                break;
            }
        }
        
        for (PlayerVO item : showList){
            if (item.id.equals(vo.id)){
                item.is_favorite = 0;
                break;
            }
        }
        if (updateDB){
            dbHelper.getPlayerTable().updatePlayer(vo);
        }
        updateFavoriteChange(true);
    }
    
    /**
     * If a player with the same id is already a favorite, it returns after setting the flag, with
     * no database write and no server post.
     */
    public void addFavorite(PlayerVO vo){
        for (PlayerVO item : showList){
            if (item.id.equals(vo.id)){
                item.is_favorite = 1;
                break;
            }
        }

        for (PlayerVO item : favoriteList){
            if (item.id.equals(vo.id)){
                return;
            }
        }        
        favoriteList.add(vo);
        dbHelper.getPlayerTable().updatePlayer(vo);
        updateFavoriteChange(true);
    }
    


    /**
     * Does nothing when PlayerController reports the background service stopped; otherwise sends
     * the shared full list as it currently stands.
     */
    public void syncDataToServerInBackground() {
        if (PlayerController.isStopBackgroundService()){
            return;
        }
        Transporter.getInstance().postPlayerData(allPlayerList);    
    }
    
    public void resetPlayerList(){
        
    }

    /**
     * A null result from Transporter leaves the lists untouched; otherwise the changes are merged
     * as in onUpdatePlayerListLoaded.
     */
    public void syncDataFromServerInBackground() {
        if (PlayerController.isStopBackgroundService()){
            return;
        }
        Vector<PlayerVO> pl = Transporter.getInstance().getPlayerData();    
        if (pl!= null){
            onUpdatePlayerListLoaded(pl);
        }
    }
    
    /**
     * Replaces the entry with the same id in place, keeping its latest post fields and unread
     * count, but only when the incoming status is "activated"; any other status removes the match.
     * An unmatched "activated" player is appended. An empty or null list is left untouched, so
     * nothing is ever added to it.
     */
    private static void updatePlayerList(Vector<PlayerVO> list,PlayerVO p){
        if (list == null || list.size()==0){ 
            return;
        }
        boolean isAdd = false;
        for (int i=0;i<list.size();i++){
            PlayerVO vo = list.get(i);
            if ( vo.id.equals(p.id)){
                // Example: with list [A, B, C] and an incoming B2 that has B's id, status
                // "activated" gives [A, B2, C] with B's post fields and unread count copied onto
                // B2; any other status gives [A, C].
                list.remove(i);
                if(p.status.equals("activated")){
                    isAdd = true;
                    list.insertElementAt(p,i);
                    PlayerVO newVO = list.get(i);
                    newVO.latest_post = vo.latest_post;
                    newVO.latest_post_type = vo.latest_post_type;
                    newVO.number_comment_lastest = vo.number_comment_lastest;
                    newVO.latest_post_time = vo.latest_post_time;
                    newVO.uread_count = vo.uread_count;
                }
                break;
            }
        }
        if (p!= null && p.status.equals("activated")){
            if (!isAdd ){
                list.add(p);
            }
        }
    }
	/**
	 * The flag is static, so isFavoriteUpdated reports it on every instance; completion goes to
	 * whatever listener was last stored.
	 */
	public void updateFavoriteChange(boolean updated) {
		isPlayersInfoUpdated = updated;
		updatePlayerDataToServer();
	}
	/**
	 * Stores the listener so that onPostPlayerListDone calls its onComplete and onPostPlayerFailed
	 * calls its onfail.
	 */
	public void updateFavoriteChange(boolean updated, SelectFavoriteActivity.UpdateListener listener) {
		isPlayersInfoUpdated = updated;
		this.listener = listener;
		updatePlayerDataToServer();
	}
	
    

    /**
     * The view listener is cleared after use so it fires once per post, and the stored listener's
     * onComplete also runs.
     */
    @Override
    public void onPostPlayerDone(int count) {
        isPosting = false;
        if (currentPlayer != null ){
            currentPlayer.WF_view_count = count;
            dbHelper.getPlayerTable().updatePlayer(currentPlayer);
        }
        if (mUpdateViewListener != null){
            mUpdateViewListener.onUpdateView();
        }
        mUpdateViewListener = null;
        if (listener != null){
        	listener.onComplete();
        }
    }
    
    /**
     * Clears isPosting whichever post failed; the view listener and currentPlayer are left as they
     * were.
     */
    @Override
    public void onPostPlayerFailed() {
        isPosting = false;
        if (listener != null){
        	listener.onfail();
        }
  }


    /**
     * A call made while isPosting is true is dropped without calling l. Posts the "player" action
     * with the player id, and success lands in onPostPlayerDone.
     */
    public void startPostPlayerView(PlayerVO player,UpdatePlayerViewListener l){
        if (isPosting){
            return;
        }
        mUpdateViewListener = l;
        currentPlayer = player;
        PostPlayerTask postTask = new PostPlayerTask(this);
        isPosting = true;
        postTask.execute("player",player.id);
    }
    
	public void likePlayer(PlayerVO vo) {
		
	}

	public boolean isFavoriteUpdated() {
		return isPlayersInfoUpdated;
	}
	/**
	 * Reloads from the database whenever the list is null or empty, and never returns null: with
	 * no stored players it returns a new empty list.
	 */
	public static Vector<PlayerVO> getAllPlayerList(){
		if (allPlayerList == null || allPlayerList.size()==0){
			allPlayerList = DBHelper.getInstance().getPlayerTable().getAllPlayers();
		}
	    if (allPlayerList == null){
	    	allPlayerList = new Vector<PlayerVO>();
	    }
        return allPlayerList;
    }

	/**
	 * Returns while a view post is running. It posts the "player_list_info" action without setting
	 * isPosting itself, and completion arrives in onPostPlayerListDone.
	 */
	public void updatePlayerDataToServer() {
        if (isPosting){
            return;
        }
		WFLog.getInstance().logD("PlayerProxy", "updatePlayerDataToServer");
        PostPlayerTask postTask = new PostPlayerTask(this);
		postTask.execute("player_list_info");
	}
    @Override
    public void onPostPlayerListDone() {
        isPosting = false;
        if (listener != null)
        	listener.onComplete();
    }

    /**
     * Clears the static lists for every instance, not just this one; showListSosie and
     * isPlayersInfoUpdated are kept. getAllPlayerList and the getters that rebuild lists reload
     * from the database afterwards.
     */
    public void destroy() {
        allPlayerList = null;
        showList = null;
        hideList = null;
        favoriteList = null;
    }


}
