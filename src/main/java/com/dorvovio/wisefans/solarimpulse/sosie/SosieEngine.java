/*
 * Lazily created singleton that prepares files for face detection and per-player classification
 * and turns image URIs or paths into file paths or bitmaps. Finder config (cascade, histogram
 * model, mask) is copied from raw resources to internal or app-specific external storage, and
 * classify config copies the svm file and creates empty label and model files. Per-player files
 * are copied from assets under sosie/<player_id>/ into WISeFans/NATI/FR/<player_id> on external
 * storage, whose paths getPlayerClassifyFilePath returns. Each copy is skipped when the target
 * already exists, so files are written once. The instance also holds a bitmap and a list of
 * selected Facebook friends shared by all callers until destroy clears it.
 */
package com.dorvovio.wisefans.solarimpulse.sosie;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.media.util.ImageUntils;
import com.dorvovio.wisefans.solarimpulse.model.vo.FBPhotoShareVO;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;
import com.dorvovio.wisefans.solarimpulse.util.WindowBackgroundUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SosieEngine {
	private final String TAG = SosieEngine.class.getName();
	
	/**
	 * Created on the first getInstance call and dropped by destroy.
	 */
	private static SosieEngine mInstance = null;
	
	/**
	 * Type codes for getPlayerClassifyFilePath; any other value falls through to the model file
	 * path.
	 */
	public static final int PLAYER_SVM_FILE = 0;
	public static final int PLAYER_LABEL_FILE = 1;
	public static final int PLAYER_MODEL_FILE = 2;
	
	public final String HAARCASCADE_FRONTALFACE_ALT_XML = "haarcascade_frontalface_alt.xml";
	public final String HIST_MODEL_BMP = "hist_model.bmp";
	public final String MASK_BMP = "mask.bmp";

	public final String SVM_XML = "svm.xml";
	public final String LABEL_TXT = "label.txt";
	public final String MODEL_TXT = "model.txt";

	// Selected Facebook friends
	private ArrayList<FBPhotoShareVO> selectedFBFriend = null ;
	// keys
	public final String FRIEND_ID_KEY = "friend_id";
	public final String FRIEND_NAME_KEY = "friend_name";
	public final String FRIEND_PHOTO_THUMB_KEY = "friend_photo_thumb";
	public final String FRIEND_PHOTO_DETAIL_KEY = "friend_photo_url";
	
	public final int REQUEST_CODE_DETECT_FROM_FACEBOOK = 1;
	
	/**
	 * Public fields that nothing in this class reads or writes; callers set and read them through
	 * the shared instance.
	 */
	public int SCREEN_WIDTH;
	public int CAMERA_WIDTH;
	public int CAMERA_HEIGHT;

	/**
	 * Bitmap handed between callers through getBmp and setBmp.
	 */
	private Bitmap bmp;
	
	private SosieEngine() {
		selectedFBFriend = new ArrayList<FBPhotoShareVO>();
	}
	
	public static SosieEngine getInstance() {
		if (mInstance == null) {
			mInstance = new SosieEngine();
		}

		return mInstance;
	}

	/**
	 * Returns null when the player folder does not exist, whether or not the file itself is
	 * present. For player "42" and type 1 the result is <external
	 * root>/WISeFans/NATI/FR/42/label.txt.
	 */
	public String getPlayerClassifyFilePath(String player_id, int type) {
		String l_strPath = null;
		String l_strRootPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/" + "WISeFans/NATI/FR";
		String l_strDirPath = l_strRootPath + "/" + player_id;
		File cacheDir = new File(l_strRootPath, player_id);
		if (cacheDir.exists()) {
			String l_strSvmFile = l_strDirPath + "/" + SVM_XML;
			String l_strLabelFile = l_strDirPath + "/" + LABEL_TXT;
			String l_strModelFile = l_strDirPath + "/" + MODEL_TXT;
			switch (type){
			case PLAYER_SVM_FILE:
				l_strPath = l_strSvmFile;
				break;
			case PLAYER_LABEL_FILE:
				l_strPath = l_strLabelFile;
				break;
			case PLAYER_MODEL_FILE:
			default:
				l_strPath = l_strModelFile;
				break;
			}
		}
		return l_strPath;
	}
	
	/**
	 * Gets the path to the file in internal or external storage.
	 * 
	 * @param act
	 *            the current activity
	 * @param fromInternalStorage
	 *            if <i>true</i>, use internal storage.
	 * @param fileName
	 *            the file name or relative path to use.
	 * @return the full path to the file.
	 */
	public String getFilePath(Activity act, boolean fromInternalStorage, String fileName) {
		// Same logic as the later getFilePath overload, with the arguments in a different order.
		File file = null;
		if (fromInternalStorage) {
			file = act.getFileStreamPath(fileName); // local file
		} else {
			file = new File(act.getExternalFilesDir(null), fileName); // external file
		}
		return file.getAbsolutePath();
	}

	public Bitmap getBitmapFromRes(Activity act, int resId) {
		InputStream is = act.getResources().openRawResource(resId) ;
		BitmapFactory.Options opt = new BitmapFactory.Options() ;
		// A sample size of 2 halves each dimension, so an 800x600 resource decodes to 400x300, a
		// quarter of the pixels.
		opt.inSampleSize = 2 ;
		opt.inJustDecodeBounds = false ;
		return BitmapFactory.decodeStream(is, null, opt);
	}
	
	public Bitmap getBmp() {
		return bmp;
	}
	
	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}

	/**
	 * Returns null if the path is null, the file is missing, loading fails or runs out of memory,
	 * or rotation runs out of memory. Otherwise the loaded bitmap is rotated by the degrees read
	 * from the picture.
	 */
	public Bitmap getBitmapFromPath(Context context, String imagePath) {
		Bitmap l_bmp = null;
		if (imagePath != null) {
			File imageFile = new File(imagePath);
			if (imageFile.exists()) {
				l_bmp = null;
				try{
					l_bmp = ImageUntils.loadFromUrl(context,imageFile.getAbsolutePath(),640);
				}catch(IOException e){
					e.printStackTrace();
					WFLog.getInstance().logE(TAG, e.toString());
				} catch (OutOfMemoryError e) {
					l_bmp = null;
					WFLog.getInstance().logE(TAG, e.toString());
				}
				if(l_bmp != null){
					// If reading the rotation throws, the default of 0 is kept and the bitmap is
					// returned unrotated.
					int orientation = 0;
					try {
						orientation = WindowBackgroundUtil.getPictureRotationDegrees(imagePath);
					} catch (IOException e1) {
						e1.printStackTrace();
						WFLog.getInstance().logE(TAG, e1.toString());
					}
					
					try{
						l_bmp = WindowBackgroundUtil.rotateBitmap(l_bmp,orientation);
					} catch (OutOfMemoryError e) {
						l_bmp = null;
						WFLog.getInstance().logE(TAG, e.toString());
					}					
				}
			}
		}
		return l_bmp;
	}

	// core function to write config data on local/external storage
	public void writeFinderConfigFiles(boolean inInternalStorage, Activity act) throws FileNotFoundException, IOException {
		// The internal branch lets copy errors propagate to the caller; the external branch logs
		// them inside createExternalStoragePrivateFile, so it never throws from there.
		if (inInternalStorage) {
			copyRawResToLocalFile(R.raw.haarcascade_frontalface_alt, HAARCASCADE_FRONTALFACE_ALT_XML, act);
			copyRawResToLocalFile(R.raw.hist_model, HIST_MODEL_BMP, act);
			copyRawResToLocalFile(R.raw.mask, MASK_BMP, act);
		} else {
			createExternalStoragePrivateFile(R.raw.haarcascade_frontalface_alt, HAARCASCADE_FRONTALFACE_ALT_XML, act);
			createExternalStoragePrivateFile(R.raw.hist_model, HIST_MODEL_BMP, act) ;
			createExternalStoragePrivateFile(R.raw.mask, MASK_BMP, act);
		}
	}
	
	// core function to write player recognized config data on local/external storage
	public void writeClssifyPlayerFiles(String player_id, Activity act) {
		// Errors are logged and swallowed. Because each file is copied only when missing, a
		// failure stops the remaining copies for this call, and a later call retries the files
		// that do not exist yet.
		WFLog.getInstance().logD(TAG, "writeClssifyPlayerFiles start");
		String l_strRootPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/" + "WISeFans/NATI/FR";
		// Ensures the shared root folder exists before the per-player folder is made under it.
		File rootCacheDir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath(), "WISeFans/NATI/FR");
		if (!rootCacheDir.exists()) {
			rootCacheDir.mkdirs();
		}
		String l_strDirPath = l_strRootPath + "/" + player_id;
		File cacheDir = new File(l_strRootPath, player_id);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		String l_strSvmFile = l_strDirPath + "/" + SVM_XML;
		String l_strLabelFile = l_strDirPath + "/" + LABEL_TXT;
		String l_strModelFile = l_strDirPath + "/" + MODEL_TXT;
		// Asset folder holding this player's three files; the asset names match the target file
		// names.
		String l_strPlayerDir = "sosie/" + player_id + "/";
		// Holds the name of the file being copied; it is combined with the asset folder for each
		// open.
		String l_strFile = "";
		AssetManager assetManager = act.getAssets();
		try {
			// write svm.xml
			l_strFile = SVM_XML;
			File l_svm = new File(l_strSvmFile);
			if(!l_svm.exists()){
				InputStream is = assetManager.open(l_strPlayerDir + l_strFile);
				OutputStream os = new FileOutputStream(l_svm);
				byte[] buffer = new byte[4096];
				int bytesRead;
				while ((bytesRead = is.read(buffer)) != -1) {
					os.write(buffer, 0, bytesRead);
				}
				is.close();
				os.close();
			}
			// write label.txt
			l_strFile = LABEL_TXT;
			File l_label = new File(l_strLabelFile);
			if(!l_label.exists()){
				InputStream is = assetManager.open(l_strPlayerDir + l_strFile);
				OutputStream os = new FileOutputStream(l_label);
				byte[] buffer = new byte[4096];
				int bytesRead;
				while ((bytesRead = is.read(buffer)) != -1) {
					os.write(buffer, 0, bytesRead);
				}
				is.close();
				os.close();
			}
			// write model.txt
			l_strFile = MODEL_TXT;
			File l_model = new File(l_strModelFile);
			if(!l_model.exists()){
				InputStream is = assetManager.open(l_strPlayerDir + l_strFile);
				OutputStream os = new FileOutputStream(l_model);
				byte[] buffer = new byte[4096];
				int bytesRead;
				while ((bytesRead = is.read(buffer)) != -1) {
					os.write(buffer, 0, bytesRead);
				}
				is.close();
				os.close();
			}
		} catch (Exception ex) {
			WFLog.getInstance().logE(TAG, ex.toString());
		}
		WFLog.getInstance().logD(TAG, "writeClssifyPlayerFiles end");
	}
	
	// copy resources from res/raw -> local storage (internal)
	private void copyRawResToLocalFile(int inRawId, String inFileName, Activity act)
			throws FileNotFoundException, IOException {
		// Skips the copy when the internal file exists, so a raw resource is written at most once;
		// IO errors propagate to the caller.
		if (!act.getFileStreamPath(inFileName).exists()) {
			InputStream is = act.getResources().openRawResource(inRawId);
			FileOutputStream os = act.openFileOutput(inFileName, Context.MODE_PRIVATE);
			byte[] buffer = new byte[4096];
			int bytesRead;
			while ((bytesRead = is.read(buffer)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			is.close();
			os.close();
		}
	}

	// core function to get path from file manager
	public String getPathFromFileManager(Uri inURI) {
		// Returns only the path component of the URI, which is a file-system path only for file
		// URIs; it is null if the URI has none or the call throws.
		String imagePath = null ;
		try {
			imagePath = inURI.getPath();
		} catch (Exception e) {
			
		}
		return imagePath;
	}

	/**
	 * Writes into the app-specific external directory; IOException is logged rather than thrown,
	 * so a failed write leaves the caller unaware.
	 */
	private void createExternalStoragePrivateFile(int inRawId, String inFileName, Activity act) {
		// Create a path where we will place our private file on external
		// storage.
		File file = new File(act.getExternalFilesDir(null), inFileName);
		try {
			if (!file.exists()) {
				InputStream is = act.getResources().openRawResource(inRawId);
				OutputStream os = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int bytesRead;
				while ((bytesRead = is.read(buffer)) != -1) {
					os.write(buffer, 0, bytesRead);
				}
				is.close();
				os.close();
			}
		} catch (IOException e) {
			// Unable to create file, likely because external storage is
			// not currently mounted.
			Log.w("ExternalStorage", "Error writing " + file, e);
		}
	}
	/* Creates an empty file on internal storage if it does not exist */
	private void createEmptyFileOnInternalStorage(String inFileName, Activity act) throws FileNotFoundException, IOException {
		// Opening for output and closing at once leaves a zero-length file; an existing file is
		// left untouched.
		if (!act.getFileStreamPath(inFileName).exists()) {
			FileOutputStream os = act.openFileOutput(inFileName, Context.MODE_PRIVATE);
			os.close();
		}
	}

	/* Creates an empty file on external storage if it does not exist */
	private void createEmptyFileOnExternalStorage(String inFileName, Activity act) throws FileNotFoundException, IOException {
		// Create a path where we will place our private file on external
		// storage.
		File file = new File(act.getExternalFilesDir(null), inFileName);
		// createNewFile creates the file only if it is absent; an IOException here propagates to
		// writeClassifyConfigFiles.
		if (!file.exists()) {
			file.createNewFile();
		}
	}

	/**
	 * Copies the svm file from resources and creates label and model as empty files, in the chosen
	 * storage. Existing files are kept as they are.
	 */
	public void writeClassifyConfigFiles(boolean inInternalStorage, Activity act) throws FileNotFoundException, IOException {
		if (inInternalStorage) {
			copyRawResToLocalFile(R.raw.svm, SVM_XML, act);
			createEmptyFileOnInternalStorage(LABEL_TXT, act) ;
			createEmptyFileOnInternalStorage(MODEL_TXT, act) ;
		} else {
			createExternalStoragePrivateFile(R.raw.svm, SVM_XML, act) ;
			createEmptyFileOnExternalStorage(LABEL_TXT, act) ;
			createEmptyFileOnExternalStorage(MODEL_TXT, act) ;
		}
	}

	/**
	 * Gets the path to the file in internal or external storage.
	 * 
	 * @param inInternalStorage
	 *            if <i>true</i>, use internal storage.
	 * @param inFileName
	 *            the file name or relative path to use.
	 * @param act
	 *            the current activity
	 * @return the full path to the file.
	 */
	public String getFilePath(boolean inInternalStorage, String inFileName, Activity act) {
		File file = null;
		if (inInternalStorage) {
			file = act.getFileStreamPath(inFileName); // local file
		} else {
			file = new File(act.getExternalFilesDir(null), inFileName); // external
															// file
		}
		return file.getAbsolutePath();
	}
	
	public String getPathFromGallery(Uri data, Activity act) {
		String imagePath = null ;
		try {
			// Queries the MediaStore DATA column for the URI. Any exception, such as a null
			// cursor, no rows or a missing column, makes the method return null.
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = act.getContentResolver().query(data, projection,
					null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(projection[0]);
			imagePath = cursor.getString(columnIndex);
			cursor.close();
		} catch (Exception ex) {
			imagePath = null;
		}
		return imagePath;
	}
	
	public ArrayList<FBPhotoShareVO> getSelectedFBFriend(){
		return this.selectedFBFriend;
	}
	
	/**
	 * Appends without checking for duplicates; the list persists across callers until destroy.
	 */
	public void addFriendInfo(FBPhotoShareVO info){
		this.selectedFBFriend.add(info);
	}

	/**
	 * Drops the singleton, so the next getInstance starts with an empty friend list and no bitmap.
	 */
	public static void destroy() {
		mInstance = null;
	}
}
