/*
 * Hosts an FBCommentFragment in a full-screen window without a title bar. The fragment is built
 * from the feed id, player id and like count carried by the launching intent.
 */
package com.dorvovio.wisefans.solarimpulse.players;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.dorvovio.wisefans.solarimpulse.R;

public class ViewFBCommentActivity extends FragmentActivity {
	public static final String FEED_ID = "FEED_ID";
	public static final String LIKE_COUNT = "LIKE_COUNT";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_view_fb_comment);
		
		String feedId = getIntent().getStringExtra(FEED_ID);
		// The player id is read under a literal key; a missing like count defaults to 0.
		String playerId = getIntent().getStringExtra("PLAYER_ID");
		int like_count = getIntent().getIntExtra(LIKE_COUNT, 0);
		
		try{
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			FBCommentFragment fragment = FBCommentFragment.getIntance(feedId, playerId,like_count);
			
			// Any exception while attaching the fragment is printed, and the activity stays up
			// with an empty container.
			fragmentTransaction.replace(R.id.main_container, fragment);
			fragmentTransaction.commit();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
	}

}
