package com.dorvovio.wisefans.solarimpulse.players.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;
import com.dorvovio.wisefans.solarimpulse.players.PlayersFragment;
import com.dorvovio.wisefans.solarimpulse.sponsor.PlayerAds;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;

import java.util.ArrayList;
import java.util.List;

public class PlayerExpandListAdapter extends BaseExpandableListAdapter {
	
	private List<PlayerGroup> mPlayerGroups = new ArrayList<PlayerGroup>();
	
	private LayoutInflater inflater = null;
	private PlayersFragment mFragment;
	private Activity activity;
	private AssetManager assetManager = null;
	
	private DisplayImageOptions mOptions;
	private DisplayImageOptions mOptionsResetView;
	private DisplayImageOptions mOptionsNoResetView;
	
	private ImageLoader mImageLoader;
	private PlayerGroup mSingleGroup;
	private boolean mShowSingleGroup = false;
	
	public PlayerExpandListAdapter(PlayersFragment pc, PlayerGroup singleGroup, List<PlayerGroup> playerGroups, boolean singleMode) {
		
		mFragment = pc;
		activity = mFragment.getActivity();
		assetManager = activity.getAssets();
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mOptionsResetView = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisc(true)
			.showImageOnLoading(R.drawable.social_default)
			.resetViewBeforeLoading(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		mOptionsNoResetView = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		mImageLoader = ImageLoader.getInstance();
		
		mSingleGroup = singleGroup;
		mPlayerGroups = playerGroups;
		mShowSingleGroup = singleMode;
	}
	
	public void setShowSingleGroup(boolean showSingleGroup) {
		
		mShowSingleGroup = showSingleGroup;
		// The list is refreshed because switching modes changes both the group count and the
		// source of every child.
		notifyDataSetChanged();
	}
	
	private boolean showAvatarCache(PlayerVO player, ImageView imv) {
		return true;
	}

	/**
	 * The title is shown as the group header only when mShowSingleGroup is false.
	 */
	public static class PlayerGroup {
		public String title = "";
		public List<PlayerVO> players = new ArrayList<PlayerVO>();
	}
	private class ViewHolder {
		TextView name;
		TextView updated_time;
		ImageView thumb_image;
		TextView latest_post;
		TextView post_count;
		TextView comment_count;
		TextView positionView;
		ImageView iconSocial;
		View layoutPlayerItem;
		PlayerAds layoutAds;
		View rl_comment;
	}
	
	private void showViewType(ViewHolder holder) {
		holder.layoutAds.setVisibility(View.GONE);
		holder.layoutPlayerItem.setVisibility(View.VISIBLE);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// In single-group mode groupPosition is ignored, because getGroupCount reports exactly one
		// group there and every child comes from mSingleGroup.
		return mShowSingleGroup ? mSingleGroup.players.get(childPosition) : mPlayerGroups.get(groupPosition).players.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child id is 0 while hasStableIds returns true, so ids cannot tell children apart.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		PlayerVO player = mShowSingleGroup? mSingleGroup.players.get(childPosition) : mPlayerGroups.get(groupPosition).players.get(childPosition);
		
		ViewHolder holder;	
		// A null entry in a group still occupies a child slot, so it gets a view that is hidden
		// rather than skipped. Such a view carries no ViewHolder tag.
		if (null == player) {
			if (convertView == null) {
				if (Utils.isTablet(activity)) {
					convertView = inflater.inflate(R.layout.player_list_item_600, null);
				} else {
					convertView = inflater.inflate(R.layout.player_list_item, null);
				}
				
			}
			convertView.setVisibility(View.GONE);
			return convertView;
		}
		
		if (convertView == null || convertView.getTag() == null) {
			if (Utils.isTablet(activity)) {
				convertView = inflater.inflate(R.layout.player_list_item_600, null);
			} else {
				convertView = inflater.inflate(R.layout.player_list_item, null);
			}
			
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.player_name);
			holder.updated_time = (TextView) convertView.findViewById(R.id.player_updated_time);
			holder.thumb_image = (ImageView) convertView.findViewById(R.id.player_image);
			holder.latest_post = (TextView) convertView.findViewById(R.id.player_latest_post);
			holder.post_count = (TextView) convertView.findViewById(R.id.player_post_count);
			holder.comment_count = (TextView) convertView.findViewById(R.id.number_comment);
			holder.positionView = (TextView) convertView.findViewById(R.id.playerPositionView);
			holder.iconSocial = (ImageView) convertView.findViewById(R.id.ic_social);
			holder.layoutPlayerItem = (RelativeLayout) convertView.findViewById(R.id.player_list_item);
			holder.layoutAds = (PlayerAds) convertView.findViewById(R.id.layout_ads);
			holder.rl_comment = (RelativeLayout) convertView.findViewById(R.id.rl_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled rows may come from any earlier child, so the ad layout is hidden and the player
		// layout shown again on every bind.
		convertView.setVisibility(View.VISIBLE);
		showViewType(holder);
		try {

			
			// Images under "player_images/" are not passed to the image loader, so the thumbnail
			// keeps whatever showAvatarCache leaves in it.
			if (null != player.image && player.image.startsWith("player_images/")) {
				showAvatarCache(player, holder.thumb_image);
			} else {
				// showAvatarCache always returns true, so mOptions is always set to
				// mOptionsNoResetView. The displayImage call below does not read mOptions and
				// always passes mOptionsResetView.
				boolean isCache = showAvatarCache(player, holder.thumb_image);
				if (isCache) {
					mOptions = mOptionsNoResetView;
				} else {
					mOptions = mOptionsResetView;
				}
				mImageLoader.displayImage(player.image, holder.thumb_image, mOptionsResetView);
			}

		} catch (OutOfMemoryError oom) {
			WFLog.getInstance().logE("PlayerListAdapter", "OutOfMemoryError " + oom.toString());
		}

		holder.latest_post.setText(player.latest_post);
		holder.updated_time.setText(Utils.getDateTime(activity, player.latest_post_time, false));
		
		// The popular name is used only when it has a character other than whitespace. For
		// example, "  " falls back to player.name.
		if(null != player.popular_name && player.popular_name.trim().length()>0) {
			holder.name.setText(player.popular_name);
		} else {
			holder.name.setText(player.name);
		}

		// Each count is hidden at zero or below and set only when positive, so a recycled row
		// shows no stale count.
		if (player.uread_count > 0) {
			holder.post_count.setVisibility(View.VISIBLE);
			holder.post_count.setText("" + player.uread_count);
		} else {
			holder.post_count.setVisibility(View.GONE);
		}
		if (player.number_comment_lastest > 0) {
			holder.comment_count.setText(Integer.toString(player.number_comment_lastest));
			holder.rl_comment.setVisibility(View.VISIBLE);
		} else {
			holder.rl_comment.setVisibility(View.GONE);
		}

		// post type 0 is Facebook, 1 is Twitter
		if (player.latest_post_type == 0) {
			holder.iconSocial.setBackgroundResource(R.drawable.ic_fb);
		} else if (player.latest_post_type == 1) {
			holder.iconSocial.setBackgroundResource(R.drawable.ic_tw);
		} else {
			// Any other post type clears the background, so a recycled row never keeps another
			// player's network icon.
			holder.iconSocial.setBackgroundResource(0);
		}
		holder.positionView.setText(player.position);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mShowSingleGroup ? mSingleGroup.players.size() : mPlayerGroups.get(groupPosition).players.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mShowSingleGroup ? mSingleGroup : mPlayerGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// In single-group mode the count is always 1, even if mSingleGroup has no players.
		// getChildrenCount then returns 0 for that group.
		return mShowSingleGroup ? 1 : mPlayerGroups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		if (!mShowSingleGroup) {
			HeaderViewHolder holder;
			if (convertView == null || convertView.getTag() == null) {
				// The inflate passes parent with attachToRoot false, so the header gets the
				// parent's layout params without being added to it. Child rows inflate with a null
				// parent and do not get these params.
				convertView = inflater.inflate(R.layout.header_expandable_view_group_player, parent, false);
				holder = new HeaderViewHolder();
				holder.headerView = (TextView) convertView.findViewById(R.id.headerView);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}
			holder.headerView.setText(mPlayerGroups.get(groupPosition).title);
		} else {
			// single group mode hides the header with a zero-height view
			TextView txtView = new TextView(activity);
			txtView.setHeight(0);
			convertView = txtView;
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	private class HeaderViewHolder {
		TextView headerView;
	}
}
