/*
 * Drives an expandable timeline in which each group is a month header and each child is a feed
 * entry with a date, a title, a collapsible description, an optional link preview, an audio list
 * and a horizontal media strip. The owning TimeLineFragment supplies the pull-to-refresh list view
 * and receives loadMore calls, and the data arrives through setData. getChildView binds the fixed
 * fields, then delegates to setDescriptionView, setHtmlView, setAudioListView and
 * setHorizontalListView, each of which hides its section when the feed has nothing for it.
 * Finally, checkLoadMore tests for the end of the data.
 */
package com.dorvovio.wisefans.solarimpulse.timeline.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;
import com.dorvovio.wisefans.solarimpulse.timeline.TimeLineFragment;
import com.dorvovio.wisefans.solarimpulse.timeline.model.Feed;
import com.dorvovio.wisefans.solarimpulse.timeline.model.Group;
import com.dorvovio.wisefans.solarimpulse.timeline.model.Html;
import com.dorvovio.wisefans.solarimpulse.timeline.model.Media;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.widget.ExpandableListView;

import java.util.ArrayList;

public class TimeLineAdapter extends BaseExpandableListAdapter {
    private ArrayList<Group> mGroupList;
    private Context mContext;
    private PullToRefreshExpandableListView mTimeLineView;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader;
    /**
     * The fragment that owns the timeline; its loadMore is called when the final row is bound.
     */
    private TimeLineFragment mParent;

    /**
     * The fragment must be attached, since its activity is read here; the list view is also taken
     * from the fragment once, at construction.
     */
    public TimeLineAdapter(TimeLineFragment fragment) {
        mParent = fragment;
        mActivity = fragment.getActivity();
        mContext = mActivity.getApplicationContext();
        mTimeLineView = fragment.getTimeLineView();
        mInflater = LayoutInflater.from(mContext);
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(false).resetViewBeforeLoading(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public Object getChild(int groupPos, int childPos) {
        return mGroupList.get(groupPos).getFeedList();
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        // Child ids are positions within the group, which is why hasStableIds reports false.
        return childPos;
    }

    @Override
    public View getChildView(final int groupPos, final int childPos, boolean isLastChild, View convertView,
            ViewGroup parent) {
        final Feed item = mGroupList.get(groupPos).getFeedList().get(childPos);
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.time_line_item, null);
            holder = new ChildViewHolder();
            holder.tvDay = (TextView) convertView.findViewById(R.id.tv_day);
            holder.tvMoth = (TextView) convertView.findViewById(R.id.tv_month);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvDesctiption = (TextView) convertView.findViewById(R.id.tv_description);
            holder.tvHtmlTitle = (TextView) convertView.findViewById(R.id.tv_html_title);
            holder.tvHtmlDes = (TextView) convertView.findViewById(R.id.tv_html_des);
            holder.viewDivider = convertView.findViewById(R.id.time_line_child_divider);
            holder.audioList = (ExpandableListView) convertView.findViewById(R.id.lv_audio);
            holder.imvThumbHtml = (ImageView) convertView.findViewById(R.id.imv_thumb_html);
            holder.layoutHtml = (RelativeLayout) convertView.findViewById(R.id.layout_html);
            holder.horizontalList = (TwoWayView) convertView.findViewById(R.id.horizontal_list);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        holder.tvTitle.setText(item.getTitle());
        holder.tvDay.setText(item.getDay());
        holder.tvMoth.setText(Utils.getMonthForInt(Integer.valueOf(item.getMonth()).intValue()));
        // Hides the divider only under the last feed of a group; the else branch restores it on
        // recycled rows that were previously last.
        if (childPos == mGroupList.get(groupPos).getFeedList().size() - 1) {
            holder.viewDivider.setVisibility(View.GONE);
        } else {
            holder.viewDivider.setVisibility(View.VISIBLE);
        }
        setDescriptionView(holder.tvDesctiption, item, groupPos, childPos);

        setHtmlView(holder, item);
        setAudioListView(holder, item);
        setHorizontalListView(holder, item);

        // Runs on every bind, so loadMore is called again each time the last row of the last group
        // is shown.
        checkLoadMore(childPos, groupPos);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPos) {
        // A null list or an out-of-range group position reports zero children.
        return (mGroupList != null && mGroupList.size() > groupPos) ? mGroupList.get(groupPos).getFeedList().size() : 0;
    }

    /**
     * Descriptions longer than 120 characters are cut to the first 120, followed by "..." and the
     * read_more string. Tapping the last 8 characters swaps in the full text ending in " less",
     * and tapping its last 5 characters collapses it again. The expanded flag lives on the Feed,
     * so a recycled row redraws in the state the user left it. Shorter or empty descriptions are
     * set as plain text.
     */
    private void setDescriptionView(final TextView tv, final Feed item, final int groupPos, final int childPos) {
        final String des = item.getDescription();
        if (!TextUtils.isEmpty(des) && des.length() > 120) {
            final SpannableString readMoreSpan = new SpannableString(des.subSequence(0, 120) + "..."
                    + mActivity.getString(R.string.read_more));
            // Bold and 1.2x size cover exactly the final 8 characters of the truncated text.
            readMoreSpan.setSpan(new StyleSpan(Typeface.BOLD), readMoreSpan.length() - 8, readMoreSpan.length(), 0);
            readMoreSpan.setSpan(new RelativeSizeSpan(1.2f), readMoreSpan.length() - 8, readMoreSpan.length(), 0);

            final SpannableString lessSpan = new SpannableString(des + " less");
            lessSpan.setSpan(new StyleSpan(Typeface.BOLD), lessSpan.length() - 5, lessSpan.length(), 0);
            lessSpan.setSpan(new RelativeSizeSpan(1.2f), lessSpan.length() - 5, lessSpan.length(), 0);

            ClickableSpan clickReadMoreSpan = new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Stops the clickable span's default underline on the toggle text.
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    item.setExpandDes(true);
                    tv.setText(lessSpan);
                }
            };
            ClickableSpan clickLessSpan = new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    item.setExpandDes(false);
                    tv.setText(readMoreSpan);
                    // Collapsing shrinks the row, so the child is selected again, expanding its
                    // group if needed, to keep it in view.
                    mTimeLineView.getRefreshableView().setSelectedChild(groupPos, childPos, true);
                }
            };

            readMoreSpan.setSpan(clickReadMoreSpan, readMoreSpan.length() - 8, readMoreSpan.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            lessSpan.setSpan(clickLessSpan, lessSpan.length() - 5, lessSpan.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (!item.isExpandDes()) {
                tv.setText(readMoreSpan);
            } else {
                tv.setText(lessSpan);
            }
            // Without LinkMovementMethod the ClickableSpans would not receive taps.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tv.setText(des);
        }
    }

    /**
     * Only the first Html entry is shown and opened; a null or empty list hides the whole preview.
     */
    private void setHtmlView(ChildViewHolder holder, final Feed item) {
        final ArrayList<Html> htmls = item.getHtmlsList();
        if (htmls == null || htmls.size() == 0) {
            holder.layoutHtml.setVisibility(View.GONE);
        } else {
            holder.layoutHtml.setVisibility(View.VISIBLE);
            holder.layoutHtml.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(htmls.get(0).getLink())) {
                        // Posts a message with what set to 1 on the shared BaseFragment handler,
                        // then starts an ACTION_VIEW intent for the link. An empty link does
                        // neither.
                        Message msgObj = BaseFragment.handler.obtainMessage();
                        msgObj.what = 1;
                        BaseFragment.handler.sendMessage(msgObj);
                        
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(htmls.get(0).getLink()));
                        mActivity.startActivity(i);
                    }
                }
            });
            holder.tvHtmlTitle.setText(htmls.get(0).getTitle());
            holder.tvHtmlDes.setText(htmls.get(0).getSummary());

            mImageLoader.displayImage(htmls.get(0).getThumbnail(), holder.imvThumbHtml, mOptions);
        }
    }

    private void setAudioListView(ChildViewHolder holder, final Feed item) {
        ArrayList<Media> audioList = item.getAudioList();
        if (audioList == null || audioList.size() == 0) {
            holder.audioList.setVisibility(View.GONE);
        } else {
            holder.audioList.setVisibility(View.VISIBLE);
            // A new adapter is created on each bind, so the nested list always reflects the feed
            // currently shown in this recycled row.
            AudioListAdapter audioAdapter = new AudioListAdapter(mActivity, item.getAudioList());
            holder.audioList.setAdapter(audioAdapter);
        }
    }

    private void setHorizontalListView(ChildViewHolder holder, final Feed item) {
        ArrayList<Media> horizontalList = item.getHorizontalList();
        if (horizontalList == null || horizontalList.size() == 0) {
            holder.horizontalList.setVisibility(View.GONE);
        } else {
            holder.horizontalList.setVisibility(View.VISIBLE);
            // Like the audio list, this creates a new adapter on each bind, and
            // HorizontalListAdapter counts its videos at this point.
            HorizontalListAdapter mediaAdapter = new HorizontalListAdapter(mActivity, item.getHorizontalList());
            holder.horizontalList.setAdapter(mediaAdapter);
        }
    }

    private void checkLoadMore(int childPos, int groupPos) {
        // True only for the last child of the last group; for example, child 4 of a 5-feed group
        // when that group is the final one.
        if (childPos == mGroupList.get(groupPos).getFeedList().size() - 1
                && groupPos == mGroupList.size() - 1) {
            mParent.loadMore();
        }
    }

    @Override
    public Object getGroup(int groupPos) {
        return (mGroupList != null && mGroupList.size() > groupPos) ? mGroupList.get(groupPos) : null;
    }

    @Override
    public int getGroupCount() {
        return mGroupList == null ? 0 : mGroupList.size();
    }

    @Override
    public long getGroupId(int groupPos) {
        return groupPos;
    }

    @Override
    public View getGroupView(int groupPos, boolean isExpanded, View convertView, ViewGroup parent) {
        Group item = (Group) getGroup(groupPos);
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = mInflater.inflate(R.layout.time_line_group_view, null);
            holder.tvMonth = (TextView) convertView.findViewById(R.id.tv_time_line_month);
            holder.tvYear = (TextView) convertView.findViewById(R.id.tv_time_line_year);
            holder.bgMonth = convertView.findViewById(R.id.bg_month_view);
            holder.bgYear = convertView.findViewById(R.id.bg_year_view);
            holder.divider = convertView.findViewById(R.id.time_line_group_divider);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.tvMonth.setText(Utils.getMonthForInt(item.getMonth()));
        // The first group's month background follows its expanded state, and its year label is
        // left as previously bound. Later groups always use the closed background and show the
        // year only when isTopOfYear is true.
        if (groupPos == 0) {
            if (isExpanded) {
                holder.bgMonth.setBackgroundResource(R.drawable.time_line_bg_title_expand);
            } else {
                holder.bgMonth.setBackgroundResource(R.drawable.time_line_bg_title_close);
            }
        } else {
            if (item.isTopOfYear()) {
                holder.tvYear.setText(String.valueOf(item.getYear()));
                holder.bgYear.setBackgroundResource(R.drawable.time_line_bg_year);
            } else {
                holder.tvYear.setText("");
                // Clears the year background on recycled headers that previously showed a year.
                holder.bgYear.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            }
            holder.bgMonth.setBackgroundResource(R.drawable.time_line_bg_title_close);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPos, int childPos) {
        // Children are not selectable, so taps are handled by the views inside each row.
        return false;
    }

    /**
     * Only replaces the list reference and notifies no observer, so the view refreshes only once
     * notifyDataSetChanged is called.
     */
    public void setData(ArrayList<Group> data) {
        this.mGroupList = data;
    }

    public ArrayList<Group> getData() {
        return mGroupList;
    }

    /**
     * Holds every view a timeline row needs, cached in the row's tag so findViewById runs once per
     * inflated row.
     */
    static class ChildViewHolder {
        TextView tvDay, tvMoth, tvTitle, tvHtmlTitle, tvHtmlDes, tvDesctiption;
        View viewDivider;
        ExpandableListView audioList;
        ImageView imvThumbHtml;
        RelativeLayout layoutHtml;
        TwoWayView horizontalList;

    }

    static class GroupViewHolder {
        TextView tvMonth, tvYear;
        View bgMonth, bgYear, divider;
    }

}
