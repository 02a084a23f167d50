/*
 * Shows a tournament's matches as ticket rows, paging them in from one flattened list. The
 * constructor gathers every season's matches into mListAllMatch, then copies the first page into
 * mListMatches, the list the row methods read. The page fields hold the paging state:
 * updateOffsetTotal moves the page end and loadMore copies up to it, so a caller that wants the
 * next page calls them in that order and can check canLoadMore first. Each row loads both team
 * logos, falls back to bundled images when a download fails, and opens the match's ticket link
 * from its buy button.
 */
package com.dorvovio.wisefans.solarimpulse.view.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.match.model.Match;
import com.dorvovio.wisefans.solarimpulse.match.model.Season;
import com.dorvovio.wisefans.solarimpulse.match.model.Tournament;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;
import com.dorvovio.wisefans.solarimpulse.util.ImageUtils;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.view.slidemenu.ActivityBaseClone;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class AdapterTicket extends BaseAdapter {
	private Context mContext;

	private LayoutInflater mInflater;

	private Tournament mTournament;
	private ArrayList<Match> mListAllMatch;
	private ArrayList<Match> mListMatches;
	private ArrayList<Season> mListSeason;
	private DisplayImageOptions mOptions;
	
	/**
	 * mOffset always equals the number of matches already copied, mTotal is the end index the next
	 * loadMore copies up to, and mCountEachTime is the page size.
	 */
	private int mOffset = 0;
	private int mCountEachTime = 20;
	private int mTotal = 0;

	private ImageLoader mImageLoader = ImageLoader.getInstance();

	public AdapterTicket(Context context, Tournament tournament) {
		mContext = context;
		mTournament = tournament;
		mInflater = LayoutInflater.from(mContext);

		mOptions = ImageUtils.getDisplayImageOptions(
				R.drawable.news_home_loading, R.drawable.news_home_loading);
		
		// updateOffsetTotal needs mListAllMatch filled, and loadMore needs mTotal set, so these
		// three calls must keep this order.
		updateAllMatch();
		updateOffsetTotal();
		loadMore();
	}

	@Override
	public int getCount() {
		return mListMatches == null ? 0 : mListMatches.size();
	}

	@Override
	public Object getItem(int position) {
		return mListMatches == null ? null : mListMatches.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// getCount is zero while mListMatches is null, so the list never asks for a row before the
		// list exists.
		final Match match = (Match) getItem(position);
		ViewHolder holder;
		// A recycled row already holds its ViewHolder in its tag, so views are looked up only when
		// a row is first inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ticket_item, null);
			holder = new ViewHolder();
			holder.tvStadium = (TextView) convertView
					.findViewById(R.id.tv_stadium);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvTeamHomeName = (TextView) convertView
					.findViewById(R.id.tv_team_home_name);
			holder.tvTeamAwayName = (TextView) convertView
					.findViewById(R.id.tv_team_away_name);
			holder.btBuy = (Button) convertView.findViewById(R.id.btn_buy);

			holder.imgTeamHome = (ImageView) convertView
					.findViewById(R.id.img_team_home);
			holder.imgTeamAway = (ImageView) convertView
					.findViewById(R.id.img_team_away);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvStadium.setText(match.getStadium());
		holder.tvTime.setText(match.getDisplayTime());
		holder.tvTeamHomeName.setText(match.getTeamHome().getName());
		holder.tvTeamAwayName.setText(match.getTeamAway().getName());

		// The anonymous listeners below can only capture effectively final locals, so the holder
		// is copied into a final variable.
		final ViewHolder finalHolder = holder;
		
		mImageLoader.displayImage(match.getTeamHome().getLogoLink(),
				holder.imgTeamHome, mOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					// The bundled map is keyed first by the request language and then by the
					// trimmed team name. If the asset can't be read, the language is missing or
					// the name isn't listed, key stays empty and the exception is only logged.
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Fall back to a bundled flag image looked up by team name
						String key = "";
						try {
							String lang = Utils.getLanguageforRequest();
							String urlID = "match/flag_map.json";
							InputStream is =null;
							is =mContext.getAssets().open(urlID);

							// The whole asset is read in one go into a buffer sized by
							// available().
							int size = is.available();

							byte[] buffer = new byte[size];

							is.read(buffer);

							is.close();

							String STR_JSON = new String(buffer);

							JSONObject json = new JSONObject(STR_JSON);

							if (json.has(lang)) {
								JSONObject resultLang = json.getJSONObject(lang);
								if(resultLang.has(""+match.getTeamHome().getName().trim()))
								{
									key = resultLang.getString(""+match.getTeamHome().getName().trim());
								}
							}
						} catch (Exception e) {
							Log.e("Error", "" + e.getMessage());
						}

						// This runs whether or not the lookup succeeded, and it loads the local
						// image into the same home-logo view.
						mImageLoader.displayImage("assets://match/images/"+key.trim()+".png", finalHolder.imgTeamHome, mOptions);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		mImageLoader.displayImage(match.getTeamAway().getLogoLink(),
				holder.imgTeamAway, mOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					// Same fallback as the home logo, but looked up by the away team's name and
					// shown in the away view.
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Fall back to a bundled flag image looked up by team name
						String key = "";
						try {
							String lang = Utils.getLanguageforRequest();
							String urlID = "match/flag_map.json";
							InputStream is =null;
							is =mContext.getAssets().open(urlID);

							int size = is.available();

							byte[] buffer = new byte[size];

							is.read(buffer);

							is.close();

							String STR_JSON = new String(buffer);

							JSONObject json = new JSONObject(STR_JSON);

							if (json.has(lang)) {
								JSONObject resultLang = json.getJSONObject(lang);
								if(resultLang.has(""+match.getTeamAway().getName().trim()))
								{
									key = resultLang.getString(""+match.getTeamAway().getName().trim());
								}
							}
						} catch (Exception e) {
							Log.e("Error", "" + e.getMessage());
						}

						mImageLoader.displayImage("assets://match/images/"+key.trim()+".png", finalHolder.imgTeamAway, mOptions);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		holder.btBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				String url = match.getUrlTicket();

				// Null, empty or the literal text "null" in any letter case counts as no ticket
				// link and only shows a toast.
				if (url != null && !url.equalsIgnoreCase("null")
						&& url.length() > 0) {
					// Before the browser opens, both handlers are sent a message with what set to
					// 1.
					Message msgObj = ActivityBaseClone.handler.obtainMessage();
					msgObj.what = 1;
					ActivityBaseClone.handler.sendMessage(msgObj);

					msgObj = BaseFragment.handler.obtainMessage();
					msgObj.what = 1;
					BaseFragment.handler.sendMessage(msgObj);

					Intent browserIntent = new Intent(
							android.content.Intent.ACTION_VIEW);
					browserIntent.setData(Uri.parse(match.getUrlTicket()));
					// The context may not be an Activity, and starting an activity from a
					// non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
					browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(browserIntent);
				} else {
					Toast.makeText(
							mContext,
							mContext.getText(R.string.store_ticket_notavaiable),
							Toast.LENGTH_LONG).show();
				}

			}
		});
		return convertView;
	}

	/**
	 * Rebuilds the flat list in season order, reusing the existing list object once it exists.
	 */
	private void updateAllMatch() {
		if (mListAllMatch == null) {
			mListAllMatch = new ArrayList<Match>();
		} else {
			mListAllMatch.clear();
		}
		mListSeason = mTournament.getListSeason();
		for (Season season : mListSeason) {
			mListAllMatch.addAll(season.getListMatch());
		}
	}
	
	/**
	 * Sets the next page end, capped at the list size. For example, with 45 matches, successive
	 * calls paired with loadMore give 20, then 40, then 45.
	 */
	public void updateOffsetTotal() {
		if (mListAllMatch.size() < mOffset + mCountEachTime) {
			mTotal = mListAllMatch.size();
		} else {
			mTotal = mOffset + mCountEachTime;
		}
	}

	/**
	 * Copies indexes mOffset up to mTotal. If mTotal hasn't moved since the last call, the loop
	 * copies nothing.
	 */
	public void loadMore() {
		if (mListMatches == null) {
			mListMatches = new ArrayList<Match>();
		}
		for (int i = mOffset; i < mTotal; i++) {
			mListMatches.add(mListAllMatch.get(i));
		}
		// Keeps mOffset equal to the count shown, so the next page starts right after the last
		// copied match.
		mOffset = mListMatches.size();
	}
	
	/**
	 * Stays true until every flattened match has been copied into mListMatches.
	 */
	public boolean canLoadMore() {
		return getCount() < mListAllMatch.size();
	}

	/**
	 * Drops the current page list and starts again from offset zero.
	 */
	public void setData(Tournament tour) {
		mTournament = tour;
		
		updateAllMatch();
		mOffset = 0;
		mListMatches = null;
		
		// Both branches leave mTotal equal to the new list size, so the following loadMore copies
		// every match at once.
		if (mTotal >= mListAllMatch.size()) {
			mTotal = mListAllMatch.size();
		} else {
			mTotal += mListAllMatch.size() - mTotal;
		}
		
		loadMore();
	}

	public Tournament getData() {
		return mTournament;
	}

	static class ViewHolder {
		ImageView imgTeamHome;
		ImageView imgTeamAway;
		TextView tvStadium;
		TextView tvTime;
		TextView tvTeamHomeName;
		TextView tvTeamAwayName;
		Button btBuy;
	}
}
