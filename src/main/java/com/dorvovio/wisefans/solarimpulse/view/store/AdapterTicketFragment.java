/*
 * Fragment pager adapter over Tournament items. Whenever the base adapter needs a new page
 * fragment, it is given a fresh TicketFragment.
 */
package com.dorvovio.wisefans.solarimpulse.view.store;

import android.os.Handler;
import android.support.v4.app.FragmentManager;

import com.dorvovio.wisefans.solarimpulse.club.model.AdapterViewFragment;
import com.dorvovio.wisefans.solarimpulse.match.model.Tournament;
import com.dorvovio.wisefans.solarimpulse.widget.circlepageindicator.AbstractFragmentAdapter;

public class AdapterTicketFragment extends AbstractFragmentAdapter<Tournament, AdapterViewFragment<Tournament>> {

	public AdapterTicketFragment(FragmentManager fm, Handler handler) {
		super(fm, handler);
	}

	@Override
	public AdapterViewFragment<Tournament> newInstance() {
		return new TicketFragment();
	}

}
