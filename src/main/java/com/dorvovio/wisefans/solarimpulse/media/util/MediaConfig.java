/*
 * Stores the media screens' album sort, item sort, view and filter choices as ints in a private
 * SharedPreferences file named media_preference, reached through one shared instance. getInstance
 * builds that instance on its first call; later calls return it unchanged. Each getter falls back
 * to a default constant when its key was never saved, and each setter commits its value at once.
 */
package com.dorvovio.wisefans.solarimpulse.media.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MediaConfig {
	
	private final String MEDIA_PREFERENCE = "media_preference";
	private final String KEY_ALBUM_SORT_TYPE = "album_sort_type";
	private final String KEY_ITEM_SORT_TYPE = "item_sort_type";
	private final String KEY_VIEW_TYPE = "view_type";
	private final String KEY_FILTER_TYPE = "filter_type";
	
	private SharedPreferences mediaPreference;
	/**
	 * Created once in the constructor and reused by every setter.
	 */
	private SharedPreferences.Editor configEditor;

	public static final int VIEW_TYPE_GRID = 0;
	public static final int VIEW_TYPE_LIST = 1;
	
	public static final int SORT_BY_DATE_DESC = 0;
	public static final int SORT_BY_DATE_ASC = 1;
	public static final int SORT_BY_NAME = 2;
	public static final int SORT_BY_VIEWS = 3;
	public static final int SORT_BY_LIKES = 4;
	
	public static final int FILTER_BY_ALL = 0;
	public static final int FILTER_BY_PHOTO = 1;
	public static final int FILTER_BY_VIDEO = 2;
	

	private static MediaConfig mInstance = null;

	public static final int MAX_PER_UPDATE = 50;
	
	private MediaConfig(Context context) {
		mediaPreference = context.getSharedPreferences(
				MEDIA_PREFERENCE, Context.MODE_PRIVATE);
		configEditor = mediaPreference.edit();
	}
	
	public static MediaConfig getInstance(Context context) {
		// Only the first call's context opens the preferences; any context passed later is not
		// used.
		if(mInstance == null) {
			mInstance = new MediaConfig(context);
		}
		
		return mInstance;
	}
	
	/**
	 * An unsaved key yields SORT_BY_DATE_DESC (0); the other getters likewise default to 0
	 * constants.
	 */
	public int getAlbumSortType() {
		return mediaPreference.getInt(KEY_ALBUM_SORT_TYPE, SORT_BY_DATE_DESC);
	}
	
	public int getItemSortType() {
		return mediaPreference.getInt(KEY_ITEM_SORT_TYPE, SORT_BY_DATE_DESC);
	}
	
	public int getViewType() {
		return mediaPreference.getInt(KEY_VIEW_TYPE, VIEW_TYPE_GRID);
	}
	
	public int getFilterType() {
		return mediaPreference.getInt(KEY_FILTER_TYPE, FILTER_BY_ALL);
	}
	
	/**
	 * The int is stored as given, without checking it against the SORT_BY_ values.
	 */
	public void setAlbumSortType(int sort) {
		configEditor.putInt(KEY_ALBUM_SORT_TYPE, sort);
		configEditor.commit();
	}
	
	public void setItemSortType(int sort) {
		configEditor.putInt(KEY_ITEM_SORT_TYPE, sort);
		configEditor.commit();
	}
	
	public void setViewType(int view) {
		configEditor.putInt(KEY_VIEW_TYPE, view);
		configEditor.commit();
	}
	
	public void setFilterType(int filter){
		configEditor.putInt(KEY_FILTER_TYPE, filter);
		configEditor.commit();
	}
}
