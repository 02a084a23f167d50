/*
 * Shows a friend's cached thumbnail, then on a background thread fetches the full-size photo,
 * finds a face in it with FRSDK, scores that face against each player's classifier and stores the
 * top three matches through SosieEngine. onCreate loads the thumbnail, copies the player list from
 * PlayerProxy and starts the worker thread. The worker calls onDetectFace and then reports the
 * outcome to mHandler on the UI thread. mHandler turns each message into a UI step: MSG_SET_FACE
 * shows the outlined face and a progress dialog, while MSG_FINISH and MSG_DETECT_FAILED close the
 * dialog and finish with RESULT_OK or RESULT_CANCELED. bmpFaceDetected is written on the worker
 * and read by the handler only after MSG_SET_FACE arrives.
 */
package com.dorvovio.wisefans.solarimpulse.app;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.dorvovio.wisefans.fr.jni.FRSDK;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.media.util.ImageUntils;
import com.dorvovio.wisefans.solarimpulse.media.util.ImportFile;
import com.dorvovio.wisefans.solarimpulse.model.PlayerProxy;
import com.dorvovio.wisefans.solarimpulse.model.vo.FBPhotoShareVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;
import com.dorvovio.wisefans.solarimpulse.sosie.SosieEngine;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class ImageFaceDetectorActivity extends ActivityBase{

    private String thumbURL;
    private String detailURL;
    private String friendName;
    private String friendID;
    private SosieEngine mSosieEngine;
    private ImageView mImv;
    /**
     * Message codes passed from the worker thread to mHandler.
     */
    private final int MSG_DETECT_SUCCESS = 1;
    private final int MSG_DETECT_FAILED = 2;
    private final int MSG_SET_FACE = 3;
    private final int MSG_FINISH = 4;


    /**
     * Copy of the photo with the face rectangle drawn on it; onDetectFace assigns it before
     * sending MSG_SET_FACE, so the handler never reads it unset.
     */
    private Bitmap bmpFaceDetected = null;
    /**
     * Filled once in onCreate; onDetectFace writes each player's frPercent and then sorts the list
     * in place, so after a successful detection index 0 is the best match.
     */
    private Vector<PlayerVO> playerList = new Vector<PlayerVO>();

    // Handler message
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Failure and success both close the progress dialog and finish the activity; they
                // differ only in the result code returned to the caller.
                case MSG_DETECT_FAILED:
                    closeProgressDialog();
                    setResult(RESULT_CANCELED);
                    finish();

                    break;

                // MSG_SET_FACE shows the detected face and opens the progress dialog, which is
                // closed by the MSG_FINISH or MSG_DETECT_FAILED that follows.
                case MSG_SET_FACE:
                    mImv.setImageBitmap(bmpFaceDetected);
                    showProgressDialogOnTop(getString(R.string.processing_data));
                    break;

                case MSG_FINISH:
                    closeProgressDialog();
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_full_view_detector);

        mImv = (ImageView)findViewById(R.id.imv_portrait);

        mSosieEngine = SosieEngine.getInstance();

        thumbURL = getIntent().getStringExtra("friend_photo_thumb");
        detailURL = getIntent().getStringExtra("friend_photo_url");
        friendName = getIntent().getStringExtra("friend_name");
        friendID = getIntent().getStringExtra("friend_id");

        String filePath = "";
        Bitmap img = null;

        // The cache file name is the Base64 SHA-1 of the thumbnail URL under the temp folder, so
        // the same URL always maps to the same file.
        try{
            filePath = ImageUntils.getTempLocationFolder() + ImageUntils.genSHA1InBase64(thumbURL);
        } catch (NoSuchAlgorithmException e1) {
            filePath = "";
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            filePath = "";
            e.printStackTrace();
        }catch (Exception e){
        }

        // A cached thumbnail is decoded at THUMBNAIL_SIZE_WIDTH; when the file is missing or fails
        // to load with an IOException, the wf_no_image placeholder is shown instead.
        File f = new File(filePath);
        if (f.exists()) {
            try {
                img = ImageUntils.loadFromUrl(ImageFaceDetectorActivity.this, filePath,
                        ImageUntils.THUMBNAIL_SIZE_WIDTH);
                mImv.setImageBitmap(img);
            } catch (IOException e) {
                img = BitmapFactory.decodeResource(getResources(), R.drawable.wf_no_image);
                mImv.setImageBitmap(img);
            }
        }  else {
            img = BitmapFactory.decodeResource(getResources(), R.drawable.wf_no_image);
            mImv.setImageBitmap(img);
        }


        /**
         * Fill players data  to compare
         */
        playerList.addAll(PlayerProxy.getPlayerList());

        // Load the full-size image in the background
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread because it may download the image and runs face
                // recognition; every view change goes back through runOnUiThread or mHandler.
                try {
                    String filePath = null;
                    try {
                        filePath = ImageUntils.getTempLocationFolder() + ImageUntils.genSHA1InBase64(detailURL);
                    } catch (NoSuchAlgorithmException e1) {
                        e1.printStackTrace();
                    }

                    // When the full-size image is not cached, it is fetched with fetchTempImage
                    // under the same hashed name that filePath ends with, and then decoded from
                    // filePath.
                    File f = new File(filePath);
                    if (!f.exists()){
                        String fileName = "";
                        try {
                            fileName = ImageUntils.genSHA1InBase64(detailURL);
                        } catch (NoSuchAlgorithmException e1) {
                            fileName = "";
                            e1.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            fileName = "";
                            e.printStackTrace();
                        }

                        new ImportFile().fetchTempImage(detailURL, fileName);
                    }

                    // The full-size image is shown as soon as it decodes, before detection starts.
                    final Bitmap bitmap = ImageUntils.loadFromUrl(ImageFaceDetectorActivity.this, filePath, 600);
                    if (bitmap != null) {
                        ImageFaceDetectorActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mImv.setImageBitmap(bitmap);
                            }
                        });
                    }
                    // Short-circuits when decoding gave null, so onDetectFace is never called with
                    // a null bitmap.
                    final boolean detected = bitmap != null && onDetectFace(bitmap);

                    // Any MSG_SET_FACE was queued earlier by onDetectFace, so it is handled before
                    // the final MSG_FINISH or MSG_DETECT_FAILED sent here. A null bitmap and a
                    // failed detection both show the same toast.
                    ImageFaceDetectorActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (bitmap != null) {
                                if (detected) {
                                    mHandler.sendEmptyMessage(MSG_FINISH);
                                } else {
                                    showToastMassage(R.string.no_face_detected);
                                    mHandler.sendEmptyMessage(MSG_DETECT_FAILED);
                                }
                            }
                            else {
                                showToastMassage(R.string.no_face_detected);
                                mHandler.sendEmptyMessage(MSG_DETECT_FAILED);
                            }
                        }
                    });
                } catch (IOException e1) {
                    e1.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_DETECT_FAILED);
                }
            }
        };


        Thread thread = new Thread(runnable);
        thread.start();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
    }

    /**
     * Detect face and compare it with every player
     */
    private boolean onDetectFace(Bitmap bmp) {
        // Returns true only when a face was found, every player was scored and the top three were
        // stored with addFriendInfo. Any exception or OutOfMemoryError returns false. With fewer
        // than three players the get(1) or get(2) call throws, and the method also returns false.
        FRSDK frSdk = FRSDK.getInstance();
        try
        {
            // resize bmp

            bmp = ImageUntils.resizeBitmapToSmaller(bmp, 720);
            // Scales the image so it fits the 720 bound before detection; a null result stops
            // here.
            if (bmp == null) {
                return false;
            }

            Bitmap bmp_color = bmp;

            // face detection works on ARGB_8888 bitmaps
            Bitmap.Config bmpConfig = bmp.getConfig();
            // When the bitmap is not already ARGB_8888, a mutable ARGB_8888 copy is used instead.
            if (bmpConfig != Bitmap.Config.ARGB_8888) {
                bmp_color = bmp_color.copy(Bitmap.Config.ARGB_8888, true);
            }

            // this code for load asset file
            String haar = mSosieEngine.getFilePath(ImageFaceDetectorActivity.this, true, "haarcascade_frontalface_alt.xml");
            String hist = mSosieEngine.getFilePath(ImageFaceDetectorActivity.this, true, "hist_model.bmp");
            String mask = mSosieEngine.getFilePath(ImageFaceDetectorActivity.this, true, "mask.bmp");
            // Loads the cascade, histogram and mask asset files into the finder; if loading fails,
            // detection is skipped and false is returned.
            boolean b = frSdk.loadFinderConfig(haar, hist, mask);
            if (b == false) {
                return false;
            }

            int[] rect;

            //Detect face
            rect = frSdk.detectFaceRect(bmp_color);

            // A null gray face means no face was found. Otherwise rect holds x, y, width and
            // height, which are used both to crop the user's face and to draw the outline.
            byte[] faceData = frSdk.getDetectedGrayFaceData();
            if (faceData == null) {
                return false;
            }
            // Save image user
            Bitmap bmpUser = bmp_color.createBitmap(bmp_color, rect[0], rect[1], rect[2], rect[3]);

            // Draw face
            bmpFaceDetected = bmp_color.copy(Bitmap.Config.ARGB_8888, true);

            // Draws on a separate mutable copy, so bmp_color and the cropped bmpUser stay
            // unmarked; the four lines form a green rectangle three pixels wide around the face.
            Canvas cv = new Canvas(bmpFaceDetected);
            Paint paint = new Paint();


            final int x = rect[0];
            final int y = rect[1];
            final int w = rect[2];
            final int h = rect[3];

            paint.setStrokeWidth(3);
            paint.setColor(Color.GREEN);

            cv.drawLine(x, y, x + w, y, paint);
            cv.drawLine(x + w, y, x + w, y + h, paint);
            cv.drawLine(x + w, y + h, x, y + h, paint);
            cv.drawLine(x, y + h, x, y, paint);


            // This is posted while onDetectFace is still running on the background thread. It is
            // therefore handled before the MSG_FINISH or MSG_DETECT_FAILED sent afterwards by the
            // caller.
            mHandler.sendEmptyMessage(MSG_SET_FACE);

            // Decode the gray face for classification
            BitmapFactory.Options options = new BitmapFactory.Options();
            // If the gray face data can't be decoded, false is returned after MSG_SET_FACE was
            // already sent, so the outlined face is shown briefly before the failure message
            // closes the screen.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inDither = false;


            Bitmap bitmap = BitmapFactory.decodeByteArray(faceData, 0, faceData.length, options);
            if (bitmap == null) {
                return false;
            }

            String svm = mSosieEngine.getFilePath(ImageFaceDetectorActivity.this, true, "svm.xml");
            String lbl = mSosieEngine.getFilePath(ImageFaceDetectorActivity.this, true, "label.txt");
            String mdl = mSosieEngine.getFilePath(ImageFaceDetectorActivity.this, true, "model.txt");

            // The result of loading the shared classifier is only logged; scoring below runs
            // either way.
            b = frSdk.loadClassifierConfig(svm, lbl, mdl);
            Log.e("FRSDK2","loadClassifierConfigResult="+b);
            // Each player's raw score is clamped to the range 0.6 to 0.95 and mapped linearly onto
            // a percentage. For example, 0.8 gives (0.2 / 0.4) * 100 = 50, and any score at or
            // below 0.6 gives 0. The top score of 0.95 gives 87.5, which the int cast truncates to
            // 87.
            for(int idx=0;idx<playerList.size();idx++) {
                svm = mSosieEngine.getPlayerClassifyFilePath(playerList.get(idx).id, 0);
                lbl = mSosieEngine.getPlayerClassifyFilePath(playerList.get(idx).id, 1);
                mdl = mSosieEngine.getPlayerClassifyFilePath(playerList.get(idx).id, 2);

                float f = frSdk.checkSampleWithImage(bitmap, svm, lbl, mdl);
                if (f > 0.95f) {
                    f = 0.95f;
                } else if (f < 0.6f) {
                    f = 0.6f;
                }

                f = (f - 0.6f) / 0.4f * 100.0f;
                // set percent into the list
                playerList.get(idx).frPercent = (int)f;

                WFLog.getInstance().logE("Face Detect", "compareResult with "+playerList.get(idx).id+". "+playerList.get(idx).name +": "+playerList.get(idx).frPercent);
            }

            // sort player list
            Collections.sort(playerList, new MyIntComparable());


            // The list is sorted in descending order, so entries 0 to 2 are the three highest
            // scores; they are paired with the cropped user face and the friend's ID and name from
            // the intent.
            FBPhotoShareVO shareVo = new FBPhotoShareVO();
            shareVo.user_image = bmpUser;
            shareVo.user_id = friendID;
            shareVo.user_name = friendName;
            shareVo.player1_id = playerList.get(0).id;
            shareVo.player1_name = playerList.get(0).name;
            shareVo.player1_percent = playerList.get(0).frPercent;
            shareVo.player2_id = playerList.get(1).id;
            shareVo.player2_name = playerList.get(1).name;
            shareVo.player2_percent = playerList.get(1).frPercent;
            shareVo.player3_id = playerList.get(2).id;
            shareVo.player3_name = playerList.get(2).name;
            shareVo.player3_percent = playerList.get(2).frPercent;

            mSosieEngine.addFriendInfo(shareVo);
            return true;
        }
        catch (Exception ioE)
        {
            return false;
        } catch (OutOfMemoryError oom) {
            return false;
        }
    }


    /**
     * Compare percentages in players list
     */
    private class MyIntComparable implements Comparator<PlayerVO>{

        @Override
        public int compare(PlayerVO lhs, PlayerVO rhs) {
            // Orders higher frPercent first and returns 0 for equal values. Collections.sort is
            // stable, so players with tied scores keep their PlayerProxy order.
            return lhs.frPercent > rhs.frPercent ? -1 : (lhs.frPercent == rhs.frPercent ? 0:1) ;
        }



    }
}
