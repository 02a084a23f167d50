/*
 * Maps names and URLs to files in a cache folder and reads and writes small text files there.
 * Instances resolve their folder once in the constructor and name files by URL hash. The static
 * helpers share a "cache_file/" subfolder of the image loader's cache directory, and each resolves
 * it again through getDiskCacheDir on every call, so that folder can be null.
 */
package com.dorvovio.wisefans.solarimpulse.util;

import android.content.Context;
import android.os.Environment;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.dorvovio.wisefans.solarimpulse.app.WISeFansApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileCache {

    private static final String GENERAL_CACHE_FOLDER = "cache_file/";

    private File cacheDir;

    /**
     * The cacheDir argument is used only when external storage is mounted. Otherwise the app's
     * internal cache directory is used as it is, with no subfolder.
     */
    public FileCache(Context context,String cacheDir) {
        // Find the dir to save cached images
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            this.cacheDir = new File(Environment.getExternalStorageDirectory(), cacheDir);
        else
            this.cacheDir = context.getCacheDir();
        if (!this.cacheDir.exists())
            this.cacheDir.mkdirs();
    }

    public File getFile(String url) {
        // Identify files by the hash code of the URL
        String filename = String.valueOf(url.hashCode());
        return new File(cacheDir, filename);
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        // listFiles returns null when the folder is missing or is not a directory. Only top-level
        // entries are deleted, and a non-empty subfolder stays because File.delete fails on it.
        if (files == null)
            return;
        for (File f : files)
            f.delete();
    }

    public static void writeStringAsFile(String fileName, String fileContents) {
        Context context = WISeFansApp.getContext();
        try {
            File folder = getDiskCacheDir(context,GENERAL_CACHE_FOLDER);
            File file = new File(folder.getAbsolutePath(), fileName);
            // FileWriter replaces any existing file. Because IOExceptions are swallowed, a failed
            // write looks the same to the caller as a successful one.
            FileWriter out = new FileWriter(file);
            out.write(fileContents);
            out.close();
        } catch (IOException e) {
        }
    }

    public static boolean checkFile(String fileName) {
        File folderCache = getDiskCacheDir(WISeFansApp.getContext(),GENERAL_CACHE_FOLDER);
        File f = new File(folderCache.getAbsolutePath(), fileName);
        return f.exists();
    }

    public static String readFileAsString(String fileName) {
        Context context = WISeFansApp.getContext();
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(new File(getDiskCacheDir(context,GENERAL_CACHE_FOLDER), fileName)));
            String line;
            // readLine strips line terminators, so "a\nb" is returned as "ab".
            while ((line = in.readLine()) != null)
                stringBuilder.append(line);
        } catch (FileNotFoundException e) {

            // A missing or unreadable file gives null, while an empty file gives "".
            return null;
        } catch (IOException e) {

            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Returns null when the image loader's cache directory is null or does not exist. mkdir
     * creates only the last level, and its result is not checked.
     */
    public static File getDiskCacheDir(Context context, String detailFolder) {
        File folderClub = null;
        File externalCacheDir = StorageUtils.getCacheDirectory(context);
        if (externalCacheDir != null && externalCacheDir.exists()) {
            folderClub = new File(externalCacheDir, detailFolder);
            if (!folderClub.exists())
                folderClub.mkdir();
        }
        return folderClub;
    }

}
