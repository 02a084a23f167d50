/*
 * Holds a single lazily created instance whose methods are all declared native, so their bodies
 * come from native code bound through JNI. getInstance builds the instance on first call without
 * locking. The methods take Bitmaps and directory or file path strings and return booleans, a
 * float, an int array or a byte array.
 */
package com.dorvovio.wisefans.fr.jni;

import android.graphics.Bitmap;

public class FRSDK {
    private FRSDK(){}

    private static FRSDK instance;
    public static FRSDK getInstance() {
        if(instance==null)
            instance=new FRSDK();
        return instance;
    }

    public native boolean loadClassifierConfig(String sampleDir, String sampleFileNamePrefix, String configFullPath);
    public native boolean loadFinderConfig(String finderDir, String finderFile, String configFullPath);
    public native float checkSampleWithImage(Bitmap inpDetectImg, String sampleDir, String sampleFileNamePrefix, String configFullPath);
    
    public native int[] detectFaceRect(Bitmap inpDetectImg);
    public native byte[] getDetectedGrayFaceData();
    public native boolean recognizeWithDetectedGrayFace(Bitmap pred);
    public native boolean trainWithDetectedGrayFaces(Bitmap[] bitmapsInput);
}
