/*
 * Hosts the club introduction screen as a nested child fragment and routes the activity's refresh
 * button to it. onCreate creates the IntroductionFragmentHolder and hooks the activity's
 * more_refresh button. onViewCreated adds the holder to the nested container only on a fresh start
 * when the container is empty, and onClick later fetches it from the child manager to call
 * refresh. The activity's more-menu button is hidden while this screen is resumed and shown again
 * on stop.
 */
package com.dorvovio.wisefans.solarimpulse.club;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ClubFragment extends BaseFragment implements View.OnClickListener {

    private final String EVENT_NAME = "Bilbao";
    public static final String CLUB_LANG = "club_lang";
    private IntroductionFragmentHolder introFragment; 

    private ViewGroup mRootLayout;
    private Button refresh;

    public ClubFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
        ((HomeActivity)getActivity()).updateHeaderBar(6, getString(R.string.club_introduction), -1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The holder is created only once, so a retained or recreated fragment keeps the same
        // instance.
        if (introFragment == null) {
            introFragment = new IntroductionFragmentHolder();
        }
        
        mActivity = ((HomeActivity)getActivity());
        // The refresh button belongs to the activity, which must already have it in its layout
        // when this fragment is created.
        refresh = ((Button)mActivity.findViewById(R.id.more_refresh));
        refresh.setOnClickListener(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onStop, which shows the button again when the screen stops.
        getActivity().findViewById(R.id.btn_menu_more).setVisibility(View.GONE);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        getActivity().findViewById(R.id.btn_menu_more).setVisibility(View.VISIBLE);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
        if (mRootLayout == null) {
            mRootLayout = (ViewGroup) inflater.inflate(R.layout.club_tab, container, false);
        } else {
            ViewGroup parent = (ViewGroup) mRootLayout.getParent();
            if (parent != null) {
                parent.removeView(mRootLayout);
            }
        }

        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("type", EVENT_NAME);
        // Logs an event through the inherited logging helper each time the view is created, with
        // EVENT_NAME as its "type" value.
        logEventFlurryAgent("Notification Opened", articleParams);

        return mRootLayout;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skipped on restore or when a child is already present, because the child fragment
        // manager then already holds the holder and adding it again would stack a second copy.
        if (savedInstanceState == null
                && getChildFragmentManager().findFragmentById(R.id.nested_fragment_container) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.nested_fragment_container, introFragment).commit();
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child fragment manager by reflection after
            // detach; if the field cannot be found or set, the step is silently skipped.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            // Ignore
        } catch (IllegalAccessException e) {
            // Ignore
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_refresh:
                // The cast assumes the nested container holds an IntroductionFragmentHolder, which
                // onViewCreated places there.
                Fragment fragment = getChildFragmentManager().findFragmentById(R.id.nested_fragment_container);
                ((IntroductionFragmentHolder)fragment).refresh();
            break;
        }
    }
    
}
