package com.galdarix.internet.conditioner.v2.app.common;

import android.content.Context;

import com.itotem.loghandler.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files shipped in assets/ into the app's files directory (e.g. the city databases that
 * HaierCityDao opens from there).
 */
public class AssetCopyUtil {

	private static final String TAG = "AssetCopyUtil";

	/**
	 * Copies assets/assetName to getFilesDir()/destFileName, replacing it. The data is written to
	 * a temporary file that is renamed at the end, so a reader never sees a half-written file.
	 * Returns false instead of throwing when anything fails.
	 */
	public static boolean copyFile(Context context, String assetName, String destFileName) {
		File dir = context.getFilesDir();
		if (dir == null || (!dir.exists() && !dir.mkdirs())) {
			Log.e(TAG, "no files dir");
			return false;
		}
		File dest = new File(dir, destFileName);
		File tmp = new File(dir, destFileName + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(assetName);
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			out = null;
			if (dest.exists() && !dest.delete()) {
				Log.e(TAG, "cannot replace " + dest);
				return false;
			}
			if (!tmp.renameTo(dest)) {
				Log.e(TAG, "cannot rename to " + dest);
				return false;
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "copy of " + assetName + " failed: " + e);
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (tmp.exists()) {
				tmp.delete();
			}
		}
	}

}
