/*
 * Static helpers shared across the app: splitting laid-out TextView text into lines, setting a
 * typeface through a view tree, copying streams, pulling ids out of social network strings,
 * checking connectivity, parsing and formatting dates, converting dp and px, toggling a loading
 * bar, and choosing the UI language. Time values are mixed: most parsers and formatters use epoch
 * milliseconds, while getCurrentDateTime, convertToDate and isRefresh use seconds. The language
 * helpers share the integer stored under "locate" in WKSessionStores, where -1 means unset and
 * falls back to the device locale. changeLang sets mustUpdateHomeLanguage, which this class never
 * resets.
 */
package com.dorvovio.wisefans.solarimpulse.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.Layout;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.media.util.ImageUntils;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.task.UpdatePushNotification;
import com.dorvovio.wisefans.solarimpulse.players.PlayersFragment;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

public class Utils {
	public static final String DATE_FORMAT_TIME = "HH:mm:ss";
	public static final String DATE_FORMAT = "dd.MM.yyyy HH:mm:ss";
	/**
	 * Set to true by changeLang; nothing in this class clears it.
	 */
	public static boolean mustUpdateHomeLanguage = false;
	/**
	 * The layout's line end offsets cut the text into one substring per displayed line, with each
	 * piece starting where the previous one ended. For "Hello world" wrapped as "Hello " and
	 * "world", the line ends are 6 and 11, giving ["Hello ", "world"]. A view that has not been
	 * laid out reports 0 lines, so the list stays empty.
	 */
	public static List<String> getLines(TextView textView){
		List<String> result = new ArrayList<String>();
		Layout layout = textView.getLayout();
		if (textView.getText() != null) {
			String text = textView.getText().toString();
			int start = 0;
			int end; 
			for (int i = 0; i < textView.getLineCount(); i++) {
				end = layout.getLineEnd(i);
				result.add(text.substring(start, end));
				start = end; 
			}
			return result;
		}
		
		return result;
	}
	
	/**
	 * Set Typeface cho 1 view Group(layout root cua Activity/Fragment).
	 *
	 * @param mContainer 
	 * 		layout root cua Activity/Fragment. Pass vao theo dang ViewGroup
	 * @param mFont 
	 * 		Typeface font muon dung
	 * @return void
	 */
	public static final void setAppFont(ViewGroup mContainer, Typeface mFont) 
	{
	    if (mContainer == null || mFont == null) return;

	    final int mCount = mContainer.getChildCount();

	    for (int i = 0; i < mCount; ++i)
	    {
	        final View mChild = mContainer.getChildAt(i);
	        // Any TextView subclass, such as Button or EditText, gets the font, and nested groups
	        // are walked recursively, so the whole tree under the root is covered.
	        if (mChild instanceof TextView)
	           ((TextView)mChild).setTypeface(mFont);
	        else if (mChild instanceof ViewGroup)
	                    setAppFont((ViewGroup)mChild, mFont);
	    }
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1. Any exception ends the copy silently and
	 * leaves partial output. Neither stream is closed here, so the caller owns both.
	 */
	public static void CopyStream(InputStream is, OutputStream os)
	{
	    final int buffer_size=1024;
	    try
	    {
	        byte[] bytes=new byte[buffer_size];
	        for(;;)
	        {
	          int count=is.read(bytes, 0, buffer_size);
	          if(count==-1)
	              break;
	          os.write(bytes, 0, count);
	        }
	    }
	    catch(Exception ex){}
	}
	
	public static String getFacebookTwitterId(String url){
		String status= "";
		if(url!="") {
			// the id is the last path segment of the profile url
			String [] tmp = url.split("/");
			status = tmp[tmp.length - 1];
		}
		return status;
	}
	
	/**
	 * Only an id that splits into exactly two parts yields a result: "123_456" gives "123", while
	 * "123" or "1_2_3" give "".
	 */
	public static String getFbUserIdFromPostId(String facebookPostId){
		String facebookUserId = "";
		if(facebookPostId !="") {
			String spliter = "_";
			String [] tmp = facebookPostId.split(spliter);
			if(tmp.length == 2){
				facebookUserId = tmp[0]; 
			}
		}
		return facebookUserId;
	}
	
	/**
	 * getFBObjectId
	 * Returns the part after the last '_' of the given id, or null when there is none.
	 * @param url: facebook id
	 */
	public static String getFBObjectId(String url){
		// For "12_34_56" the last part "56" is returned.
		String id= url;
		if(url!="") {
			String spliter = "_";
			String [] tmp = url.split(spliter);
			if(tmp.length >= 2){
				id = tmp[tmp.length - 1]; 
			} else {
				id = null;
			}
		}
		return id;
	}
	
	/**
	 * True only when an active network exists and is both available and connected.
	 */
	public static boolean checkNetworkAvailable(Context context){
		//Check the Internet connection
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isAvailable() || !ni.isConnected() ) {
			return false;
		}
		return true;
	}
	
	public static int getAvailableNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Both lookups can return null on devices that lack that network type, and that type
		// then counts as not connected.
		NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		 
		// 0 = wifi, 1 = mobile, -1 = none
		if(wifiNetworkInfo != null && wifiNetworkInfo.isAvailable() && wifiNetworkInfo.isConnected()){
			return 0; 
		} else if(mobileNetworkInfo != null && mobileNetworkInfo.isAvailable() && mobileNetworkInfo.isConnected()){
			return 1;
		} else{
			return -1;
		}
		
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getTwitterDate(String fecha) throws ParseException{
		
		// Uses the default locale, so day and month names must be in the device language for
		// parsing to succeed. The result is formatted in the device's default time zone.
		SimpleDateFormat sf = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy");
		sf.setLenient(true);
		Date dt = sf.parse(fecha);
		
		SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return output.format(dt);
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getFacebookDate(String fecha) throws ParseException{
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		sf.setLenient(true);
		Date dt = sf.parse(fecha);
		
		SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return output.format(dt);
	}
	

	@SuppressLint("SimpleDateFormat")
	public static long convertTwitterDateToLong(String fecha) throws ParseException{
		// Locale.ENGLISH lets English day and month names parse whatever the device language is.
		// The result is in epoch milliseconds.
		SimpleDateFormat sf = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy", Locale.ENGLISH);
		sf.setLenient(true);
		Date dt = sf.parse(fecha);
		
		return dt.getTime();
	}
	
	@SuppressLint("SimpleDateFormat")
	public static long convertFacebookDateToLong(String fecha) throws ParseException{
		// The Z pattern reads numeric offsets such as +0000, and the result is in epoch
		// milliseconds.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		sf.setLenient(true);
		Date dt = sf.parse(fecha);
		
		return dt.getTime();
	}
	
	public static long getCurrentDateTime(){
		// Current time in seconds
		Calendar calendar = Calendar.getInstance();
		// Integer division truncates, so 1999 ms counts as second 1.
		return calendar.getTimeInMillis()/1000;
	}
	
	public static final String DATE_TIME_FORMAT_DATE = "dd.MM.yyyy";
	public static final String DATE_TIME_FORMAT_EVENT = "dd MMM yyyy";
	public static final String DATE_TIME_FORMAT_TIME = "h:mm aa";
	public static final String DATE_TIME_FORMAT_DATE_FOR_MATCHES = "yyyy/MM/dd h:mmaa";
	
	/**
	 * The datetime is in milliseconds, and 0 means no value and returns "". A time today becomes
	 * the localized today label plus "h:mm aa". Any other time uses "yyyy/MM/dd h:mmaa".
	 */
	public static String getDateTimeForMatches(Context context,long datetime){
		if (datetime == 0) {
			return "";
		}
		if (DateUtils.isToday(datetime)) {
			return context.getString(R.string.today)+" "+DateFormat.format(Utils.DATE_TIME_FORMAT_TIME, datetime);
		}
		
		return DateFormat.format(Utils.DATE_TIME_FORMAT_DATE_FOR_MATCHES, datetime).toString();
	}
	
	/**
	 * The month is 1-based: 1 gives the default locale's first month name. Values outside 1..12
	 * return "invalid month".
	 */
	public static String getMonthForInt(int m) {
        String month = "invalid month";
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        if (m - 1 >= 0 && m - 1 <= 11 ) {
            month = months[m-1];
        }
        return month;
    }
	
	public static String getDateTimeEvent(Context ctx, String time) {
		
		String dateTime = "";
		// An empty time or a null context returns "" without parsing.
		if (!TextUtils.isEmpty(time) && ctx != null){
			Date date = convertTimeToDate(time);
			dateTime = DateFormat.format(Utils.DATE_TIME_FORMAT_EVENT, date).toString();
		}
		return dateTime;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static Date convertTimeToDate(String time){
		// Returns null after printing the stack trace when the text does not match the pattern.
		Date date = null;
		try{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:SSSS");
			date = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	
	
	public static String getDateTime(Activity activity,long datetime, boolean isCheckToday){
		if (datetime == 0) {
			return "";
		}
		// The today label is used only when the activity is non-null and isCheckToday is set;
		// otherwise the result is always "dd.MM.yyyy".
		if (activity != null && DateUtils.isToday(datetime) && isCheckToday) {
			return  activity.getString(R.string.today)+" "+DateFormat.format(Utils.DATE_TIME_FORMAT_TIME, datetime);
		}
		
		return DateFormat.format("dd.MM.yyyy", datetime).toString();
	}
	
	public static String getDateTime(Context context,long datetime, boolean isCheckToday){
		if (datetime == 0) {
			return "";
		}
		// Unlike the Activity overload, this one applies the today label whenever the time falls
		// today, and isCheckToday is not read.
		if (DateUtils.isToday(datetime)) {
			return context.getString(R.string.today)+" "+DateFormat.format(Utils.DATE_TIME_FORMAT_TIME, datetime);
		}
		
		return DateFormat.format("dd.MM.yyyy", datetime).toString();
	}
	
	@SuppressLint("SimpleDateFormat")
	public static long convertWFDateToLong(String fecha) throws ParseException {
		// Parsed in the default time zone; returns epoch milliseconds.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sf.setLenient(true);
		Date dt = sf.parse(fecha);
		
		return dt.getTime();
	}
	
	@SuppressLint("SimpleDateFormat")
    public static String convertLongToDate(long dateAndTime) {
        String date = "";
        Calendar calendar = null;
        try {
            // Create a calendar object that will convert the date and time value in milliseconds to date. 
            calendar  = Calendar.getInstance();
            calendar.setTimeInMillis(dateAndTime);
            
            String DATE_FORMAT = "dd.MM.yyyy HH:mm:ss";
            SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
            date = formatter.format(calendar.getTime());
        } catch (Exception e) {
            Log.e("DateUtils", "format date exception.", e);
        }
        
        return date;
    }
	
	public static float pxToDp(Context context, float px) {
		// At density 2.0, 48 px gives 24 dp.
		return px / context.getResources().getDisplayMetrics().density;
	}

	public static float dpToPx(Context context, float dp) {
		// At density 1.5, 10 dp gives 15 px.
		return (dp * context.getResources().getDisplayMetrics().density);
	}
	
	public static void showLoadingControl(Activity ctx) {
		// Any exception is swallowed, so a null activity or a missing view leaves the screen
		// unchanged.
		try {
			ProgressBar progressBar  = (ProgressBar)ctx.findViewById(R.id.pro_loading);
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	}

	public static void hideLoadingControl(Activity ctx, String classCurrent) {
		try {
			ProgressBar progressBar  = (ProgressBar)ctx.findViewById(R.id.pro_loading);
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			// The search toggle is shown only when classCurrent equals PlayersFragment's simple
			// name. If that view is absent, the exception is caught, and the progress bar has
			// already been hidden.
			if (PlayersFragment.class.getSimpleName().equals(classCurrent)) {
				ImageView iv_search_button  = (ImageView)ctx.findViewById(R.id.imv_switch_player);
				iv_search_button.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	}
	
	public static void updateHeaderLoading(Activity ctx, String classCurrent) {
		Utils.hideLoadingControl(ctx, classCurrent);
	}

	public static void savePreference(Context ctx, String key, long value) {
		// Each key gets its own preferences file named after the key, and the value is stored
		// under that same key. commit writes synchronously.
		SharedPreferences pref = ctx.getSharedPreferences(key, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public static long getPreference(Context ctx, String key) {
		SharedPreferences prefs = ctx.getSharedPreferences(key, Context.MODE_PRIVATE);
		// Reads the file that savePreference writes for this key, and returns 1 when nothing was
		// saved.
		return prefs.getLong(key, 1);
	}

	@SuppressLint("SimpleDateFormat")
	public static String convertToDate(long dateAndTime) {
        String date = "";
        Calendar calendar = null;
        try {
            // Create a calendar object that will convert the date and time value in seconds to date. 
            calendar  = Calendar.getInstance();
            
            // The argument is in seconds and is scaled to milliseconds. Only the time of day is
            // kept, so 3600 gives "01:00:00" in UTC and shifts with the default time zone.
            calendar.setTimeInMillis(dateAndTime * 1000);
            String DATE_FORMAT = "HH:mm:ss";
            SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
            date = formatter.format(calendar.getTime());
        } catch (Exception e) {
            Log.e("DateUtils", "format date exception.", e);
        }
        
        return date;
    }

	public static final String getUTF8(String str) {
		String text = str;

		try {
			// Encodes to UTF-8 and decodes with the platform default charset. On Android that
			// default is UTF-8, so the text comes back unchanged.
			byte[] usStr = text.getBytes("UTF8");
			text = new String(usStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return text;
	}

	public static final String getString(String str, int totalCharacters) {
		String newStr = "";
		if (str != null) {
			newStr = Utils.getUTF8(str);

			// The ellipsis is added after the cut, so the result can be totalCharacters + 3 long:
			// ("abcdef", 3) gives "abc...".
			if (newStr.length() > totalCharacters) {
				newStr = newStr.substring(0, totalCharacters);
				newStr += "...";
			}
		}
		return newStr;
	}
	
	public  static float convertDpToPixel(Activity act ,float dp){
	    try {
	    	DisplayMetrics metrics = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(metrics);        
	        // The 0.5 offset makes a later int cast round to nearest: at density 1.5, 10 dp gives
	        // 15.5. On any exception the dp value is returned unconverted.
	        return dp * (metrics.density) + 0.5f;
		} catch (Exception e) {
		}
	    return dp;
	    
	}
	
	@SuppressWarnings("deprecation")
	public static long getAvailableSpaceInBytes() {
		  StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		  // Both factors are widened to long before multiplying, so large storage sizes do not
		  // overflow int.
		  return (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
	}
	
	public static void initImageLoader(Context context) {
		
		// The isInited guard makes only the first call configure the global loader; later calls do
		// nothing.
		if (!ImageLoader.getInstance().isInited()) {
	        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	                .threadPriority(Thread.NORM_PRIORITY - 2)
	                .denyCacheImageMultipleSizesInMemory()
	                .discCacheFileNameGenerator(new FileNameGenerator() {
						
						@Override
						public String generate(String imageUri) {
							String fileName = null;
							try {
								// Disk cache file names come from the SHA-1 Base64 of the URI; if
								// hashing throws, the name is null.
								fileName = ImageUntils.genSHA1InBase64(imageUri);
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							return fileName;
						}
					})
	            .tasksProcessingOrder(QueueProcessingType.LIFO)
	            .build();
	        // Initialize ImageLoader with configuration. Do it once on Application start
	        ImageLoader.getInstance().init(config);
	        // Turns off the image library's internal logging once the loader is set up.
	        L.disableLogging();
		}
    }
	
	/**
	 * @return Returns <code>true</code> if the current Android version is
	 *         Froyo or newer, or <code>false</code> otherwise.
	 */
	public static boolean hasFroyo(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	/**
	 * @return Returns <code>true</code> if the current Android version is
	 *         Gingerbread or newer, or <code>false</code> otherwise.
	 */
	public static boolean hasGingerbread(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	/**
	 * @return Returns <code>true</code> if the current Android version is
	 *         Honeycomb or newer, or <code>false</code> otherwise.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static boolean hasHoneycomb(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * @return Returns <code>true</code> if the current Android version is
	 *         Honeycomb MR1 or newer, or <code>false</code> otherwise.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public static boolean hasHoneycombMR1(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	/**
	 * @return Returns <code>true</code> if the current Android version is
	 *         Jelly Bean or newer, or <code>false</code> otherwise.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static boolean hasJellyBean(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
	
	public static int getRandomInRange(final int range) {
		Random rand = new Random();
		// Returns a value in 0..range-1. Range must be positive, otherwise Random throws
		// IllegalArgumentException.
		return rand.nextInt(range);
	}
	
	public static int getNextInRange(final int current, final int range){
		// Wraps around: with range 5, current 3 gives 4 and current 4 gives 0.
		if(current < range - 1 ){
			return current + 1;
		}else{
			return 0;
		}
	}
	
	public static String addAppendixAdsLink(String imgLink){
		long timeMils = System.currentTimeMillis();
		// The millisecond time is appended with no separator, so repeated calls give different
		// strings.
		return imgLink + timeMils;
	}
	
	public static String getLanguageforRequest() {
		WKSessionStores storeSession = WKSessionStores.getIntance();
		int codeLang = storeSession.getInt("locate", -1);
		if (codeLang == -1 ) {
			codeLang = Utils.getLanguageDefault();
		}
		return "eng";
	}
		
	public static  int getLanguageDefault() {
		 // English device locales map to 0 and every other language maps to 1.
		 String strLocale = Locale.getDefault().getLanguage();
		 int codeLang;
		 if(strLocale.equalsIgnoreCase("en")) {
			 codeLang = 0;
		 } else {
			 codeLang = 1;
		 }
		 return codeLang;
	}
	
	public static  String getLanguage() {
		WKSessionStores storeSession = WKSessionStores.getIntance();
		int codeLang = storeSession.getInt("locate", -1);
		// An unset value of -1 falls back to the device locale. Code 0 maps to "en" and any other
		// code maps to "es".
		if (codeLang == -1 ) {
			codeLang = Utils.getLanguageDefault();
		}
		String language;
		switch (codeLang) {
		case 0:
			language = "en"; 
			break;
		default:
			language = "es";
			break;
		}
		return language;
	}
	
	public static int getLanguageInt() {
		WKSessionStores storeSession = WKSessionStores.getIntance();
		int codeLang = storeSession.getInt("locate", -1);
		if (codeLang == -1 ) {
			codeLang = Utils.getLanguageDefault();
		}
		
		int result;
		// Collapses any stored code other than 0 to 1, matching the mapping in getLanguage.
		switch (codeLang) {
		case 0:
			result = 0; 
			break;
		default:
			result = 1;
			break;
		}
		return result;
	}
	
	public static String getLanguage(int num) {
		String language;
		// Unknown numbers fall back to "es", the same as 1.
		switch (num) {
		case 0:
			language = "en"; 
			break;
		case 1:
			language = "es";
			break;
		default:
			language = "es";
			break;
		}
		return language;
	}
	
	public static String getDisplayLanguage(int num) {
		String language;
		// Unknown numbers fall back to "Spanish", matching getLanguage(int).
		switch (num) {
		case 0:
			language = "English"; 
			break;
		case 1:
			language = "Spanish";
			break;
		default:
			language = "Spanish";
			break;
		}
		return language;
	}
	
	/**
	 * Compares the current language code with the one saved under inStoreName, ignoring case. When
	 * none is saved or the two differ, it saves the new code and returns true, so a second call
	 * with the same language returns false.
	 */
	public static boolean changLang(String inStoreName){
		
		WKSessionStores storeSession = WKSessionStores.getIntance();
		String preLang = storeSession.getString(inStoreName, null);
		String lang = Utils.getLanguage();
		
		boolean isChange = false;
		
		if( preLang == null ) {
			isChange = true;
		} else {
			if( ! lang.equalsIgnoreCase(preLang) ) {
				isChange = true;
			}
		}
		
		if( isChange ) {
			storeSession.saveString(inStoreName, lang);
		}
		
		return isChange;
	}

	public static void loadLocale(Context context, boolean isPush) {
	}

	/***
	 * Applies the given language to the app resources and clears the cached tables.
	 * @param lang
	 * @param context
	 * @param updateSetting
	 */
	public static void changeLang(String lang , Context context, final boolean updateSetting) {
		// An empty language returns before any setting, flag or locale is touched.
		if (lang.equalsIgnoreCase(""))
			return;
		
		if (updateSetting) {
			Utils.updateSetings();
		}
		mustUpdateHomeLanguage = true;
		final Locale myLocale = new Locale(lang);
		// Locale.setDefault changes the default for the whole process. The new Configuration
		// carries only the locale when the resources are updated.
		Locale.setDefault(myLocale);
		android.content.res.Configuration config = new android.content.res.Configuration();
		config.locale = myLocale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		
		// All tables are cleared only after the new configuration is applied.
		DBHelper.getInstance().clearAllDataTables();

	}
	
	/**
	 * convertVoteTimeToDate
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date convertVoteTimeToDate(String time){
		// Same pattern as convertTimeToDate; returns null when parsing fails.
		Date date = null;
		try{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:SSSS");
			date = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * Compares the raw screen coordinates of the touch with the view's on-screen bounds, and a
	 * null view returns false. The comparisons are strict, so edges count as outside. For a view
	 * at (100,200) sized 50x40, a touch at (120,220) gives false and one at (100,220) gives true.
	 */
	public static boolean outSite(MotionEvent ev,View currentView){
		boolean out = false;
		if(currentView != null){
			float eventX = ev.getRawX();
			float eventY = ev.getRawY();
			int[] location = new int[2];
			currentView.getLocationOnScreen(location);
			int viewX = location[0];
			int viewY = location[1];
			if( !((eventX > viewX && eventX < (viewX + currentView.getWidth())) && (eventY > viewY && eventY < (viewY + currentView.getHeight()))) ){
				out = true;
			}
		}
		return out;
	}
	
	public static void updateSetings() {
		// A fresh task instance is created and executed on every call.
		UpdatePushNotification notify = new UpdatePushNotification();
		notify.execute();
	}
	
	
	public static boolean isTablet(Context context) {
		// Masking screenLayout gives the size class, so large (3) and xlarge (4) both count as
		// tablets.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= 3);
		boolean large = ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
		
	}
	
	/**
	 * Two hours in milliseconds, which is 7,200,000.
	 */
	private final static long refreshTime = 60*60*1000*2;
	/**
	 * The stored time defaults to 0, so the first check for a key is always true. A new time is
	 * saved only when returning true: a stored 1000 and a current 8200 differ by 7200, which meets
	 * the limit.
	 */
	public static boolean isRefresh(String key) {
		WKSessionStores stores = WKSessionStores.getIntance();
		long datetime = stores.getLong(key, 0);
		long currentTime = Utils.getCurrentDateTime();
		boolean isRef = false;
		// times are in seconds, refreshTime is in milliseconds
		if( currentTime - datetime >= refreshTime / 1000 ) {
			isRef = true;
			stores.saveLong(key, currentTime);
		}
		
		return isRef;
	}
	/**
	 * The pattern to use when validating an email address
	 */
	public static final Pattern EMAIL_ADDRESS_PATTERN 
	        = Pattern.compile(
	        "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
	        "\\@" +
	        "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
	        "(" +
	        "\\." +
	        "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
	        ")+"
	    );
	
}
