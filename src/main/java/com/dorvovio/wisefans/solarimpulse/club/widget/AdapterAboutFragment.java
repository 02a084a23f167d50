/*
 * Specializes AbstractFragmentAdapter for About items whose pages are AdapterViewFragment<About>;
 * the constructor passes the FragmentManager and Handler straight to the base class.
 */
package com.dorvovio.wisefans.solarimpulse.club.widget;

import android.os.Handler;
import android.support.v4.app.FragmentManager;

import com.dorvovio.wisefans.solarimpulse.club.model.About;
import com.dorvovio.wisefans.solarimpulse.club.model.AdapterViewFragment;
import com.dorvovio.wisefans.solarimpulse.widget.circlepageindicator.AbstractFragmentAdapter;

public class AdapterAboutFragment extends AbstractFragmentAdapter<About, AdapterViewFragment<About>>{

	public AdapterAboutFragment(FragmentManager fm, Handler handler) {
		super(fm, handler);
	}

	@Override
	public AdapterViewFragment<About> newInstance() {
		return null;
	}

}
