/*
 * Shows a tournament's matches as list rows, paging through one flat list built from every
 * season's matches. updateOffsetTotal computes the end index of the next page, at most 20 past
 * mOffset, and loadMore appends the matches from mOffset up to that index. For example, with 45
 * matches the constructor loads 0–19. Each later pair of calls loads 20–39 and then 40–44, after
 * which canLoadMore is false. Each row shows stadium, time, team names, ratio and two logos. When
 * a remote logo fails, the team name is looked up in a per-language JSON asset to choose a bundled
 * image.
 */
package com.dorvovio.wisefans.solarimpulse.match.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.match.model.Match;
import com.dorvovio.wisefans.solarimpulse.match.model.Season;
import com.dorvovio.wisefans.solarimpulse.match.model.Tournament;
import com.dorvovio.wisefans.solarimpulse.util.ImageUtils;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class AdapterMatch extends BaseAdapter {
    private Context mContext;
    private Tournament mTournament;
    private LayoutInflater mInflater;
    /**
     * mOffset is the index of the next match to copy, mTotal is the end index (exclusive) of the
     * current page, and mCountEachTime is the page size.
     */
    private int mOffset = 0, mCountEachTime = 20, mTotal = 0;
    private ArrayList<Season> mListSeason;
    private ArrayList<Match> mListMatches; // Matches loaded so far
    private ArrayList<Match> mListAllMatch; // List contains all matches of all seasons in this tournament

    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions;

    public AdapterMatch(Context context, Tournament tournament) {
        mContext = context;
        mTournament = tournament;
        mInflater = LayoutInflater.from(context);
        mOptions = ImageUtils.getDisplayImageOptions(R.drawable.flag_square, R.drawable.flag_square);
        // The order matters: the flat list must exist before updateOffsetTotal reads its size, and
        // loadMore copies the range that call computed.
        updateAllMatch();
        updateOffsetTotal();
        loadMore();
    }

    @Override
    public int getCount() {
        // mListMatches is null only between setData clearing it and loadMore rebuilding it.
        return mListMatches == null ? 0 : mListMatches.size();
    }

    @Override
    public Object getItem(int position) {
        return mListMatches == null ? null : mListMatches.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they do not stay tied to a match when setData replaces the
        // data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Match match = (Match) getItem(position);
        final ViewHolder holder;
        // New rows are inflated from the tablet or phone layout, and their child views are cached
        // in a ViewHolder tag so recycled rows skip the lookups.
        if (convertView == null) {
            if (Utils.isTablet(mContext)) // device is tablet
				convertView = mInflater.inflate(R.layout.match_item_600, null);
            else
				convertView = mInflater.inflate(R.layout.match_item, null);

            holder = new ViewHolder();
            holder.tvStadium = (TextView) convertView.findViewById(R.id.tv_stadium);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvTeamHomeName = (TextView) convertView.findViewById(R.id.tv_team_home_name);
            holder.tvTeamAwayName = (TextView) convertView.findViewById(R.id.tv_team_away_name);
            holder.tvRatio = (TextView) convertView.findViewById(R.id.tv_ratio);
            holder.imgTeamHome = (ImageView) convertView.findViewById(R.id.img_team_home);
            holder.imgTeamAway = (ImageView) convertView.findViewById(R.id.img_team_away);
            holder.tvRatio = (TextView) convertView.findViewById(R.id.tv_ratio);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvStadium.setText(match.getStadium());
        holder.tvTime.setText(match.getDisplayTime());
        holder.tvTeamHomeName.setText(match.getTeamHome().getName());
        holder.tvTeamAwayName.setText(match.getTeamAway().getName());

        // A ratio holding the literal text "null" is shown as a dash placeholder instead of that
        // word.
        if (match.getRatio().equals("null"))
			holder.tvRatio.setText("  -  ");
        else
			holder.tvRatio.setText(match.getRatio());

        // Each logo first loads from the team's remote link; the listener acts only when that load
        // fails.
        mImageLoader.displayImage(match.getTeamHome().getLogoLink(), holder.imgTeamHome, mOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String key = "";

                // The whole asset is read into one buffer sized by available(), then parsed, and
                // the object for the current request language maps trimmed team names to image
                // file names.
                try {
                    String lang = Utils.getLanguageforRequest();
                    String urlID = "match/flag_map.json";
                    InputStream is = mContext.getAssets().open(urlID);

                    int size = is.available();

                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();

                    String strJson = new String(buffer);
                    JSONObject json = new JSONObject(strJson);

                    if (json.has(lang)) {
                        JSONObject resultLang = json.getJSONObject(lang);

                        if (resultLang.has("" + match.getTeamHome().getName().trim())) {
                            key = resultLang.getString("" + match.getTeamHome().getName().trim());
                        }
                    }
                } catch (Exception e) {
                    // Any read or parse error is only logged, and the fallback display below still
                    // runs.
                    Log.e("Error", "" + e.getMessage());
                }

                // The mapped name selects a PNG under the assets match/images folder, shown with
                // the same placeholder options.
                mImageLoader.displayImage("assets://match/images/" + key.trim() + ".png", holder.imgTeamHome, mOptions);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

        mImageLoader.displayImage(match.getTeamAway().getLogoLink(), holder.imgTeamAway, mOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String key = "";

                // Same fallback as for the home team, looked up by the away team's trimmed name.
                try {
                    String lang = Utils.getLanguageforRequest();
                    String urlID = "match/flag_map.json";
                    InputStream is = mContext.getAssets().open(urlID);

                    int size = is.available();

                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();

                    String strJson = new String(buffer);
                    JSONObject json = new JSONObject(strJson);

                    if (json.has(lang)) {
                        JSONObject resultLang = json.getJSONObject(lang);

                        if (resultLang.has("" + match.getTeamAway().getName().trim())) {
                            key = resultLang.getString("" + match.getTeamAway().getName().trim());
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error", "" + e.getMessage());
                }

                mImageLoader.displayImage("assets://match/images/" + key.trim() + ".png", holder.imgTeamAway, mOptions);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView tvStadium, tvTime, tvTeamHomeName, tvTeamAwayName, tvRatio;
        ImageView imgTeamHome, imgTeamAway;
    }

    /**
     * Get list match all seasons
     */
    private void updateAllMatch() {
        // The list is cleared and refilled rather than replaced, and it keeps season order, so
        // paging indexes follow that order.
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
     * Update offset and total value
     */
    public void updateOffsetTotal() {
        // Clamps the page end to the list size. With 45 matches and mOffset 40, 40 + 20 = 60
        // exceeds 45, so mTotal becomes 45.
        if(mListAllMatch.size() < mOffset + mCountEachTime){
            mTotal = mListAllMatch.size();
        }else{
            mTotal = mOffset + mCountEachTime;
        }
    }

    /**
     * Copies nothing unless updateOffsetTotal has moved mTotal past mOffset since the last call,
     * so callers pair the two calls for each further page.
     */
    public void loadMore() {
        if (mListMatches == null) {
            mListMatches = new ArrayList<Match>();
        }

        for (int i = mOffset; i < mTotal; i++) {
            mListMatches.add(mListAllMatch.get(i));
        }

        // Because the new offset is the count of loaded rows, the next page continues right after
        // the last copied match.
        mOffset = mListMatches.size();
    }

    public boolean canLoadMore() {
        // True while some matches of the flat list are not yet in the shown list.
        return getCount() < mListAllMatch.size();
    }

    /**
     * Set tournament data for adapter
     *
     * @param tour the tournament to show
     */
    public void setData(Tournament tour) {
        mTournament = tour;
        updateAllMatch();
        mOffset = 0;
        mListMatches = null;
        // Both branches set mTotal to the full size; for example, mTotal 20 and 45 matches gives
        // 20 + (45 − 20) = 45. So after setData every match is loaded at once and canLoadMore
        // returns false.
        if (mTotal >= mListAllMatch.size()) {
            mTotal = mListAllMatch.size();
        } else {
            mTotal += mListAllMatch.size() - mTotal;
        }
        loadMore();
    }

    /**
     * Get tournament data of adapter
     */
    public Tournament getData() {
        return mTournament;
    }

    /**
     * Get position of match in list match (by match ID), 0 if not found
     */
    public int getPositionOfMatchById(String matchId) {
        // The search runs only over loaded rows, so a match beyond the current page also yields 0,
        // the same result as the first row.
        int position = 0;
        for (int i = 0; i < mListMatches.size(); i++) {
            if (mListMatches.get(i).getId().equals(matchId)) {
                position = i;
                break;
            }
        }
        return position;
    }
}
