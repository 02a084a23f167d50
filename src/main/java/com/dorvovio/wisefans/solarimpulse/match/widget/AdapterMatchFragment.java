/*
 * Pager adapter over tournaments. The fragment manager and handler go to the generic base adapter,
 * and newInstance creates a new MatchFragment on each call, giving pages of that type.
 */
package com.dorvovio.wisefans.solarimpulse.match.widget;

import android.os.Handler;
import android.support.v4.app.FragmentManager;

import com.dorvovio.wisefans.solarimpulse.club.model.AdapterViewFragment;
import com.dorvovio.wisefans.solarimpulse.match.MatchFragment;
import com.dorvovio.wisefans.solarimpulse.match.model.Tournament;
import com.dorvovio.wisefans.solarimpulse.widget.circlepageindicator.AbstractFragmentAdapter;

public class AdapterMatchFragment extends AbstractFragmentAdapter<Tournament, AdapterViewFragment<Tournament>> {
	public AdapterMatchFragment(FragmentManager fm, Handler handler) {
		super(fm, handler);
	}

	@Override
	public AdapterViewFragment<Tournament> newInstance() {
		return new MatchFragment();
	}
}
