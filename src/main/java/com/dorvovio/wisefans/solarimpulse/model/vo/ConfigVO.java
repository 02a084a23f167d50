package com.dorvovio.wisefans.solarimpulse.model.vo;

/**
 * Settings are process-wide statics, so a change made through any setter is seen by every caller
 * until the process restarts.
 */
public class ConfigVO
{
	
	// Value for tabhost
	public static final int PLAYER_TAB_INDEX = 0;
	public static final int MEDIA_TAB_INDEX = 1;
	public static final int SOSIE_TAB_INDEX = 2;
	public static final int SETTING_TAB_INDEX = 3;
	
	
	/**
	 * Set the default number of posts to show in news feed activity
	 */
	private static int numberOfPostsShow = 10;
	
	/**
	 * Set whether the post date/time is shown by default
	 */
	private static boolean showPostDateTime = true;
	
	/**
	 * Set the default number of posts to download
	 */
	private static int maxPostDownload = 20;
	
	/**
	 * Set the default number of comments to download in one request
	 */
	private static int maxCommentDownload = 25;
	
	/**
	 * Set the default number of comments to get from database to show in screen
	 */
	private static int maxCachedComment = 150;
	
	/**
	 * Set the default size of text post in post list
	 */
	private static int postTextFontSize = 12;
	
	/**
	 * Set the default polling time for background service (in milisecond)
	 */
	private static int PollingTimeBackgroundService = 600*1000;
	
	/**
	 * Set this flag to true to fetch post in background process
	 */
	private static boolean fetchPostBackground = false;
	
	
	/**
	 * Cache paths are relative; the caller chooses the storage root they are resolved against.
	 */
	public static final String PLAYER_CACHE_DIR = "WISeFans/NATI/Players";
	public static final String PROFILE_CACHE_DIR = "WISeFans/NATI/Profile";
	public static final String NEWS_CACHE_DIR = "WISeFans/NATI/News";
	public static final String COMMENT_CACHE_DIR = "WISeFans/NATI/Comments";
	public static final String SEARCH_CACHE_DIR = "WISeFans/NATI/Search";
	public static final String SEARCH_FULL_CACHE_DIR = "WISeFans/NATI/SearchFullView";
	public static final String MATCH_CACHE_DIR = "WISeFans/NATI/Match";
	public static final String HOME_CACHE_DIR = "WISeFans/NATI/Home";
	public static final String FR_CACHE_DIR = "WISeFans/NATI/FR";
	/**
	 * Built from FR_CACHE_DIR, so renaming that folder moves this one as well.
	 */
	public static final String FR_USER_FACES_CACHE_DIR = FR_CACHE_DIR+"/UserFaces";
	public static final String FB_FRIEND_CACHE_DIR = "WISeFans/NATI/FBFriends";
	public static final String FB_PHOTO_CACHE_DIR = "WISeFans/NATI/FBPhotos";
	public static final String FANSCHEERING_CACHE_DIR = "WISeFans/NATI/FansCheering";
	
	/**
	 * No range check; zero or a negative count is stored as given.
	 */
	public static void setNumberOfPostsShow(int number)
	{
		numberOfPostsShow = number;
	}
	
	public static int getNumberOfPostsShow()
	{
		return numberOfPostsShow;
	}
	
	public static int getMaxPostDownload() {
		return maxPostDownload;
	}

	public static void setMaxPostDownload(int maxPostDownload) {
		ConfigVO.maxPostDownload = maxPostDownload;
	}

	
	public static int getMaxCommentDownload() {
		return maxCommentDownload;
	}

	public static void setMaxCommentDownload(int maxVal) {
		maxCommentDownload = maxVal;
	}

	
	public static boolean isShowPostDateTime() {
		return showPostDateTime;
	}

	public static void setShowPostDateTime(boolean showPostDateTime) {
		ConfigVO.showPostDateTime = showPostDateTime;
	}

	public static int getPostTextFontSize() {
		return postTextFontSize;
	}

	public static void setPostTextFontSize(int postTextFontSize) {
		ConfigVO.postTextFontSize = postTextFontSize;
	}

	public static int getMaxCachedComment() {
		return maxCachedComment;
	}

	public static void setMaxCachedComment(int maxCachedComment) {
		ConfigVO.maxCachedComment = maxCachedComment;
	}

	public static int getPollingTimeBackgroundService() {
		return PollingTimeBackgroundService;
	}

	/**
	 * Takes milliseconds, like the 600*1000 default, which is ten minutes.
	 */
	public static void setPollingTimeBackgroundService(int pollingTime) {
		PollingTimeBackgroundService = pollingTime;
	}

	/**
	 * Set and get fetch post in background flag
	 * @return true if posts are fetched in background
	 */
	public static boolean isFetchPostBackground() {
		return fetchPostBackground;
	}

	public static void setFetchPostBackground(boolean fetchPostBackground) {
		ConfigVO.fetchPostBackground = fetchPostBackground;
	}
}
