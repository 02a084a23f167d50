package com.dorvovio.wisefans.solarimpulse.players;

import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;

/**
 * A listener used to send notifications when a player is changed.
 */
public interface FavoriteListener {
	/**
	 * Gets the player whose state changed.
	 */
	void onChange(final PlayerVO player);
}
