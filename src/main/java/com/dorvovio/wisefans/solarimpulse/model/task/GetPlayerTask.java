/*
 * Fetches the player list through Transporter's CDN call on a background thread and reports it to
 * a GetPlayerTaskListener on the main thread. doInBackground stores the fetched Vector in
 * playerList and turns a null result into the failure code. onPostExecute maps that code onto the
 * error or loaded callback, and skips both when no listener was given.
 */
package com.dorvovio.wisefans.solarimpulse.model.task;

import android.os.AsyncTask;

import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;

import java.util.Vector;

public class GetPlayerTask extends AsyncTask<Long, Void, Integer> {
    private static final int GET_TASK_DONE = 0;
    private static final int GET_TASK_FAILED = -1;

    private GetPlayerTaskListener getPlayerCb; // callback function 
    private Vector<PlayerVO> playerList;

    public GetPlayerTask(GetPlayerTaskListener onGetPlayerCb) {
        getPlayerCb = onGetPlayerCb;
        playerList = new Vector<PlayerVO>();
    }

    @Override
    protected Integer doInBackground(Long... params) {
        playerList = Transporter.getInstance().getPlayerCDNData();
        return (playerList != null) ? GET_TASK_DONE : GET_TASK_FAILED;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == GET_TASK_FAILED) {
            if (getPlayerCb != null) {
                getPlayerCb.onPlayerListError();
            }
        } else {
            if (getPlayerCb != null) {
                getPlayerCb.onPlayerListLoaded(playerList);
            }
        }
    }
}
