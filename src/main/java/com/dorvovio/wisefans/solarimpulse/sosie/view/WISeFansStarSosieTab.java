/*
 * Fragment screen that lets the user take or pick a photo, runs native face detection on it and
 * scores the face against every loaded player, then lists players by score and can share a
 * composite picture. At start-up GetPlayerData loads the players and then has initDataForFR write
 * the recognition files through SosieEngine on a separate thread. A returned photo goes from
 * onActivityResult into the DetectFace task, whose background step onDetectFace fills each
 * player's frPercent, and detectOK or detectFail then update playerList, the adapter and, through
 * refresh, the two panels. The static ditect and userName carry the result state across fragment
 * instances until the stored "sosie_first" flag clears them, and the share dialog built in refresh
 * makes its picture with combineImages from the face crop and the first three players.
 */
package com.dorvovio.wisefans.solarimpulse.sosie.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.dorvovio.sharing.EmailShare;
import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.wisefans.fr.jni.FRSDK;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.app.TwitterShareActivity;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.media.util.ImageUntils;
import com.dorvovio.wisefans.solarimpulse.model.PlayerProxy;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;
import com.dorvovio.wisefans.solarimpulse.sosie.SosieEngine;
import com.dorvovio.wisefans.solarimpulse.sosie.TakePhotoActivity;
import com.dorvovio.wisefans.solarimpulse.util.ImageUtils;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;
import com.dorvovio.wisefans.solarimpulse.view.AnimMessage;
import com.dorvovio.wisefans.solarimpulse.view.WFCustomDialog;
import com.dorvovio.wisefans.widget.RoundedImageView;
import com.dorvovio.wisefans.widget.StarTouchAnimation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class WISeFansStarSosieTab extends BaseFragment {
	/**
	 * Request codes for the two photo sources; their values also equal the positions of the camera
	 * and gallery entries in the picker dialog, and the picker's click handler relies on that.
	 */
	private static final int PICK_FROM_CAMERA = 0;

	private static final int PICK_FROM_FILE = 1;

	public static final int REQUEST_FB_FRIENDS = 0;

	static {
		// Loads the native library when the class is first initialised, before any FRSDK call made
		// from onDetectFace.
		System.loadLibrary("frsdk");
	}

	private AnimMessage animMessage;
	private HomeActivity mActivity;
	private RelativeLayout animContainer;
	private ImageLoader imageLoader;
	private DisplayImageOptions mOptions;

	private final String EVENT_NAME = "Who do you look like?";

	private final int VIEW_MODE_SINGLE = 0;
	private View view;
	private int viewMode;
	/**
	 * Static, so the detection state and the typed name outlive this fragment instance; initData
	 * clears both only while the stored "sosie_first" flag is true.
	 */
	private static boolean ditect = false;
	private static String userName = "";
	////////////////////
	private SosieEngine mSosieEngine;
	private String TAG = WISeFansStarSosieTab.class.getSimpleName();
	////////////////////

	private final int MAX_COUNT_ANIMATION = 3;
	/**
	 * Counts hint animations across all instances in the process; onResume stops starting new ones
	 * once this reaches MAX_COUNT_ANIMATION, which is 3.
	 */
	private static int animateCount = 0;

	private StarTouchAnimation starAnimation;

	private HorizontalListView playerListView = null;
	private HorizontalAdapter adapter = null;

	private RoundedImageView userImage;
	private RelativeLayout rluserImage;
	private EditText txt_user_name;
	private EditText etUsserNameP1;

	private ArrayAdapter<String> selectItemAdapter;
	private AlertDialog.Builder selectBuilder;
	private String srcImage = "";
	private Uri mImageCaptureUri;
	/**
	 * Shared by the adapter, the scoring loop and combineImages; GetPlayerData refills this same
	 * object rather than replacing it.
	 */
	private Vector<PlayerVO> playerList = new Vector<PlayerVO>();

	/**
	 * Set by onActivityResult so that the next onResume skips the hint animation once; onResume
	 * then resets it.
	 */
	private boolean resultFlag = false;

	private FacebookShare fbShare;
	private EmailShare emailShare;

	private WKSessionStores store;

	private Bitmap detectedGrayFaceBitmap;
	/**
	 * Face region cut from the picked photo by onDetectFace; it is shown in the round avatar and
	 * becomes the left picture of the shared image.
	 */
	private Bitmap mSrcBmpCopy;
	private RelativeLayout rlPanel1;
	private RelativeLayout rlPanel2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		imageLoader = ImageLoader.getInstance();

		mOptions = ImageUtils.getDisplayImageOptions(R.drawable.fb_no_avatar,
				R.drawable.fb_no_avatar);

		mActivity = (HomeActivity) getActivity();
		view = inflater.inflate(R.layout.star_sosie_tab, container, false);
		viewMode = VIEW_MODE_SINGLE;

		fbShare = new FacebookShare(this);
		// The Facebook UI helper is forwarded each lifecycle callback in this class, starting with
		// onCreate and the saved state here.
		fbShare.getUiHelper().onCreate(savedInstanceState);

		initData();

		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("type", EVENT_NAME);
		logEventFlurryAgent("Notification Opened", articleParams);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mActivity.updateHeaderBar(11,
				mActivity.getString(R.string.menu_star),
				R.drawable.action_button);

		// refresh relies on the views found by initData and picks the panel from the static ditect
		// flag.
		refresh();
		if (fbShare != null) {
			fbShare.getUiHelper().onResume();
		}
		if (viewMode == VIEW_MODE_SINGLE) {
			if (animMessage == null || !animMessage.isRunning) {
				// Example: on the fourth resume with no pending photo result, animateCount is
				// already 3, so no hint is shown.
				if (animateCount < MAX_COUNT_ANIMATION && !resultFlag) {
					animMessage = new AnimMessage(mActivity);
					animMessage.setContentMessage(mActivity
							.getString(R.string.find_out_your_resemblance));
					animContainer.removeAllViews();
					animContainer.addView(animMessage);
					animMessage.start();
					animateCount++;
				}
				resultFlag = false;
			} else {
				resultFlag = false;
			}
		}
	}

	private void refresh() {

		// Panel 1 is the photo-and-name entry state; panel 2 shows the ranked results together
		// with the share switch.
		if (!ditect) {
			mActivity.mImgSwichPlayer.setVisibility(View.GONE);
			rlPanel1.setVisibility(View.VISIBLE);
			rlPanel2.setVisibility(View.GONE);
		} else {
			mActivity.mImgSwichPlayer.setVisibility(View.VISIBLE);
			rlPanel1.setVisibility(View.GONE);
			rlPanel2.setVisibility(View.VISIBLE);
			if (view != null) {
				view.setBackgroundColor(getResources().getColor(
						R.color.white_color));
			}
			// Puts the face crop back into the round avatar when a detection has already produced
			// one.
			if (mSrcBmpCopy != null) {
				updateDetectedScreen(mSrcBmpCopy);
			}

			if (starAnimation != null) {
				starAnimation.start();
			}
		}
		if (!userName.equals("")) {
			txt_user_name.setText(userName);
			etUsserNameP1.setText(userName);
		}
		if (mActivity.imvSwitchPlayer != null){
		// The listener is attached again on every refresh, replacing the previous one on the same
		// view.
		mActivity.imvSwitchPlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mActivity != null) {
					if (!Utils.checkNetworkAvailable(mActivity)) {
						mActivity.showToastMassage(R.string.msg_no_network);
					} else {
						final CharSequence items[] = mActivity
								.getResources().getStringArray(
										R.array.entries_sharing_preference);

						AlertDialog.Builder builder = new AlertDialog.Builder(
								mActivity);
						builder.setTitle(
								mActivity
										.getString(R.string.share_via))
								.setItems(
										items,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int item) {
												// Sharing needs the face crop plus images of the
												// first three players; combineImages returns null if
												// any of them is missing or the template fails to
												// load.
												if (mSrcBmpCopy != null) {
													Bitmap player1 = getPlayerImageFromList(0);
													Bitmap player2 = getPlayerImageFromList(1);
													Bitmap player3 = getPlayerImageFromList(2);

													Bitmap sharePhoto = combineImages(mSrcBmpCopy,
															player1, player2, player3);
													if (sharePhoto == null) {
														WFLog.getInstance()
														.logE(
																"sharePhoto == null");
														mActivity
																.showToastMassage(R.string.fr_nothing_to_share);
													} else {
														// The PNG is written to the temp folder under a
														// millisecond timestamp name; only the Twitter
														// branch uses the saved path, while the other two
														// branches take the bitmap itself.
														Calendar c = Calendar
																.getInstance();
														String filePath = ImageUntils
																.saveImageToLocalfile(
																		"IMG_"
																				+ c.getTimeInMillis()
																				+ ".png",
																				sharePhoto,
																				ImageUntils
																				.getTempLocationFolder());

														// Positions follow
														// R.array.entries_sharing_preference: 0 posts to
														// Facebook, 1 opens TwitterShareActivity with the
														// message and the file path, and any other index
														// goes to email.
														if (item == 0) {
															String description = mActivity
																	.getString(R.string.share_star_result_email);
															fbShare.postPhotoToWall(
																	sharePhoto,
																	description);
														}else if(item == 1) {
															String message = mActivity
																	.getResources()
																	.getString(
																			R.string.fr_share_message)
																			+ " at "
																			+ Utils
																			.convertToDate(System
																					.currentTimeMillis());

															Intent intent = new Intent(
																	mActivity,
																	TwitterShareActivity.class);
															intent.putExtra(
																	"CON_KEY_MSG",
																	message);
															intent.putExtra(
																	"URL_IMAGE",
																	filePath);
															mActivity
															.startActivity(intent);

														} else {
															emailShare
															.shareStarSosie(
																	sharePhoto,
																	mActivity
																	.getString(R.string.fr_share_message));

														}
														dialog.dismiss();
													}

												} else {
													WFLog.getInstance().logE(
															"mSrcBmpCopy == null");
													mActivity
															.showToastMassage(R.string.fr_nothing_to_share);
												}

											}
										});
						builder.setPositiveButton(
								mActivity
										.getString(android.R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.show();
					}
				}
			}
		});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (fbShare != null) {
			fbShare.getUiHelper().onActivityResult(requestCode, resultCode,
					data);
		}

		if (viewMode == VIEW_MODE_SINGLE) {

			// Set before the result code is checked, so even a cancelled pick suppresses the next
			// hint animation.
			resultFlag = true;

			if (resultCode == android.app.Activity.RESULT_OK) {
				Bitmap mSrcBmp;
				switch (requestCode) {
				case PICK_FROM_CAMERA:
					if (data != null) {

						// TakePhotoActivity returns the saved file path in the "FILE_NAME" extra.
						srcImage = data
								.getStringExtra("FILE_NAME");
						WFLog.getInstance().logD(TAG,
								"Take a photo ok >>> " + srcImage);

						mSrcBmp = SosieEngine.getInstance().getBitmapFromPath(
								mActivity, srcImage);
						// Fallback decode of the same file, with 640 as the size argument; errors
						// are swallowed, so mSrcBmp can stay null, and DetectFace then reports a
						// failed detection.
						if (mSrcBmp == null) {
							File imageFile = new File(srcImage);
							if (imageFile.exists()) {
								try {
									mSrcBmp = ImageUntils.loadFromUrl(mActivity,
											imageFile.getAbsolutePath(), 640);
								} catch (OutOfMemoryError e) {

								} catch (Exception e) {

								}
							}
						}

						new DetectFace(mSrcBmp).execute();
					} else {
						WFLog.getInstance().logD(TAG,
								"failed to take a photo");
						mActivity
								.showToastMassage(R.string.fr_pick_photo_gallery_failed);
					}
					break;
				case PICK_FROM_FILE:

					// The gallery URI is resolved to a file path first through the media store,
					// then as a file-manager path; the pick is abandoned only when both return
					// null.
					mImageCaptureUri = data.getData();
					srcImage = mSosieEngine.getPathFromGallery(mImageCaptureUri,
							mActivity);
					if (srcImage == null) {
						srcImage = mSosieEngine
								.getPathFromFileManager(mImageCaptureUri);
					}

					if (srcImage == null) {
						mActivity
								.showToastMassage(R.string.fr_pick_photo_gallery_failed);
						break;
					}

					mSrcBmp = SosieEngine.getInstance().getBitmapFromPath(
							mActivity, srcImage);
					new DetectFace(mSrcBmp).execute();

					break;
				}
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		SosieEngine.destroy();
		if (fbShare != null) {
			fbShare.getUiHelper().onDestroy();
		}
	}

	@Override
	public void onPause() {
		if (fbShare != null) {
			fbShare.getUiHelper().onPause();
		}
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (fbShare != null) {
			fbShare.getUiHelper().onSaveInstanceState(outState);
		}
		super.onSaveInstanceState(outState);
	}

	private void initData() {
		store = WKSessionStores.getIntance();
		// True on a first run, until GetPlayerData loads players successfully and saves false.
		boolean first = store.getBoolean(
				"sosie_first", false);

		playerListView = (HorizontalListView) view
				.findViewById(R.id.player_image_list);
		userImage = (RoundedImageView) view.findViewById(R.id.user_image);
		txt_user_name = (EditText) view.findViewById(R.id.fr_user_name);
		animContainer = (RelativeLayout) view.findViewById(R.id.anim_container);
		rlPanel1 = (RelativeLayout) view.findViewById(R.id.panel1);
		rlPanel2 = (RelativeLayout) view.findViewById(R.id.panel2);
		etUsserNameP1 = (EditText) view.findViewById(R.id.panel1_fr_user_name);
		rluserImage = (RelativeLayout) view.findViewById(R.id.panel1_img_capture);

		starAnimation = (StarTouchAnimation) view
				.findViewById(R.id.star_animation);

		emailShare = new EmailShare(mActivity);

		mSrcBmpCopy = null;

		mSosieEngine = SosieEngine.getInstance();

		// On a first run, static result state left by an earlier instance is discarded, so panel 1
		// is shown.
		if (first) {
			ditect = false;
			userName = "";
			mSrcBmpCopy = null;
		}

		// Any scroll of the result list stops the star animation that refresh starts.
		playerListView.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {

			@Override
			public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
				if (starAnimation != null) {
					starAnimation.stop();
				}
			}
		});
		etUsserNameP1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the panel 1 name box feeds the static userName; refresh copies that value
				// into both name fields.
				userName = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		// Player loading starts here; when it completes it triggers the file writing whose output
		// onDetectFace later reads.
		new GetPlayerData().execute();

		String temp[] = {
				mActivity.getString(R.string.fr_pick_photo_camera),
				mActivity.getString(R.string.fr_pick_photo_gallery) };

		selectItemAdapter = new ArrayAdapter<String>(mActivity,
				android.R.layout.select_dialog_item, temp);
		selectBuilder = new AlertDialog.Builder(mActivity);
		selectBuilder.setTitle(mActivity
				.getString(R.string.fr_pick_photo_title));

		selectBuilder.setAdapter(selectItemAdapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Item 0 is the camera entry in temp, matching PICK_FROM_CAMERA; any other
						// item shows a guide dialog whose button opens the gallery chooser.
						if (item == PICK_FROM_CAMERA) {
							Intent intent = new Intent(mActivity,
									TakePhotoActivity.class);
							mActivity.startActivityForResult(intent, PICK_FROM_CAMERA);

						} else {
							WFCustomDialog.WFDialogListener listener = new WFCustomDialog.WFDialogListener() {
								@Override
								public void onButtonClick() {
									Intent intent = new Intent(
											Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									mActivity.startActivityForResult(Intent.createChooser(intent, "Complete action using"),
											PICK_FROM_FILE);
								}
							};

							WFCustomDialog.showAlertDialog(mActivity, mActivity.getString(R.string.choose_photo_guide),
									null, false, listener);

						}
					}
				});
		// One dialog is built here and reused by both tap targets below.
		final AlertDialog dialog = selectBuilder.create();

		userImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.show();
			}
		});

		rluserImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.show();
			}
		});
	}

	/**
	 * Sorts players in place by popular_name in ascending order; a null list is left untouched.
	 */
	private static void sortPlayer(Vector<PlayerVO> list) {
		if (list != null) {
			Comparator<PlayerVO> comparator = new Comparator<PlayerVO>() {
				@Override
				public int compare(PlayerVO lhs, PlayerVO rhs) {
					return lhs.popular_name.compareTo(rhs.popular_name);
				}
			};

			Collections.sort(list, comparator);
		}
	}

	/**
	 * Writes the finder and classifier config files and one set per player on a new thread, with
	 * no callback to the UI. IO errors are only printed, and any failure skips all writes after
	 * it.
	 */
	private void initDataForFR() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					mSosieEngine.writeFinderConfigFiles(true, mActivity);
					mSosieEngine.writeClassifyConfigFiles(true, mActivity);
					for (int i = 0; i < playerList.size(); i++) {
						mSosieEngine.writeClssifyPlayerFiles(
								playerList.get(i).id, mActivity);
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};

		Thread thread = new Thread(task);
		thread.start();
	}

	/**
	 * With image true, the current photo and detection flag are kept and only every player's score
	 * is zeroed; with false, ditect is also cleared and the empty avatar is restored.
	 */
	private void resetScreen(boolean image) {
		if (!image) {
			ditect = false;
			userImage.setBackgroundResource(R.drawable.user_none);
			userImage.setImageBitmap(null);
		}
		for (PlayerVO p : playerList) {
			p.frPercent = 0;
		}

		if (adapter != null) {
			adapter.refill(playerList);
		}
	}

	private void updateDetectedScreen(Bitmap bm) {
		userImage.setBackgroundResource(R.drawable.user_mask);
		userImage.setImageBitmap(bm);
	}

	/**
	 * Marks success, reorders playerList so the highest scores come first, and pushes it to the
	 * adapter before refresh switches to panel 2.
	 */
	private void detectOK() {
		ditect = true;
		Collections.sort(playerList, new MyIntComparable());
		if (adapter == null) {
			adapter = new HorizontalAdapter(mActivity, playerList);
			playerListView.setAdapter(adapter);
		} else {
			adapter.refill(playerList);
		}

		refresh();
	}

	/**
	 * Creates the adapter if none exists yet so the list can still be shown, then clears the photo
	 * and all scores.
	 */
	public void detectFail() {

		if (adapter == null) {
			adapter = new HorizontalAdapter(mActivity, playerList);
			playerListView.setAdapter(adapter);
		}

		resetScreen(false);
		mActivity.showToastMassage(R.string.fr_detect_fail);
	}

	/**
	 * Detect and compare
	 */
	public boolean onDetectFace(Bitmap mFaceBitmap) {
		WFLog.getInstance().logD(TAG, "onDetectFace start");
		FRSDK frSdk = FRSDK.getInstance();

		// A null bitmap or a missing SDK instance falls through to the final false.
		if(mFaceBitmap != null && frSdk != null){
		try{


			Bitmap.Config config = mFaceBitmap.getConfig();
			// Input that is not ARGB_8888 is copied to that format before any native call; the
			// copy is immutable.
			if (config != Bitmap.Config.ARGB_8888) {
				mFaceBitmap = mFaceBitmap.copy(Bitmap.Config.ARGB_8888, false);
			}
			//Configure Finder
			String finderPathFace = mSosieEngine.getFilePath(true, mSosieEngine.HAARCASCADE_FRONTALFACE_ALT_XML, mActivity);
			String finderPathHist = mSosieEngine.getFilePath(true, mSosieEngine.HIST_MODEL_BMP, mActivity);
			String finderPathMask = mSosieEngine.getFilePath(true, mSosieEngine.MASK_BMP, mActivity);

			// Detection is configured from the three finder files that initDataForFR writes.
			boolean loadFinderConfigResult = frSdk.loadFinderConfig(finderPathFace, finderPathHist, finderPathMask);

			// The four values returned here are used below as x, y, width and height for the crop.
			int[] detectFaceRectResult = frSdk.detectFaceRect(mFaceBitmap);


			byte[] detectedGrayFaceData = frSdk.getDetectedGrayFaceData();

			// Non-null gray face data is the success signal; the crop and the scores are produced
			// only in this branch.
			if (detectedGrayFaceData != null) {
				mSrcBmpCopy = Bitmap.createBitmap(mFaceBitmap, detectFaceRectResult[0], detectFaceRectResult[1], detectFaceRectResult[2], detectFaceRectResult[3]);


				detectedGrayFaceBitmap = BitmapFactory.decodeByteArray(detectedGrayFaceData, 0, detectedGrayFaceData.length);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inDither = false;
				detectedGrayFaceBitmap = BitmapFactory.decodeByteArray(detectedGrayFaceData, 0, detectedGrayFaceData.length, options);

				//配置分类器
				String classifyPathSvm = mSosieEngine.getFilePath(true, mSosieEngine.SVM_XML, mActivity);
				String classifyPathLabel = mSosieEngine.getFilePath(true, mSosieEngine.LABEL_TXT, mActivity);
				String classifyPathModel = mSosieEngine.getFilePath(true, mSosieEngine.MODEL_TXT, mActivity);
				boolean loadClassifierConfigResult = frSdk.loadClassifierConfig(classifyPathSvm, classifyPathLabel, classifyPathModel);
				Log.e("FRSDK2", "loadClassifierConfigResult=" + loadClassifierConfigResult);

				// Each player has its own three classifier files, fetched by index 0, 1 and 2, and
				// is scored against the decoded gray face.
				for (int i = 0; i < playerList.size(); i++) {
					String classifyPathPlayerSvm = mSosieEngine.getPlayerClassifyFilePath(playerList.get(i).id, 0);
					String classifyPathPlayerLabel = mSosieEngine.getPlayerClassifyFilePath(playerList.get(i).id, 1);
					String classifyPathPlayerModel = mSosieEngine.getPlayerClassifyFilePath(playerList.get(i).id, 2);

					float compareResult = frSdk.checkSampleWithImage(detectedGrayFaceBitmap, classifyPathPlayerSvm, classifyPathPlayerLabel, classifyPathPlayerModel);
					// Scores are clamped to 0.6–0.95 before scaling, so frPercent lies between 0
					// and 87. For example, 0.8 gives (0.8 − 0.6) / 0.4 × 100 = 50, and 0.97 is
					// clamped to 0.95, which gives 87.
					if (compareResult > 0.95f) {
						compareResult = 0.95f;
					} else if (compareResult < 0.6f) {
						compareResult = 0.6f;
					}

					// scale the clamped score to a percentage
					playerList.get(i).frPercent = (int) (((compareResult - 0.6f) / 0.4f) * 100);
				}

				return true;
			} else {
				return false;
			}
		}catch(OutOfMemoryError e){
		} catch(Exception e){
		}
		}
		// Reached for null input or after a caught out-of-memory error or exception; DetectFace
		// turns this false into detectFail.
		return false;
	}

	/**
	 * Runs onDetectFace off the UI thread behind a progress dialog that cannot be cancelled, then
	 * calls detectOK or detectFail on the UI thread.
	 */
	public class DetectFace extends AsyncTask<Void, Void, Boolean> {
		private Bitmap mBitmap;
		ProgressDialog progressDialog;

		public DetectFace(Bitmap bitmap) {
			mBitmap = bitmap;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Before detection starts, the old scores are zeroed and the picked photo, even a null
			// one, is put into the avatar.
			resetScreen(true);
			updateDetectedScreen(mBitmap);

			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(mActivity.getString(R.string.processing_data));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return onDetectFace(mBitmap);
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (result) {
				detectOK();
			} else {
				detectFail();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Orders by frPercent in descending order; Collections.sort is stable, so equal scores keep
	 * their existing order.
	 */
	public class MyIntComparable implements Comparator<PlayerVO> {
		@Override
		public int compare(PlayerVO o1, PlayerVO o2) {
			return o1.frPercent > o2.frPercent ? -1 : (o1.frPercent == o2.frPercent ? 0 : 1);
		}
	}

	/**
	 * Loads players through a fallback chain: PlayerProxy first, then the local database, then
	 * Transporter's CDN data.
	 */
	class GetPlayerData extends AsyncTask<Void, Void, Vector<PlayerVO>> {
		boolean first;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			store = WKSessionStores.getIntance();
			// Read on the UI thread before the background step runs, then passed to PlayerProxy.
			first = store.getBoolean(
					"sosie_first", false);
		}

		@Override
		protected Vector<PlayerVO> doInBackground(Void... params) {
			Vector<PlayerVO> result = PlayerProxy.getPlayerListSosie(first);

			// The fallback runs only when the proxy returns null or nothing. Fallback players get
			// frPercent 0, the entry with id "561" is skipped, and the rest are sorted by name; a
			// proxy result is used as it comes.
			if (result == null || result.size() == 0) {
				if (result == null) {
					result = new Vector<PlayerVO>();
				}
				Vector<PlayerVO> tmp = DBHelper.getInstance()
						.getPlayerTable().getAllPlayers();
				if(tmp==null || tmp.size() == 0) {
					tmp = Transporter.getInstance().getPlayerCDNData();
				}
				if(tmp !=null){
					for(PlayerVO player : tmp){
						player.frPercent = 0;
						if(!player.id.equals("561")){
							result.add(player);
						}
					}
					sortPlayer(result);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Vector<PlayerVO> result) {

			// An empty result leaves the list, the adapter and the "sosie_first" flag unchanged,
			// so the next start is again treated as a first run.
			if (result != null && result.size() > 0) {
				if (playerList == null) {
					playerList = new Vector<PlayerVO>();
				} else {
					playerList.clear();
				}
				// Contents are replaced in place so other holders of playerList see the new
				// players; a fresh adapter is attached anyway.
				playerList.addAll(result);

				adapter = new HorizontalAdapter(mActivity, playerList);
				playerListView.setAdapter(adapter);

				// File writing needs the player ids, so it starts only after the list is filled.
				initDataForFR();

				if (first)
					store.saveBoolean(
							"sosie_first", false);

			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Builds the share picture at the template's size: the photos first, then the template drawn
	 * over them, then the text.
	 */
	public Bitmap combineImages(Bitmap c, Bitmap s1, Bitmap s2, Bitmap s3) {
		Bitmap cs = null;
		if (c == null || s1 == null || s2 == null || s3 == null) {
			WFLog.getInstance().logE(
					"combineImages",
					"c == null || s1 == null|| s2 == null || s3 == null "
							+ c + "  " + s1 + "  " + s2 + "  " + s3);
			return null;
		}

		// This local shadows the static userName; the value comes from the panel 2 field, trimmed,
		// and stays empty when that field is blank.
		String userName = "";
		if (txt_user_name.getText().toString().trim().length() > 0) {
			userName = txt_user_name.getText().toString().trim();
		}

		// The template is loaded synchronously from assets; its size sets the output size, and the
		// coordinates below are laid out for it.
		Bitmap bg = imageLoader.loadImageSync("assets://sosie/sosie_post.png");

		if (bg == null) {
			WFLog.getInstance().logE("combineImages", "bg == null");
			return null;
		}

		try {
			cs = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(),
					Bitmap.Config.ARGB_8888);

		} catch (OutOfMemoryError e) {

		}
		if (cs == null) {
			WFLog.getInstance().logE("combineImages", "cs == null");
			return null;
		}

		/*
		 * photo original : 20 211 --> 238 430
		 */
		Canvas comboImage = new Canvas(cs);
		// One Rect is reused for every box; each drawBitmap scales its whole source into it, so
		// the face crop becomes 218 by 219 pixels and each player image 160 by 160.
		Rect dst = new Rect();
		dst.left = 20;
		dst.top = 211;
		dst.right = 238;
		dst.bottom = 430;
		comboImage.drawBitmap(c, null, dst, null);

		/*
		 * photo player : 160px * 160px 419 12 --> 579 172
		 */
		dst.left = 419;
		dst.top = 12;
		dst.right = 579;
		dst.bottom = 172;

		comboImage.drawBitmap(s1, null, dst, null);

		/*
		 * 419 221 --> 579 381
		 */
		dst.left = 419;
		dst.top = 221;
		dst.right = 579;
		dst.bottom = 381;

		comboImage.drawBitmap(s2, null, dst, null);
		/*
		 *  419 420 --> 579 580
		 */
		dst.left = 419;
		dst.top = 420;
		dst.right = 579;
		dst.bottom = 580;

		comboImage.drawBitmap(s3, null, dst, null);

		// Drawn after the photos with the default paint, so the photos stay visible only where the
		// template is transparent.
		comboImage.drawBitmap(bg, 0, 0, null);
		TextPaint paint = new TextPaint();
		/*
		 * 265 76 --> 376 170
		 */
		paint.setColor(Color.RED);
		paint.setTextSize(28);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);

		dst.left = 265;
		dst.top = 76;
		dst.right = 376;
		dst.bottom = 170;
		// Percentages and names come from positions 0 to 2 of playerList, which hold the top
		// scores after detectOK's sort; the caller has already required three player images, and
		// those exist only when the list has three entries.
		drawRectText(playerList.get(0).frPercent + "%", comboImage, dst, paint);

		/*
		 * 265 283 --> 376 378
		 */
		dst.left = 265;
		dst.top = 283;
		dst.right = 376;
		dst.bottom = 378;
		drawRectText(playerList.get(1).frPercent + "%", comboImage, dst, paint);
		/*
		 * 265 490 --> 376 585
		 */
		dst.left = 265;
		dst.top = 490;
		dst.right = 376;
		dst.bottom = 585;
		drawRectText(playerList.get(2).frPercent + "%", comboImage, dst, paint);
		/*
		 * 398 172 --> 597 209
		 */
		paint.setColor(Color.WHITE);
		paint.setTextSize(20);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		dst.left = 398;
		dst.top = 172;
		dst.right = 597;
		dst.bottom = 209;
		// Names pass through Utils.getString with 25 before drawRectText, which can still drop
		// characters from both ends if the result is wider than the 199-pixel box.
		drawRectText(
				Utils.getString(playerList.get(0).popular_name, 25),
				comboImage, dst, paint);

		/*
		 * 398 383 --> 597 418
		 */
		dst.left = 398;
		dst.top = 383;
		dst.right = 597;
		dst.bottom = 418;

		drawRectText(
				Utils.getString(playerList.get(1).popular_name, 25),
				comboImage, dst, paint);
		/*
		 * 389 593 --> 597 629
		 */
		dst.left = 389;
		dst.top = 593;
		dst.right = 597;
		dst.bottom = 629;
		drawRectText(
				Utils.getString(playerList.get(2).popular_name, 25),
				comboImage, dst, paint);

		/*
		 * 0,100 --> 280,150
		 */

		dst.left = 0;
		dst.top = 100;
		dst.right = 280;
		dst.bottom = 150;
		paint.setTextSize(23);
		paint.setColor(Color.WHITE);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		drawRectText(mActivity.getString(R.string.star_sosie_share_title), comboImage, dst, paint);

		/*
		 * 0,145 --> 280, 185
		 */
		if (userName != null && userName.length() > 0) {
			dst.left = 0;
			dst.top = 145;
			dst.right = 280;
			dst.bottom = 185;
			paint.setTextSize(16);
			paint.setColor(Color.WHITE);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			drawRectText(mActivity.getString(R.string.star_sosie_share_detail) + " " + userName, comboImage,
					dst, paint);
		}

		/*
		 * 0,580 --> 280, 620
		 */

		dst.left = 0;
		dst.top = 580;
		dst.right = 280;
		dst.bottom = 620;
		paint.setTextSize(16);
		paint.setColor(Color.WHITE);
		drawRectText(mActivity.getString(R.string.wisfan_app_link), comboImage,
				dst, paint);

		return cs;
	}

	private Bitmap getPlayerImageFromList(int index) {
		if (playerList != null && playerList.size() > index) {
			PlayerVO player = playerList.get(index);
			// The image is requested at 188 by 188 and then centre-cropped to a square on its
			// shorter side. A null result is returned as it is, so combineImages gives up.
			ImageSize targetSize = new ImageSize(188, 188);

			Bitmap playerImage = imageLoader.loadImageSync(player.image,
					targetSize, mOptions);
			if (playerImage == null) {
				return null;
			}

			int imgWidth = playerImage.getWidth();
			int imgHeight = playerImage.getHeight();

			// For example, a 150 by 188 result is cropped to 150 by 150, and a 188 by 120 result
			// to 120 by 120.
			if (imgWidth < imgHeight) {
				playerImage = ImageUtils.cropCenterBitmap(playerImage, imgWidth,
						imgWidth);
			} else {
				playerImage = ImageUtils.cropCenterBitmap(playerImage,
						imgHeight, imgHeight);
			}

			return playerImage;
		}

		return null;
	}

	private void drawRectText(String text, Canvas canvas, Rect r,
			Paint textPaint) {
		// pad the text with a trailing space
		text = text + " ";

		// breakText counts how many characters fit in the box width, and centring that count
		// within the string drops equal parts from both ends when the text is too wide. For
		// example, "87% " has 4 characters; if only 2 fit, start is 1 and "7%" is drawn. The
		// centre y serves as the baseline, and the callers' Paint.Align.CENTER centres the text on
		// x.
		int n = textPaint.breakText(text, true, r.width(), null);
		int start = (text.length() - n) / 2;// 居中
		// then draw the resulting substring
		canvas.drawText(text, start, start + n, r.exactCenterX(),
				r.exactCenterY(), textPaint);
	}
}
