package com.dorvovio.wisefans.solarimpulse.media.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Static helpers that copy an InputStream or byte array to a file path, and fetch a URL over HTTP
 * GET into the media or temp folder.
 */
public class ImportFile {

	/**
	 * read stream into file
	 * @param in
	 * @param file_path
	 * @throws Exception
	 */

	public static void copyStreamToFile(InputStream in, String file_path)
			throws Exception {

		int byteCount = 0; // read size each time
		byte[] bytes = new byte[1024]; // read buffer
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file_path);
			// A read of 0 or -1 ends the copy; each write covers only the byteCount bytes filled
			// in this pass.
			while ((byteCount = in.read(bytes)) > 0) {
				// write file
				out.write(bytes, 0, byteCount);
			}

			out.flush();

		} catch (Exception e) {
			throw e;
		} finally {
			// Both streams are closed here whether the copy succeeded or failed, so callers must
			// not reuse the stream they passed in.
			try {
				in.close();
				out.close();
			} catch (IOException e) {
				throw e;
			}
		}

	}

	// byte[] write to file
	public static void byte2File(String path, byte[] content) {

		try {
			FileOutputStream fos = new FileOutputStream(path);
			fos.write(content);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * fetch image, given url and save in the media folder
	 * 
	 * @param imageURL
	 * @param imgFile_name
	 */
	public static void fetchImage(String imageURL, String imgFile_name) {

		InputStream in = fetchHttpStreamByGet(imageURL);
		if (in != null) {

			// The file name is appended straight to the folder string, so the folder value must
			// end with a separator.
			String file_path = ImageUntils.getMediaLocationFolder() + imgFile_name;
			try {
				copyStreamToFile(in, file_path);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void fetchTempImage(String imageURL, String imgFile_name) {

		InputStream in = fetchHttpStreamByGet(imageURL);
		if (in != null) {

			String file_path = ImageUntils.getTempLocationFolder() + imgFile_name;

			try {
				copyStreamToFile(in, file_path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static InputStream fetchHttpStreamByGet(String urlConnection) {
		InputStream in = null;

		try {
			// Use an HttpClient with the platform's default certificate checks
			HttpClient client = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(urlConnection);
			HttpResponse resp = client.execute(httpget);
			HttpEntity entityResp = resp.getEntity();
			// Buffering reads the whole response body into memory before returning, so the stream
			// stays readable after the request ends.
			BufferedHttpEntity entity = new BufferedHttpEntity(entityResp);
			in = entity.getContent();

		} catch (Exception e) {
			// failures are reported as a null stream
		}

		// Null means the request or buffering failed; callers skip the write in that case.
		return in;

	}

}
