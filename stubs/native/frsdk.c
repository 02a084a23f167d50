/*
 * Stand-in for the native face library "frsdk" (libfrsdk.so) that
 * com.dorvovio.wisefans.fr.jni.FRSDK loads; it implements each native method FRSDK declares.
 * No trained detector or classifier is used; everything is computed from the bitmaps and files
 * given:
 * - loadFinderConfig / loadClassifierConfig: succeed when the three files named exist; a missing
 *   one fails (and a failed finder config makes detection fail until a good one is loaded).
 * - detectFaceRect: the face is the region of skin-coloured pixels (YCbCr rule: 77 <= Cb <= 127,
 *   133 <= Cr <= 173), bounded by the rows and columns holding at least a quarter of the best
 *   row's or column's skin pixels, cut to at most 1.3 times as high as wide (the neck goes).
 *   Fewer skin pixels than 1% of the image, or a region under 16 pixels a side: no face (null).
 *   Returns {x, y, width, height}.
 * - getDetectedGrayFaceData: the grey (luma) pixels of that region, as a 24-bit BMP file in a
 *   byte array, or null when the latest detection found no face.
 * - checkSampleWithImage: compares the face's grey histogram with the sample's histogram, read
 *   from the third file (model.txt: whitespace-separated bin weights, any scale, 1 to 256 bins,
 *   spread evenly over the grey levels), by histogram intersection: 1 = same, 0 = disjoint. A
 *   missing file, or a model without weights, gives 0.
 * - trainWithDetectedGrayFaces / recognizeWithDetectedGrayFace: the model is the mean histogram
 *   of the faces given; a face is recognised when its intersection with it is at least 0.8.
 *
 * Bitmaps are read through their Java methods (getWidth, getHeight, getPixels), so no Android
 * native library is needed.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define TRAIN_BINS 32
#define MAX_BINS 256
#define RECOGNISE_THRESHOLD 0.8f

static int g_finder_loaded = 0;

/* Latest detection: grey face pixels, row by row. */
static unsigned char *g_face = NULL;
static int g_face_w = 0;
static int g_face_h = 0;

static int g_trained = 0;
static float g_model[TRAIN_BINS];

static int file_exists(JNIEnv *env, jstring path)
{
    const char *p;
    int ok;
    if (path == NULL)
        return 0;
    p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL)
        return 0;
    ok = access(p, R_OK) == 0;
    (*env)->ReleaseStringUTFChars(env, path, p);
    return ok;
}

/* Reads the bitmap's ARGB pixels; the caller frees them. Returns NULL on failure. */
static jint *read_pixels(JNIEnv *env, jobject bitmap, int *w, int *h)
{
    jclass cls;
    jmethodID mid;
    jintArray arr;
    jint *pixels;
    if (bitmap == NULL)
        return NULL;
    cls = (*env)->GetObjectClass(env, bitmap);
    *w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    if ((*env)->ExceptionCheck(env) || *w <= 0 || *h <= 0)
        return NULL;
    arr = (*env)->NewIntArray(env, *w * *h);
    if (arr == NULL)
        return NULL;
    mid = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bitmap, mid, arr, 0, *w, 0, 0, *w, *h);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->DeleteLocalRef(env, arr);
        return NULL;
    }
    pixels = malloc(sizeof(jint) * (size_t) *w * *h);
    if (pixels != NULL)
        (*env)->GetIntArrayRegion(env, arr, 0, *w * *h, pixels);
    (*env)->DeleteLocalRef(env, arr);
    return pixels;
}

static int luma(jint argb)
{
    int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
    return (299 * r + 587 * g + 114 * b) / 1000;
}

static int is_skin(jint argb)
{
    float r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
    float cb = 128.0f - 0.168736f * r - 0.331264f * g + 0.5f * b;
    float cr = 128.0f + 0.5f * r - 0.418688f * g - 0.081312f * b;
    return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
}

/* Normalised grey histogram of the bitmap with the given number of bins; 0 on failure. */
static int bitmap_histogram(JNIEnv *env, jobject bitmap, float *hist, int bins)
{
    int w, h, i, n;
    jint *pixels = read_pixels(env, bitmap, &w, &h);
    if (pixels == NULL)
        return 0;
    memset(hist, 0, sizeof(float) * bins);
    n = w * h;
    for (i = 0; i < n; i++)
        hist[luma(pixels[i]) * bins / 256] += 1.0f;
    for (i = 0; i < bins; i++)
        hist[i] /= n;
    free(pixels);
    return 1;
}

static float intersection(const float *a, const float *b, int bins)
{
    float s = 0;
    int i;
    for (i = 0; i < bins; i++)
        s += a[i] < b[i] ? a[i] : b[i];
    return s;
}

static void clear_face(void)
{
    free(g_face);
    g_face = NULL;
    g_face_w = g_face_h = 0;
}

JNIEXPORT jboolean JNICALL
Java_com_dorvovio_wisefans_fr_jni_FRSDK_loadClassifierConfig(JNIEnv *env, jobject thiz,
        jstring sampleDir, jstring sampleFileNamePrefix, jstring configFullPath)
{
    return file_exists(env, sampleDir) && file_exists(env, sampleFileNamePrefix)
            && file_exists(env, configFullPath);
}

JNIEXPORT jboolean JNICALL
Java_com_dorvovio_wisefans_fr_jni_FRSDK_loadFinderConfig(JNIEnv *env, jobject thiz,
        jstring finderDir, jstring finderFile, jstring configFullPath)
{
    g_finder_loaded = file_exists(env, finderDir) && file_exists(env, finderFile)
            && file_exists(env, configFullPath);
    return g_finder_loaded;
}

JNIEXPORT jfloat JNICALL
Java_com_dorvovio_wisefans_fr_jni_FRSDK_checkSampleWithImage(JNIEnv *env, jobject thiz,
        jobject inpDetectImg, jstring sampleDir, jstring sampleFileNamePrefix, jstring configFullPath)
{
    float model[MAX_BINS], face[MAX_BINS], v, sum = 0;
    int bins = 0, i;
    const char *p;
    FILE *f;
    if (!file_exists(env, sampleDir) || !file_exists(env, sampleFileNamePrefix)
            || !file_exists(env, configFullPath))
        return 0.0f;
    p = (*env)->GetStringUTFChars(env, configFullPath, NULL);
    f = fopen(p, "r");
    (*env)->ReleaseStringUTFChars(env, configFullPath, p);
    if (f == NULL)
        return 0.0f;
    while (bins < MAX_BINS && fscanf(f, "%f", &v) == 1) {
        model[bins++] = v < 0 ? 0 : v;
        sum += v < 0 ? 0 : v;
    }
    fclose(f);
    if (bins == 0 || sum <= 0)
        return 0.0f;
    for (i = 0; i < bins; i++)
        model[i] /= sum;
    if (!bitmap_histogram(env, inpDetectImg, face, bins))
        return 0.0f;
    return intersection(face, model, bins);
}

JNIEXPORT jintArray JNICALL
Java_com_dorvovio_wisefans_fr_jni_FRSDK_detectFaceRect(JNIEnv *env, jobject thiz, jobject inpDetectImg)
{
    int w, h, x, y, total = 0, maxRow = 0, maxCol = 0;
    int x0 = -1, x1 = -1, y0 = -1, y1 = -1, rw, rh;
    int *rows, *cols;
    jint *pixels;
    jint rect[4];
    jintArray result;

    clear_face();
    if (!g_finder_loaded)
        return NULL;
    pixels = read_pixels(env, inpDetectImg, &w, &h);
    if (pixels == NULL)
        return NULL;
    rows = calloc(h, sizeof(int));
    cols = calloc(w, sizeof(int));
    for (y = 0; y < h; y++)
        for (x = 0; x < w; x++)
            if (is_skin(pixels[y * w + x])) {
                rows[y]++;
                cols[x]++;
                total++;
            }
    for (y = 0; y < h; y++)
        if (rows[y] > maxRow)
            maxRow = rows[y];
    for (x = 0; x < w; x++)
        if (cols[x] > maxCol)
            maxCol = cols[x];
    for (y = 0; y < h; y++)
        if (maxRow > 0 && rows[y] * 4 >= maxRow) {
            if (y0 < 0)
                y0 = y;
            y1 = y;
        }
    for (x = 0; x < w; x++)
        if (maxCol > 0 && cols[x] * 4 >= maxCol) {
            if (x0 < 0)
                x0 = x;
            x1 = x;
        }
    free(rows);
    free(cols);
    if (total * 100 < w * h || x0 < 0 || y0 < 0) {
        free(pixels);
        return NULL;
    }
    rw = x1 - x0 + 1;
    rh = y1 - y0 + 1;
    if (rh * 10 > rw * 13)
        rh = rw * 13 / 10;
    if (rw < 16 || rh < 16) {
        free(pixels);
        return NULL;
    }

    g_face = malloc((size_t) rw * rh);
    if (g_face == NULL) {
        free(pixels);
        return NULL;
    }
    for (y = 0; y < rh; y++)
        for (x = 0; x < rw; x++)
            g_face[y * rw + x] = (unsigned char) luma(pixels[(y0 + y) * w + x0 + x]);
    g_face_w = rw;
    g_face_h = rh;
    free(pixels);

    rect[0] = x0;
    rect[1] = y0;
    rect[2] = rw;
    rect[3] = rh;
    result = (*env)->NewIntArray(env, 4);
    if (result != NULL)
        (*env)->SetIntArrayRegion(env, result, 0, 4, rect);
    return result;
}

static void put_le32(unsigned char *p, unsigned int v)
{
    p[0] = v & 0xff;
    p[1] = (v >> 8) & 0xff;
    p[2] = (v >> 16) & 0xff;
    p[3] = (v >> 24) & 0xff;
}

JNIEXPORT jbyteArray JNICALL
Java_com_dorvovio_wisefans_fr_jni_FRSDK_getDetectedGrayFaceData(JNIEnv *env, jobject thiz)
{
    int rowSize, size, x, y;
    unsigned char *bmp, *row;
    jbyteArray result;
    if (g_face == NULL)
        return NULL;
    rowSize = (g_face_w * 3 + 3) & ~3;
    size = 54 + rowSize * g_face_h;
    bmp = calloc(size, 1);
    if (bmp == NULL)
        return NULL;
    /* BITMAPFILEHEADER + BITMAPINFOHEADER, 24 bits, rows bottom-up */
    bmp[0] = 'B';
    bmp[1] = 'M';
    put_le32(bmp + 2, size);
    put_le32(bmp + 10, 54);
    put_le32(bmp + 14, 40);
    put_le32(bmp + 18, g_face_w);
    put_le32(bmp + 22, g_face_h);
    bmp[26] = 1;
    bmp[28] = 24;
    put_le32(bmp + 34, rowSize * g_face_h);
    put_le32(bmp + 38, 2835);
    put_le32(bmp + 42, 2835);
    for (y = 0; y < g_face_h; y++) {
        row = bmp + 54 + (size_t) (g_face_h - 1 - y) * rowSize;
        for (x = 0; x < g_face_w; x++)
            row[x * 3] = row[x * 3 + 1] = row[x * 3 + 2] = g_face[y * g_face_w + x];
    }
    result = (*env)->NewByteArray(env, size);
    if (result != NULL)
        (*env)->SetByteArrayRegion(env, result, 0, size, (const jbyte *) bmp);
    free(bmp);
    return result;
}

JNIEXPORT jboolean JNICALL
Java_com_dorvovio_wisefans_fr_jni_FRSDK_recognizeWithDetectedGrayFace(JNIEnv *env, jobject thiz, jobject pred)
{
    float face[TRAIN_BINS];
    if (!g_trained || !bitmap_histogram(env, pred, face, TRAIN_BINS))
        return JNI_FALSE;
    return intersection(face, g_model, TRAIN_BINS) >= RECOGNISE_THRESHOLD;
}

JNIEXPORT jboolean JNICALL
Java_com_dorvovio_wisefans_fr_jni_FRSDK_trainWithDetectedGrayFaces(JNIEnv *env, jobject thiz, jobjectArray bitmapsInput)
{
    float sum[TRAIN_BINS], face[TRAIN_BINS];
    int n = 0, i, j, count;
    jobject bmp;
    if (bitmapsInput == NULL)
        return JNI_FALSE;
    memset(sum, 0, sizeof(sum));
    count = (*env)->GetArrayLength(env, bitmapsInput);
    for (i = 0; i < count; i++) {
        bmp = (*env)->GetObjectArrayElement(env, bitmapsInput, i);
        if (bitmap_histogram(env, bmp, face, TRAIN_BINS)) {
            for (j = 0; j < TRAIN_BINS; j++)
                sum[j] += face[j];
            n++;
        }
        if (bmp != NULL)
            (*env)->DeleteLocalRef(env, bmp);
    }
    if (n == 0)
        return JNI_FALSE;
    for (j = 0; j < TRAIN_BINS; j++)
        g_model[j] = sum[j] / n;
    g_trained = 1;
    return JNI_TRUE;
}
