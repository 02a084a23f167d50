package com.dorvovio.wisefans.solarimpulse.model.task;

import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;

import java.util.Vector;

/**
 * The listener gets exactly one of these calls per finished request.
 */
public interface GetPlayerTaskListener {
    /**
     * Callbacks delivered when the player list request has finished.
     */
    public void onPlayerListError();
    
    /**
     * The list can be empty, never null.
     */
    public void onPlayerListLoaded(Vector<PlayerVO> playerList);
}
