/*
 * Screen for composing a fans cheering post and sending it to the server. onCreate keeps the
 * attached photo bytes, shows a preview and wires the back and send buttons. Send runs post(),
 * which checks the input and the network and then starts PostCheeringTask. The task Base64-encodes
 * the photo in the background and sends it through Transporter. Its onPostExecute either hands the
 * new post back and finishes, or shows an error and stays open. The mPosting flag, shared by
 * post() and the task, keeps a second send from starting while one is running.
 */
package com.dorvovio.wisefans.solarimpulse.view.fanscheering;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.ActivityBase;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.model.vo.FansCheering;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes a new fans cheering post: a text, a photo, or both. The photo comes from the caller as
 * PNG bytes in the "attach_photo" extra. On success the new post is returned to the caller under
 * "news_cheering_added" with RESULT_OK; backing out returns RESULT_CANCELED.
 */
public class PostActivity extends ActivityBase {
	public static final String EXTRA_ATTACH_PHOTO = "attach_photo";
	public static final String EXTRA_NEW_CHEERING = "news_cheering_added";

	private EditText mEdtMessage;
	private ImageView mImgPhoto;
	private byte[] mPhotoBytes;
	private boolean mPosting = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("type", "Fans cheering post");
		logEventFlurryAgent("Screen opened", articleParams);

		setContentView(R.layout.post_cheering_layout);
		// This is set before anything else, so every exit except a successful post leaves the
		// caller with RESULT_CANCELED. A failed send keeps the user on this screen.
		setResult(RESULT_CANCELED);

		mEdtMessage = (EditText) findViewById(R.id.edt_post_message);
		mImgPhoto = (ImageView) findViewById(R.id.img_post_photo);
		View btnBack = findViewById(R.id.btn_post_back);
		Button btnSend = (Button) findViewById(R.id.btn_post_send);

		// The raw bytes are kept because they are what gets sent. The decoded bitmap is only used
		// for the preview.
		mPhotoBytes = getIntent().getByteArrayExtra(EXTRA_ATTACH_PHOTO);
		if (mPhotoBytes != null) {
			Bitmap photo = BitmapFactory.decodeByteArray(mPhotoBytes, 0, mPhotoBytes.length);
			mImgPhoto.setImageBitmap(photo);
			mImgPhoto.setVisibility(View.VISIBLE);
		} else {
			mImgPhoto.setVisibility(View.GONE);
		}

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				post();
			}
		});
	}

	private void post() {
		// mPosting becomes true in onPreExecute, which runs on the UI thread inside execute().
		// Because of that, a second tap before the answer arrives returns here.
		if (mPosting)
			return;
		String message = mEdtMessage.getText().toString().trim();
		// A post needs at least a text or a photo.
		if (message.length() == 0 && mPhotoBytes == null) {
			showToastMassage(R.string.post_empty_input);
			return;
		}
		if (!Utils.checkNetworkAvailable(getApplicationContext())) {
			showToastMassage(R.string.msg_no_network);
			return;
		}
		hideKeyBoard();
		// A blank text is sent as null. For example, "   " trims to "" and the post carries only
		// the photo.
		new PostCheeringTask(message.length() > 0 ? message : null).execute();
	}

	private class PostCheeringTask extends AsyncTask<Void, Void, FansCheering> {
		private String message;

		PostCheeringTask(String message) {
			this.message = message;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPosting = true;
			showProgressDialog(getString(R.string.sending));
		}

		@Override
		protected FansCheering doInBackground(Void... params) {
			String image = null;
			if (mPhotoBytes != null)
				image = Base64.encodeToString(mPhotoBytes, Base64.DEFAULT);
			return Transporter.getInstance().postCheering(message, image);
		}

		@Override
		protected void onPostExecute(FansCheering result) {
			super.onPostExecute(result);
			// The flag is cleared before the result is checked, so the user can tap send again
			// after a failure.
			mPosting = false;
			closeProgressDialog();
			// postCheering marks a failure with id -1; an empty answer leaves status unset.
			if (result.fansCheeringId != FansCheering.ERROR_CODE && result.status != null) {
				showToastMassage(R.string.post_cheering_success);
				Intent data = new Intent();
				// The whole FansCheering object travels back to the caller as an intent extra.
				data.putExtra(EXTRA_NEW_CHEERING, result);
				setResult(RESULT_OK, data);
				finish();
			} else {
				String error = getString(R.string.post_cheering_failed);
				// The server's status text, when it has one, is added after the generic failure
				// message.
				if (result.status != null && result.status.length() > 0)
					error = error + " " + result.status;
				showToastMassage(error);
			}
		}
	}
}
