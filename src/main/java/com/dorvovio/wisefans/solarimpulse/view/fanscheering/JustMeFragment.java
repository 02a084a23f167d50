/*
 * Shows the signed-in user's own cheering posts in a list, with a header for avatar, name, a
 * new-post action and an add-photo action. On first creation it shows rows cached in a local
 * database, then reloads the first page from the server; later pages come from the load-more
 * footer and are appended. Whether a server load replaces or appends depends on the shared fields
 * mWannaReload and mCurrentOffset. Camera and gallery pictures go through an external crop
 * activity when one exists. onActivityResult dispatches on request code, and each picture is
 * either uploaded as the new avatar (Base64 PNG) or handed to PostActivity as PNG bytes.
 */
package com.dorvovio.wisefans.solarimpulse.view.fanscheering;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.app.SignUpActivity;
import com.dorvovio.wisefans.solarimpulse.app.WISeFansApp;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.model.vo.FansCheering;
import com.dorvovio.wisefans.solarimpulse.model.vo.WFUser;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;
import com.dorvovio.wisefans.solarimpulse.util.ImageUtils;
import com.dorvovio.wisefans.solarimpulse.util.NetworkUtil;
import com.dorvovio.wisefans.solarimpulse.view.slidemenu.ActivityBaseClone;
import com.dorvovio.wisefans.widget.RoundedImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * mRootView, the adapter and the header views are built once and reused by later onCreateView
 * calls, so list contents survive the view being detached and re-attached.
 */
public final class JustMeFragment extends BaseFragment {
	/**
	 * Bundle key under which mContent is saved and restored.
	 */
	private final static String KEY_CONTENT = "JustMeFragment:Content";
	/**
	 * Selects which chooser listeners showPhotoChooser wires up and which crop size and aspect
	 * doCrop requests.
	 */
	private static final int TYPE_AVATAR = 0;
	private static final int TYPE_ADD_PHOTO = 1;

	/**
	 * Request codes for the outside activities this screen starts; onActivityResult branches on
	 * them, so each must stay distinct from the others.
	 */
	protected static final int VALUE_CAMERA_4_AVATAR = 72;
	protected static final int VALUE_GALLERY_4_AVATAR = 73;
	protected static final int VALUE_CAMERA_4_ADD_PHOTO = 74;
	protected static final int VALUE_GALLERY_4_ADD_PHOTO = 75;
	private static final int CROP_FROM_CAMERA_4_AVATAR = 76;
	private static final int CROP_FROM_CAMERA_4_ADD_PHOTO = 77;

	/**
	 * Also gates finishPost: a result with this code re-enables the new-post button.
	 */
	public static final int CODE_NEW_POST = 78;
	/**
	 * Sign-in request started from onCreateView when no user is logged in; its result triggers the
	 * first server load.
	 */
	private static final int REQ_CODE_CERTIFYID_LOGIN = 79;
	// for scroll
	private int mCurrentOffset = 0;
	/**
	 * Page size and offset step: after a reload at offset 0, the first load-more asks for offset
	 * 20, the next for 40.
	 */
	private static final int DATA_LIMIT = 20;
	private static final int DEFAULT_OFFSET = 0;
	/**
	 * Appended pages are cached only while the table holds fewer rows than this; the check comes
	 * before the insert, so 40 cached rows plus a 20-row page leave 60.
	 */
	private static final int MAX_DATA_STORED_IN_DB = 50;
	/**
	 * True means the next server load fetches offset 0 and replaces both the list and the cache;
	 * false means it fetches the next page and appends it.
	 */
	private boolean mWannaReload;

	private String mContent = "???";
	private ViewGroup mRootView;
	private RoundedImageView mImgAvatar;
	private ListView mListView;
	private TextView mTxtUserName;
	private LinearLayout mCheeringView, mAddPhotoView;
	private View mHeaderView, mFooterView;
	private FansCheeringAdapter mFansCheeringAdapter;
	private LinearLayout mLoadMoreView;
	private TextView mTxtLoadMore;

	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	/**
	 * Null until a login succeeds; the load tasks parse its userId and updateNameAndAvatar
	 * dereferences it.
	 */
	private WFUser mCurrentUser;
	/**
	 * The photo chooser most recently shown; each chooser listener dismisses it before leaving for
	 * another activity.
	 */
	private Dialog dialog;
	/**
	 * Image handed from the chooser to doCrop: a timestamped camera file, or the content URI
	 * picked from the gallery. It is deleted only in the camera flows.
	 */
	private Uri mImageCaptureUri;
	private Bitmap mSelectedPhoto;
	private Button btnRefresh;
	private ProgressBar proRefresh;
	// for first load
	private boolean isFirstTime, isDataFromServer;

	
	/**
	 * The position argument is not used; every call returns a fresh fragment with default state.
	 */
	public JustMeFragment newInstance(int position) {
		return new JustMeFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset per instance so the first server load of a new fragment shows the spinner.
		isFirstTime = true;
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}		
	}

	/**
	 * The application object holds one FansCheering changed on another screen. Its comment count,
	 * like count and liked flag are copied onto the row with the same id, and the list is redrawn
	 * only if something differed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// refresh
		if (mActivity != null) {
			WISeFansApp app = ((WISeFansApp) mActivity
					.getApplicationContext());
			FansCheering fc = app.getFanscheering();
			// In the pager only the tab on screen takes the item, which is then cleared.
			if (fc != null && getUserVisibleHint()) {
				
				if (mFansCheeringAdapter != null) {
					List<FansCheering> data = mFansCheeringAdapter.getData();
					for (FansCheering item : data) {
						// The break stops at the first row with a matching id, so duplicate ids
						// beyond it are left untouched.
						if (item.fansCheeringId == fc.fansCheeringId) {
							boolean isNeededRefresh = false;
							if(fc.commentCount != item.commentCount){
								item.commentCount = fc.commentCount;
								isNeededRefresh = true;
							}
							if(fc.likeCount != item.likeCount){
								item.likeCount = fc.likeCount;
								// The liked flag is copied only together with a changed like
								// count.
								item.liked = fc.liked;
								isNeededRefresh = true;
							}
							if(isNeededRefresh)
								mFansCheeringAdapter.refill(data);
							break;
						}
					}
				}
				
				// Cleared whether or not a row matched, so the same item is not applied again on
				// the next resume.
				app.setFanscheering(null);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast assumes the host is HomeActivity; the refresh and setting controls below are
		// looked up in that activity's layout.
		if (mActivity == null)
			mActivity = (HomeActivity) getActivity();

		btnRefresh = (Button) mActivity.findViewById(R.id.btn_lively_refresh);
		proRefresh = (ProgressBar) mActivity.findViewById(R.id.pro_lively_refresh);
		Button btnSetting = (Button) mActivity.findViewById(R.id.btn_lively_setting);
		// The setting button is hidden on every view creation, including when the cached view is
		// reused.
		btnSetting.setVisibility(View.GONE);
		if (mRootView == null) {			
			mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_fanscheering_just_me, container, false);
			
			// Inflated now but added to the list only after the first non-empty server page.
			mFooterView = inflater.inflate(R.layout.view_loading_footer, null);
			mLoadMoreView = (LinearLayout) mFooterView.findViewById(R.id.layout_load_more);
			mTxtLoadMore = (TextView) mFooterView.findViewById(R.id.txt_load_more);
			mLoadMoreView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A footer tap always asks for the next page, never a reload.
					mWannaReload = false;
					if(mTxtLoadMore != null)
						mTxtLoadMore.setText(getString(R.string.msg_loading));
					new FansCheeringLoadFromServerTask().execute();
				}
			});
			mHeaderView = inflater.inflate(R.layout.view_fanscheering_header, null);
			mImgAvatar = (RoundedImageView) mHeaderView.findViewById(R.id.img_avatar);
			mTxtUserName = (TextView) mHeaderView.findViewById(R.id.txt_username);
			mCheeringView = (LinearLayout) mHeaderView.findViewById(R.id.layout_cheering);
			mAddPhotoView = (LinearLayout) mHeaderView.findViewById(R.id.layout_add_photo);
			mImgAvatar.setOnClickListener(onChangeAvatarClickListener);
			mCheeringView.setOnClickListener(onCheeringClickListener);
			mAddPhotoView.setOnClickListener(onAddPhotoClickListener);

			mListView = (ListView) mRootView.findViewById(R.id.listview_fanscheering_justme);
			mListView.setFooterDividersEnabled(false);
			mListView.setOnItemClickListener(onFansCheeringListViewClickListener);
			// The header is not selectable and takes list position 0, so data rows start at
			// position 1.
			mListView.addHeaderView(mHeaderView, null, false);

			// An empty adapter is created up front, so setAdapter later refills this adapter
			// rather than creating another.
			mFansCheeringAdapter = new FansCheeringAdapter(mActivity, new ArrayList<FansCheering>(), 0);
			mListView.setAdapter(mFansCheeringAdapter);
			// Makes the first server load, chained from the database task, a replacing reload at
			// offset 0.
			resetData();
			// get login info
			mCurrentUser = WFAccountProxy.getInstance().getCurrentUser();
			// Without a user the view is returned empty and nothing is loaded; loading starts in
			// the REQ_CODE_CERTIFYID_LOGIN branch of onActivityResult.
			if(mCurrentUser == null){
				WFAccountProxy.loggedFromStart = false;
				Intent i = new Intent(mActivity, SignUpActivity.class);
	        	mActivity.startActivityForResult(i, REQ_CODE_CERTIFYID_LOGIN);	        
	            return mRootView;
			}
			updateNameAndAvatar();			
			new FansCheeringLoadFromDatabaseTask().execute();
		} else {
			// A reused view still attached to its old container is removed first, since Android
			// throws if a view with a parent is added to another.
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null)
				parent.removeView(mRootView);
		}
		return mRootView;
	}

	/**
	 * Requires mCurrentUser to be non-null. It also sets mImageLoader, which onActivityResult uses
	 * for loadImageSync.
	 */
	private void updateNameAndAvatar(){
		// binding images in custom layout
		mImageLoader = ImageLoader.getInstance();
		mOptions = ImageUtils.getDisplayImageOptions(R.drawable.ic_fanscheering_default_avatar, R.drawable.ic_fanscheering_default_avatar);
		
		// With no avatar URL the default drawable from the layout stays in place.
		if(mCurrentUser.avatar != null && mImageLoader != null)
			mImageLoader.displayImage(mCurrentUser.avatar, mImgAvatar, mOptions);
		mTxtUserName.setText(mCurrentUser.name);
	}

	/**
	 * Puts paging back to a first-page reload; callers run it before starting a server task.
	 */
	private void resetData() {
		mWannaReload = true;
		mCurrentOffset = DEFAULT_OFFSET;
	}
	
	/**
	 * The spinner and the refresh button swap places; both belong to the activity.
	 */
	private void showRefreshLoading(){
		proRefresh.setVisibility(View.VISIBLE);
		btnRefresh.setVisibility(View.GONE);
	}
	
	private void hideRefreshLoading(){
		proRefresh.setVisibility(View.GONE);
		btnRefresh.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reload from the first page, replacing shown rows and the cached table once data arrives.
	 */
	public void refresh() {
		showRefreshLoading();
		resetData();
		new FansCheeringLoadFromServerTask().execute();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	// bind image listener
	View.OnClickListener onChangeAvatarClickListener = new View.OnClickListener() {

		// Opens the chooser in avatar mode, so the results go through the *_4_AVATAR request
		// codes.
		@Override
		public void onClick(View v) {
			// select avatar
			showPhotoChooser(TYPE_AVATAR);
		}
	};
	/**
	 * Stops a second PostActivity from opening while one is pending; it is reset by any
	 * CODE_NEW_POST result, cancelled ones included.
	 */
	private boolean finishPost = true;
	View.OnClickListener onCheeringClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (finishPost) {
				Intent intent = new Intent(mActivity, PostActivity.class);
				// Started through the activity, so the result comes back under CODE_NEW_POST
				// together with the posts started from the photo branches.
				mActivity.startActivityForResult(intent, CODE_NEW_POST);
				finishPost = false;
			}
		}
	};
	View.OnClickListener onAddPhotoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the chooser in add-photo mode; the chosen picture ends up attached to a new
			// post rather than uploaded.
			showPhotoChooser(TYPE_ADD_PHOTO);
		}
	};

	AdapterView.OnItemClickListener onFansCheeringListViewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			FansCheering fanscheering = (FansCheering) parent.getItemAtPosition(position);
		}
	};

	/**
	 * Requests the next page when scrolling stops at the end of the list, and only after server
	 * data has been seen.
	 */
	AbsListView.OnScrollListener onFansCheeringListViewScrollListener = new AbsListView.OnScrollListener() {
		boolean endListReacher = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 0 is AbsListView.SCROLL_STATE_IDLE.
			if (scrollState == 0) {
				if (endListReacher && isDataFromServer) {
					mWannaReload = false;
					new FansCheeringLoadFromServerTask().execute();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// True when the last row is showing, e.g. first visible 3 plus 8 visible equals a
			// total of 11.
			endListReacher = ((firstVisibleItem + visibleItemCount) == totalItemCount);
		}
	};

	/**
	 * The error layout is looked up in the activity; a missing view or any lookup failure is
	 * ignored.
	 */
	private void hideErrorView() {
		try {
			LinearLayout errorView =  (LinearLayout) mActivity.findViewById(R.id.layout_error_fanscheering_all);
			if (errorView != null)
				errorView.setVisibility(View.GONE);
		} catch (Exception ex) {
		}
	}

	
	private void setAdapter(List<FansCheering> objs) {
		// Empty lists are ignored so an empty reply never wipes rows already on screen; a reload
		// replaces the shown rows, and a later page is added after them.
		try {
			if (objs.size() != 0) {
				if (mFansCheeringAdapter == null) {
					mFansCheeringAdapter = new FansCheeringAdapter(mActivity, objs, 0);
					mListView.setAdapter(mFansCheeringAdapter);
				} else if (mWannaReload) {
					mFansCheeringAdapter.refill(objs);
				} else {
					// Copies the current rows and adds the new page after them, e.g. 20 shown plus
					// 20 fetched become 40 passed to refill.
					List<FansCheering> all = new ArrayList<FansCheering>(mFansCheeringAdapter.getData());
					all.addAll(objs);
					mFansCheeringAdapter.refill(all);
				}
			}
		} catch (Exception ex) {
		}
	}

	// For Changing Avatar 
	View.OnClickListener onTakePhotoClickListener4Avatar = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (dialog != null)
                dialog.dismiss();
                
            // The camera writes to a new timestamped file in external storage. The URI is kept so
            // the result branch can crop, load or delete that file.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);                
            mImageCaptureUri =   Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                    "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
    
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    mImageCaptureUri);
            try {                    
                // Sent before leaving for the camera; the same call precedes the gallery and crop
                // activities.
                disableSponsor();
                intent.putExtra("return-data", true);
                mActivity.startActivityForResult(intent, VALUE_CAMERA_4_AVATAR);
            } catch (ActivityNotFoundException e) {
                // Do nothing for now
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onChooseFromGalleryClickListener4Avatar = new View.OnClickListener() {
    
        @Override
        public void onClick(View v) {
            // Dismissed first so the chooser is not still showing when the user returns.
            if (dialog != null)
                dialog.dismiss();
    
            disableSponsor();
            Intent intent = new Intent();
    
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
    
            // Uses ACTION_GET_CONTENT through a system chooser; the picked image's URI returns in
            // the result Intent's data.
            mActivity.startActivityForResult(Intent.createChooser(intent,
                    "Complete action using"), VALUE_GALLERY_4_AVATAR);
        }
    };
	
	/**
	 * Posts message what = 1 to this fragment's handler and to the static ActivityBaseClone
	 * handler; what that message does is decided by those handlers.
	 */
	private void disableSponsor() {
	    // disable sponsor
        Message msgObj = handler.obtainMessage();
        msgObj.what = 1;
        handler.sendMessage(msgObj);
        msgObj = ActivityBaseClone.handler.obtainMessage();
        msgObj.what = 1;
        ActivityBaseClone.handler.sendMessage(msgObj);
	}
	View.OnClickListener onTakePhotoClickListener4AddPhoto = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (dialog != null)
                dialog.dismiss();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	        
	        // Same timestamped camera file scheme as the avatar flow, but the result comes back
	        // under VALUE_CAMERA_4_ADD_PHOTO.
	        mImageCaptureUri =   Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
	        		"tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
		    intent.putExtra(MediaStore.EXTRA_OUTPUT,
		    		mImageCaptureUri);
		    try {		        	
		        disableSponsor();
		        intent.putExtra("return-data", true);
		        mActivity.startActivityForResult(intent, VALUE_CAMERA_4_ADD_PHOTO);
		    } catch (ActivityNotFoundException e) {
		        // Do nothing for now
		        e.printStackTrace();
		    }
		}
	};

	View.OnClickListener onChooseFromGalleryClickListener4AddPhoto = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (dialog != null)
				dialog.dismiss();
			
			disableSponsor();
			// Uses ACTION_PICK on external images directly, without a chooser as in the avatar
			// flow.
			Intent intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			mActivity.startActivityForResult(intent, VALUE_GALLERY_4_ADD_PHOTO);
		}
	};
	
	/**
	 * Handle post results
	 * */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// finishPost is reset before the cancel check, so a cancelled post also re-enables the
		// new-post button.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CODE_NEW_POST) {
			finishPost = true;
		}
		// Cancelled results stop here, including cancelled crops and logins.
		if (resultCode == HomeActivity.RESULT_CANCELED)
			return;
		
		// doCrop returns true once the crop activity has started. The cropped image then arrives
		// under a CROP_* code, so this branch only runs the fallback.
		if (requestCode == VALUE_CAMERA_4_AVATAR) {
			// fall back to the uncropped image when no cropper is available
			if (!doCrop(TYPE_AVATAR)) {
	            // Depends on mImageLoader having been set by updateNameAndAvatar.
	            mSelectedPhoto = mImageLoader.loadImageSync(mImageCaptureUri.toString());    
	            
	            // send avatar to server,
	            new ChangeAvatarTask(mSelectedPhoto).execute();
	            
	            // del temp file,
	            if (mImageCaptureUri != null) {
	                // Without cropping the camera file is removed right after loading; with
	                // cropping it is removed in the CROP_* branches.
	                File f = new File(mImageCaptureUri.getPath());
	                if (f.exists())
	                    f.delete();
	            }
	        }
		} else if (requestCode == VALUE_CAMERA_4_ADD_PHOTO) {
			// make cropped photo for post, or use the uncropped photo when no cropper is available
			if (!doCrop(TYPE_ADD_PHOTO)) {
				mSelectedPhoto = mImageLoader.loadImageSync(mImageCaptureUri.toString());
				
				// del temp file,
				if (mImageCaptureUri != null) {
					File f = new File(mImageCaptureUri.getPath());
					if (f.exists())
						f.delete();
				}
				
				// pass photo to PostActivity,
				Intent intent = new Intent(mActivity, PostActivity.class);
				// PNG is lossless, so the quality value 100 has no effect. The raw bytes travel to
				// PostActivity in the extra "attach_photo".
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				mSelectedPhoto.compress(
						Bitmap.CompressFormat.PNG, 100, baos);
				byte[] byteArray = baos.toByteArray();
				intent.putExtra("attach_photo", byteArray);
				mActivity.startActivityForResult(intent,
								CODE_NEW_POST);
			}
			return;
		} else if (requestCode == VALUE_GALLERY_4_AVATAR) {
			// get photo
			if(data != null){
				// The picked URI is stored so doCrop crops that image.
				mImageCaptureUri = data.getData();
				// fall back to the uncropped image when no cropper is available
				if (!doCrop(TYPE_AVATAR)) {
		            mSelectedPhoto = mImageLoader.loadImageSync(mImageCaptureUri.toString());    
		            
		            // send avatar to server,
		            new ChangeAvatarTask(mSelectedPhoto).execute();
		            
		        }
				
				// the picked photo belongs to the user and is kept, also after cropping
				mImageCaptureUri = null;
			}
			
			return;
		} else if (requestCode == VALUE_GALLERY_4_ADD_PHOTO) {
			// get photo
			if(data != null){
				mImageCaptureUri = data.getData();
				// make cropped photo for post
				if(!doCrop(TYPE_ADD_PHOTO)){
					// Without a cropper the full picked image is loaded, compressed to PNG bytes
					// and attached unchanged.
					mSelectedPhoto = mImageLoader.loadImageSync(mImageCaptureUri.toString());    
					
					// pass photo to PostActivity,
					Intent intent = new Intent(mActivity, PostActivity.class);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					mSelectedPhoto.compress(
							Bitmap.CompressFormat.PNG, 100, baos);
					byte[] byteArray = baos.toByteArray();
					intent.putExtra("attach_photo", byteArray);
					mActivity.startActivityForResult(intent,
									CODE_NEW_POST);
				}					
				
				// the picked photo belongs to the user and is kept, also after cropping
				mImageCaptureUri = null;
			}			
			return;
		} else if (requestCode == CROP_FROM_CAMERA_4_AVATAR) {
			// Because doCrop asked for return-data, the cropped bitmap arrives in the result
			// extras under "data".
			if (data != null) {
	            // get the returned data                
	            Bundle extras = data.getExtras();
	            // get the cropped bitmap                
	            if (extras != null) {
	                Bitmap photo = extras.getParcelable("data");
	                mSelectedPhoto  = photo;
	    
	                // send cropped avatar to server,
	                new ChangeAvatarTask(photo).execute();
	            } else {
	                // Without extras nothing is uploaded; the user only sees the toast.
	                mSelectedPhoto = null;
	                Toast.makeText(mActivity, getString(R.string.cannot_change_avatar),
	                        Toast.LENGTH_SHORT).show();
	            }
	            // del temp file,
	            if (mImageCaptureUri != null) {
	                File f = new File(mImageCaptureUri.getPath());
	                if (f.exists())
	                    f.delete();
	            }
	        }
			return;
		} else if(requestCode == CROP_FROM_CAMERA_4_ADD_PHOTO){
			if (data != null) {
	            // get the returned data                
	            Bundle extras = data.getExtras();
	            // get the cropped bitmap                
	            if (extras != null) {
	                Bitmap photo = extras.getParcelable("data");
	                mSelectedPhoto  = photo;
	            } else {
	                mSelectedPhoto = null;
	                Toast.makeText(mActivity, getString(R.string.cannot_attach_photo),
	                        Toast.LENGTH_SHORT).show();
	            }
	            // del temp file,
	            if (mImageCaptureUri != null) {
	                File f = new File(mImageCaptureUri.getPath());
	                if (f.exists())
	                    f.delete();
	            }
	         
	            
	            // prepare cropped photo to PostActivity,
				if (mSelectedPhoto != null) {
					Intent intent = new Intent(mActivity, PostActivity.class);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					mSelectedPhoto.compress(
							Bitmap.CompressFormat.PNG, 100, baos);
					byte[] byteArray = baos.toByteArray();
					intent.putExtra("attach_photo", byteArray);
					mActivity.startActivityForResult(intent,
									CODE_NEW_POST);
				}
	        }
		} else if(requestCode == CODE_NEW_POST){
			if(data != null)
			{
				Bundle bd = data.getExtras();
				if (bd != null) {
		            FansCheering newPost = (FansCheering) bd.getSerializable("news_cheering_added");
		            if(mFansCheeringAdapter != null && newPost != null)
		            	mFansCheeringAdapter.notifyAddedNewObject(newPost);
		        }		
			}			
		} else if(requestCode == REQ_CODE_CERTIFYID_LOGIN){
			// refresh data again after login
			showRefreshLoading();
		    resetData();	
		    mCurrentUser = WFAccountProxy.getInstance().getCurrentUser();	
		    if (mCurrentUser != null)
		    	updateNameAndAvatar();
			// Runs even when mCurrentUser is still null; parsing the null userId then fails inside
			// the task's catch and an empty list comes back.
			new FansCheeringLoadFromServerTask().execute();
		} 
	}
	/**
	 * Uploads the given bitmap as the user's avatar. On code 0 it shows the bitmap, stores the
	 * server's avatar URL in the account and tells the adapter. Otherwise it shows the server's
	 * message, or a generic error when there was no response.
	 */
	class ChangeAvatarTask extends AsyncTask<Integer, Integer, JSONObject> {
		private Bitmap bitmap;
		public ChangeAvatarTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showRefreshLoading();			
		}
		@Override
		protected JSONObject doInBackground(Integer... params) {
			JSONObject obj = null;
			try { 
				// A null bitmap, such as a failed sync load, skips the request and leads to the
				// generic error toast.
				if(bitmap != null)
					obj = Transporter.getInstance().changeAvatar(encodeImage(bitmap));
			} catch (Exception ex) {
			}
			return obj;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try{
				hideRefreshLoading();
				if(result != null && result.getInt("code") == 0){
					mImgAvatar.setImageBitmap(bitmap); // update your view
					// gets new avatar from server to force load again
					String avatar = result.getString("avatar");
					// The URL returned by the server is saved on the shared current user, so later
					// screens load the new avatar.
					mCurrentUser.avatar = avatar;
					WFAccountProxy.getInstance().setCurrentUser(mCurrentUser);
					
					if(mFansCheeringAdapter != null)
						mFansCheeringAdapter.notifyAvatarChanged(avatar);
				}else{
					if(result != null)
						Toast.makeText(mActivity, result.getString("message"),Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(mActivity, getString(R.string.cannot_change_avatar),Toast.LENGTH_SHORT).show();		
				}
			}catch(Exception ex){}
		}
		
	}
	/**
	 * Builds a new dialog on each call and stores it in the dialog field for the listeners to
	 * dismiss.
	 */
	private void showPhotoChooser(int type) {
		
		dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_fanscheering_add_photo);
		dialog.setCancelable(true);
		LinearLayout layoutTakePhoto =(LinearLayout) dialog.findViewById(R.id.layout_take_photo);
		LinearLayout layoutChooseInGallery = (LinearLayout) dialog.findViewById(R.id.layout_choose_from_gallery);
		
		if(type == TYPE_AVATAR){
			layoutTakePhoto.setOnClickListener(onTakePhotoClickListener4Avatar);
			layoutChooseInGallery.setOnClickListener(onChooseFromGalleryClickListener4Avatar);
		}else{
			layoutTakePhoto.setOnClickListener(onTakePhotoClickListener4AddPhoto);
			layoutChooseInGallery.setOnClickListener(onChooseFromGalleryClickListener4AddPhoto);
		}
		
		dialog.show();
	}
	
    /**
     * Fetches one page of the user's posts, mirrors it into the local table and displays it.
     * Reload or append is chosen by mWannaReload at the time doInBackground runs.
     */
    class FansCheeringLoadFromServerTask extends AsyncTask<Integer, Integer, List<FansCheering>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// On later runs the caller shows the spinner (refresh, login) or the footer shows
			// loading text.
			if(isFirstTime){
				showRefreshLoading();
				isFirstTime = false;
			}				
		}
		@Override
		protected List<FansCheering> doInBackground(Integer... params) {
			List<FansCheering> objs = new ArrayList<FansCheering>();
			// Offline gives an empty list, which onPostExecute turns into a no-network toast when
			// paging.
			if (!NetworkUtil.isConnected(mActivity))
				return objs;
			try {
				// mCurrentOffset is not touched here; resetData has already set it to
				// DEFAULT_OFFSET.
				if (mWannaReload) {
					objs = Transporter.getInstance().getFansCheeringDataByUser(
							mActivity,
							Integer.parseInt(mCurrentUser.userId), DATA_LIMIT,
							DEFAULT_OFFSET);
				} else {
					// The offset is advanced before the request, e.g. from 0 to 20 for the first
					// extra page.
					mCurrentOffset += DATA_LIMIT;
					objs = Transporter.getInstance().getFansCheeringDataByUser(
							mActivity,
							Integer.parseInt(mCurrentUser.userId), DATA_LIMIT,
							mCurrentOffset);
				}
				
				// store objs in DB
				
				if (objs.size() > 0) {
						isDataFromServer = true;
						DBHelper dbHelper = DBHelper.getInstance();
						if (mWannaReload) {
							// On reload the table is emptied first so it holds just the newest
							// first page.
							dbHelper.getFansCheeringTable().clearDatabase();
							dbHelper.getFansCheeringTable()
									.addFansCheeringList(objs);
						} else {
							if (dbHelper.getFansCheeringTable().getRowCount() < MAX_DATA_STORED_IN_DB)
								dbHelper.getFansCheeringTable()
										.addFansCheeringList(objs);
						}	
				}
				
			} catch (Exception ex) {
			}
			return objs;
		}

		@Override
		protected void onPostExecute(List<FansCheering> result) {
			super.onPostExecute(result);
			hideRefreshLoading();
			
			try {
				if(mTxtLoadMore != null)
					mTxtLoadMore.setText(mActivity.getString(R.string.text_load_more));
			} catch (Exception e) {
			}
			// An empty reload changes nothing on screen; an empty page also triggers one of the
			// toasts below.
			if (result.size() == 0) {
				if (!mWannaReload) {
					hideErrorView();
					if (NetworkUtil.isConnected(mActivity)) {
						try {
							Toast.makeText(mActivity, mActivity.getString(R.string.no_more_data),Toast.LENGTH_SHORT).show();
							// Hiding the load-more row after an empty page stops further paging
							// from the footer until a page with rows arrives.
							mLoadMoreView.setVisibility(View.GONE);
						} catch (Exception e) {
						}
					} else {
						try {
							Toast.makeText(mActivity,
									mActivity.getString(R.string.msg_no_network),
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
					}
				}
			} else {
				hideErrorView();
				// The footer is added only once, on the first page that has rows.
				if (mListView.getFooterViewsCount() == 0){
					mListView.addFooterView(mFooterView);
				}
				
				// display to listview
				mLoadMoreView.setVisibility(View.VISIBLE);
				setAdapter(result);		
			}
		}

	}
    
    /**
     * Shows the cached rows at once, then chains a server reload. That reload replaces the cached
     * rows because mWannaReload is forced to true.
     */
    class FansCheeringLoadFromDatabaseTask extends AsyncTask<Integer, Integer, List<FansCheering>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showRefreshLoading();
		}
		@Override
		protected List<FansCheering> doInBackground(Integer... params) {
			List<FansCheering> objs = new ArrayList<FansCheering>();
			
			try {
				DBHelper dbHelper = DBHelper.getInstance();
				// Only rows for the current user are read. A parse or database error leaves the
				// list empty, and setAdapter ignores an empty list.
				objs = dbHelper.getFansCheeringTable().getFansCheeringByUser(Integer.parseInt(mCurrentUser.userId));
			} catch (Exception ex) {
			}
			return objs;
		}

		@Override
		protected void onPostExecute(List<FansCheering> result) {
			super.onPostExecute(result);
			hideRefreshLoading();			
			// display to listview	
			setAdapter(result);	
			mWannaReload = true;
			// load new data
			new FansCheeringLoadFromServerTask().execute();
		}

	}
    
    /**
     * Compresses to PNG and Base64-encodes it with DEFAULT flags, which insert line breaks.
     * Returns null for a null bitmap or when encoding fails.
     */
    private String encodeImage(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		String byteArray = null;
		ByteArrayOutputStream baos = null;
		try {

			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] byteArrayBitmapStream = baos.toByteArray();
			byteArray = Base64.encodeToString(byteArrayBitmapStream,
					Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null)
					baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return byteArray;
	}
    
    /** IMAGE CROPPER */
	
	private boolean doCrop(int type) {	
		// Returns false only when no activity handles the crop action, and the callers then use
		// the uncropped image. True means the result comes back under a CROP_* request code.
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(mImageCaptureUri, "image/*");
			disableSponsor();
			
			if(type == TYPE_AVATAR){
				// Avatars are cropped square to 200×200; post photos use 300×200 at a 3:2 aspect.
				intent.putExtra("outputX", 200);
				intent.putExtra("outputY", 200);
				
				intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
			}else{
				intent.putExtra("outputX", 300);
				intent.putExtra("outputY", 200);
				
				intent.putExtra("aspectX", 3);
                intent.putExtra("aspectY", 2);
			}
			
			intent.putExtra("crop", "true");
			intent.putExtra("scale", true);
			// Makes the cropper return the bitmap in the result extras, which the CROP_* branches
			// read as "data".
			intent.putExtra("return-data", true);
			if(type == TYPE_AVATAR)
				mActivity.startActivityForResult(intent, CROP_FROM_CAMERA_4_AVATAR);
			else			
				mActivity.startActivityForResult(intent, CROP_FROM_CAMERA_4_ADD_PHOTO);
		} catch (ActivityNotFoundException e) {
	
			return false;
		}
		
		return true;
	}
    
}
