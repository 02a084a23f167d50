/*
 * Shows one search result in full: its title, its description, a shortened link and, for image and
 * video results, a picture loaded from its URL. The intent's extras fill the fields, and the type
 * string decides whether the picture is loaded or the progress bar is hidden at once. Tapping the
 * description or the picture posts a message to the handler shared through ActivityBase, then
 * opens the result's URL in an app that can view it.
 */
package com.dorvovio.wisefans.solarimpulse.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.media.provider.MediaWebService;
import com.dorvovio.wisefans.solarimpulse.media.util.ImageUntils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SearchedFullViewActivity extends ActivityBase {
	private RelativeLayout rlBack;
	private ImageView iv;
	private ProgressBar waitingDlg;
	private String sUrl = "";
	private String sTitle = "";
	private String sDesc = "";
	private String sImageURL = "";
	private String sType = "";
	/**
	 * Thumbnail size is 100 by 100 unless the intent supplies thumbWidth and thumbHeight; for
	 * videos, the real size of a cached file replaces it.
	 */
	private int sThumbWidth = 100;
	private int sThumbheight = 100;
	private final int DEFAULT_THUMB_SIZE = 100;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_detail_result);

		// Display image options
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.search_detail_default)
				.showImageOnFail(R.drawable.search_detail_default)
				.cacheInMemory(false).cacheOnDisc(true)
				.resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		Intent itGetContent = getIntent();
		sTitle = itGetContent.getStringExtra("title");
		sUrl = itGetContent.getStringExtra("url");
		sDesc = itGetContent.getStringExtra("desc");
		sImageURL = itGetContent.getStringExtra("imageURL");
		// The type extra has no default and is later compared through its own equalsIgnoreCase, so
		// callers pass it.
		sType = itGetContent.getStringExtra("type");
		sThumbWidth = itGetContent.getIntExtra("thumbWidth", DEFAULT_THUMB_SIZE);
		sThumbheight = itGetContent.getIntExtra("thumbHeight",DEFAULT_THUMB_SIZE);

		TextView title = (TextView) findViewById(R.id.txt_title);
		title.setText(sTitle);

		TextView desc = (TextView) findViewById(R.id.tv_desc);
		desc.setText(sDesc);

		rlBack = (RelativeLayout) findViewById(R.id.btn_back);
		rlBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		iv = (ImageView) findViewById(R.id.imv_thumbnail);
		waitingDlg = (ProgressBar) findViewById(R.id.pro_loading);
		// With no image URL there is nothing to wait for, so the spinner is hidden at once.
		if (sImageURL == null || sImageURL.equals("")) {
			waitingDlg.setVisibility(View.GONE);
		}

		TextView link = (TextView) findViewById(R.id.tv_link);
		link.setText(Html.fromHtml("<a href=\"" + sUrl + "\">"
				+ trimLink(sUrl) + "</a>"));
		link.setMovementMethod(LinkMovementMethod.getInstance());
		desc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performAction();
			}
		});

		// Image and video results load their picture, and news and web results only hide the
		// spinner; any other type leaves the spinner visible.
		if (sType.equalsIgnoreCase("Image")) {
			displayImage(sImageURL, iv, mOptions);
		} else if (sType.equalsIgnoreCase("News")) {
			waitingDlg.setVisibility(View.GONE);
		} else if (sType.equalsIgnoreCase("Video")) {
			// Before loading a video picture, the view is sized from a file in the temp folder
			// named by the URL's hash code when that file exists, and otherwise from the intent's
			// thumbnail size.
			setImageSize(ImageUntils.getTempLocationFolder() + String.valueOf(sImageURL.hashCode()));
			displayImage(sImageURL, iv, mOptions);

		} else if (sType.equalsIgnoreCase("Web")) {
			waitingDlg.setVisibility(View.GONE);
		}

		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				performAction();

			}
		});
		
		// Flurry
		Map<String,String> articleParams = new HashMap<String, String>();
		articleParams.put("type", "WISearch");
		logEventFlurryAgent("Screen opened",articleParams);
	}

	private void displayImage(String imageUri, ImageView iv,
			DisplayImageOptions options) {
		mImageLoader.displayImage(imageUri, iv, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String uri, View view) {

					}

					@Override
					public void onLoadingFailed(String uri, View view,
							FailReason failReason) {
						// Any failure hides the spinner and shows the no-network message, whatever
						// the fail reason.
						waitingDlg.setVisibility(View.GONE);
						Toast.makeText(SearchedFullViewActivity.this,
								getString(R.string.msg_no_network),
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onLoadingComplete(String uri, View view,
							Bitmap loadedImage) {
						waitingDlg.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String uri, View view) {
						waitingDlg.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * inJustDecodeBounds reads only the width and height from the file without building a bitmap;
	 * when the file exists, the spinner is hidden as well.
	 */
	private void setImageSize(String fname) {
		File f = new File(fname);
		if (f.exists()) {
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fname, bitmapOptions);
			sThumbWidth = bitmapOptions.outWidth;
			sThumbheight = bitmapOptions.outHeight;
			waitingDlg.setVisibility(View.GONE);
			// The view's layout size is changed only when an image URL is present.
			if (sImageURL != null && !sImageURL.equals("")) {
				iv.getLayoutParams().height = sThumbheight;
				iv.getLayoutParams().width = sThumbWidth;
			}
		} else {
			if (sImageURL != null && !sImageURL.equals("")) {
				iv.getLayoutParams().height = sThumbheight;
				iv.getLayoutParams().width = sThumbWidth;
			}
		}

	}

	private void performAction() {
		// Posts what 1 to the handler shared through ActivityBase before the viewer opens.
		Message msgObj = ActivityBase.handler.obtainMessage();
		msgObj.what = 1;
		ActivityBase.handler.sendMessage(msgObj);

		// Opens sUrl in an app that handles ACTION_VIEW for it.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
		startActivity(i);
	}

	private String trimLink(String vInput) {
		String vOuput = null;
		if (vInput != null) {
			vOuput = vInput;
			vOuput = MediaWebService.getInstance(this).replaceStr(vOuput,
					"http://", "");
			vOuput = MediaWebService.getInstance(this).replaceStr(vOuput,
					"https://", "");
			int iCharPosition = vOuput.indexOf("/");
			if (iCharPosition > 0) {
				vOuput = vOuput.substring(0, iCharPosition);
			}
		}
		return vOuput;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
