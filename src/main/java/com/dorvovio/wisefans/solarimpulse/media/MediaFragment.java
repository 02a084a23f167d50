package com.dorvovio.wisefans.solarimpulse.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.media.view.AlbumView;
import com.dorvovio.wisefans.solarimpulse.media.view.GridPhotoViewer;
import com.dorvovio.wisefans.solarimpulse.media.view.MediaListView;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * The photo screen. Its "albums" tab lists the albums (AlbumView); a tap on one shows that
 * album's photos (MediaListView), and back returns to the albums. Its "all photos" tab shows every
 * photo grouped by month (GridPhotoViewer). A tap on a photo opens ImageViewerActivity. A media
 * push opens the pushed album and photo.
 */
public class MediaFragment extends BaseFragment {
	private static final String EVENT_NAME = "Photo";

	/**
	 * Which view the container shows; refresh and onBackPressed act on it.
	 */
	private static final int MODE_ALBUMS = 0;
	private static final int MODE_ALBUM_ITEMS = 1;
	private static final int MODE_ALL_PHOTOS = 2;

	private int mMode = MODE_ALBUMS;
	private FrameLayout mContainer;
	private TextView mTabAlbums;
	private TextView mTabAllPhotos;
	private AlbumView mAlbumView;
	private MediaListView mAlbumItemsView;
	private GridPhotoViewer mGridPhotoViewer;

	/**
	 * Push waiting for the view to be built; an empty album id means none.
	 */
	private String mPushedAlbumID = "";
	/**
	 * DEFAULT_ITEM_ID means no photo to open.
	 */
	private String mPushedMediaID = MediaListView.DEFAULT_ITEM_ID;

	/**
	 * Its tag is set to "push" before a pushed album loads, and to null when the plain album list
	 * is built.
	 */
	private final AlbumView.AlbumInterFace mAlbumInterFace = new AlbumView.AlbumInterFace() {
		@Override
		public void viewMedia(String id, String albumName) {
			showAlbumItems(id, MediaListView.DEFAULT_ITEM_ID, albumName);
		}

		@Override
		public void viewMediaItem(String albumID, String mediaID, String name) {
			// A null media id becomes DEFAULT_ITEM_ID, so the album opens on no particular photo.
			showAlbumItems(albumID, mediaID == null ? MediaListView.DEFAULT_ITEM_ID : mediaID, name);
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		((HomeActivity) getActivity()).updateHeaderBar(HomeActivity.TYPE_PHOTO, getString(R.string.menu_photo), 1);
		// The button belongs to the activity, not this view; its listener is replaced on each
		// start.
		View btnRefresh = getActivity().findViewById(R.id.btn_lively_refresh);
		btnRefresh.setVisibility(View.VISIBLE);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("type", EVENT_NAME);
		logEventFlurryAgent("Screen opened", articleParams);

		View rootView = inflater.inflate(R.layout.media_photo_fragment, container, false);
		mContainer = (FrameLayout) rootView.findViewById(R.id.media_photo_container);
		mTabAlbums = (TextView) rootView.findViewById(R.id.media_tab_albums);
		mTabAllPhotos = (TextView) rootView.findViewById(R.id.media_tab_all_photos);
		mTabAlbums.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlbums();
			}
		});
		mTabAllPhotos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAllPhotos();
			}
		});

		// The views are built again with the new container; the grid loads again when shown.
		mGridPhotoViewer = null;
		// mMode is reset by showAlbums below.
		mAlbumItemsView = null;
		// A push kept while there was no view is used once, then cleared, so a later rebuild shows
		// the plain album list.
		if (mPushedAlbumID.length() > 0) {
			mAlbumInterFace.setTag("push");
			mAlbumView = new AlbumView(getActivity(), mAlbumInterFace, mPushedAlbumID, mPushedMediaID, null);
			mPushedAlbumID = "";
			mPushedMediaID = MediaListView.DEFAULT_ITEM_ID;
		} else {
			mAlbumInterFace.setTag(null);
			mAlbumView = new AlbumView(getActivity(), mAlbumInterFace, null);
		}
		showAlbums();
		return rootView;
	}

	private void selectTab(boolean albums) {
		mTabAlbums.setSelected(albums);
		mTabAllPhotos.setSelected(!albums);
		mTabAlbums.setTextColor(getResources().getColor(albums ? R.color.white : R.color.black));
		mTabAllPhotos.setTextColor(getResources().getColor(albums ? R.color.black : R.color.white));
		mTabAlbums.setBackgroundColor(getResources().getColor(albums ? R.color.active_slide_menu : R.color.transparent));
		mTabAllPhotos.setBackgroundColor(getResources().getColor(albums ? R.color.transparent : R.color.active_slide_menu));
	}

	private void setChildTitle(String title) {
		HomeActivity activity = (HomeActivity) getActivity();
		if (title == null || title.length() == 0) {
			activity.getChildTitleView().setText("");
			activity.getChildTitleView().setVisibility(View.GONE);
		} else {
			activity.getChildTitleView().setText(title);
			activity.getChildTitleView().setVisibility(View.VISIBLE);
		}
	}

	private void showAlbums() {
		mMode = MODE_ALBUMS;
		selectTab(true);
		setChildTitle(null);
		// The container holds one view at a time. Removing first also detaches mAlbumView when it
		// is already there, since adding a view that has a parent throws.
		mContainer.removeAllViews();
		mContainer.addView(mAlbumView);
		mAlbumView.checkIsDirtyView();
	}

	private void showAlbumItems(String albumID, String mediaID, String albumName) {
		// Returns when the view is destroyed or the fragment is detached.
		if (mContainer == null || getActivity() == null)
			return;
		mMode = MODE_ALBUM_ITEMS;
		selectTab(true);
		setChildTitle(albumName);
		// A new list for each album; the previous one goes with the removed views.
		mAlbumItemsView = new MediaListView(getActivity(), albumID, mediaID, null);
		mContainer.removeAllViews();
		mContainer.addView(mAlbumItemsView);
	}

	private void showAllPhotos() {
		mMode = MODE_ALL_PHOTOS;
		selectTab(false);
		setChildTitle(null);
		// The grid is kept between tab switches, so showing it again does not load again.
		if (mGridPhotoViewer == null) {
			mGridPhotoViewer = new GridPhotoViewer(mContainer);
		}
		mGridPhotoViewer.attach();
	}

	/**
	 * Loads the view shown again from the server.
	 */
	private void refresh() {
		if (mContainer == null)
			return;
		// Each mode refreshes only its own view; albums is the fallback when the other view is
		// missing.
		if (mMode == MODE_ALBUM_ITEMS && mAlbumItemsView != null) {
			mAlbumItemsView.update();
		} else if (mMode == MODE_ALL_PHOTOS && mGridPhotoViewer != null) {
			// A new viewer, since a loaded one merges each load into the photos it holds.
			mGridPhotoViewer = new GridPhotoViewer(mContainer);
			mGridPhotoViewer.attach();
		} else {
			mAlbumView.update();
		}
	}

	/**
	 * Back from an album's photos returns to the albums; anywhere else it goes home.
	 */
	public void onBackPressed() {
		// Without a view there is nothing to go back to, so back goes home.
		if (mMode == MODE_ALBUM_ITEMS && mContainer != null) {
			showAlbums();
		} else {
			((HomeActivity) getActivity()).onItemMenuClickListener(HomeActivity.TYPE_HOME, false);
		}
	}

	/**
	 * Opens the pushed album and photo on the screen already shown.
	 */
	public void openPushNotification(HashMap<String, String> pushInfo) {
		String albumID = pushInfo.get("push_album_id");
		String mediaID = pushInfo.get("push_media_id");
		if (mediaID == null || mediaID.length() == 0)
			mediaID = MediaListView.DEFAULT_ITEM_ID;
		// A push without an album does nothing, even if it names a photo.
		if (albumID == null || albumID.length() == 0)
			return;
		// No view yet: the push waits for onCreateView.
		if (mContainer == null || mAlbumView == null) {
			mPushedAlbumID = albumID;
			mPushedMediaID = mediaID;
			return;
		}
		// Albums first, so the album view is in the container before it loads the pushed album.
		showAlbums();
		mAlbumInterFace.setTag("push");
		// The album view opens the pushed album when its load finishes.
		mAlbumView.setPushParams(albumID, mediaID);
		mAlbumView.loadCategories();
	}

	/**
	 * Keeps the pushed album and photo for the view about to be built.
	 */
	public void prepareOpenPushNotification(HashMap<String, String> pushInfo) {
		String albumID = pushInfo.get("push_album_id");
		String mediaID = pushInfo.get("push_media_id");
		// An empty album id is stored as it is; onCreateView treats it as no push.
		mPushedAlbumID = albumID == null ? "" : albumID;
		mPushedMediaID = (mediaID == null || mediaID.length() == 0) ? MediaListView.DEFAULT_ITEM_ID : mediaID;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mAlbumView != null)
			mAlbumView.closeProgressDialog();
		setChildTitle(null);
		// Views are dropped so later calls do not touch the old container; a pending push is kept.
		mContainer = null;
		mAlbumView = null;
		mAlbumItemsView = null;
		mGridPhotoViewer = null;
	}
}
