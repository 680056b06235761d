package com.galdarix.internet.conditioner.v2.app.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.itotem.loghandler.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a picture for the feedback screen, either from the camera or from the gallery.
 * <p>
 * setDefultBigImageUri names the file first; startCameraForBigPhoto / startGalleryForBigPhoto
 * open the picker with request code {@link #REQUEST_CAMERA_BIG} (114) or
 * {@link #REQUEST_GALLERY_BIG} (116). The activity passes the result to onActivityResult, which
 * stores the picture, scaled down to at most {@link #MAX_SIDE} pixels, as a JPEG at getPath() and
 * shows it in the given ImageView.
 */
public class FBCamera {

	private static final String TAG = "FBCamera";

	private static final int REQUEST_CAMERA_BIG = 114;
	private static final int REQUEST_GALLERY_BIG = 116;

	/** Longest side of a stored picture, in pixels. */
	private static final int MAX_SIDE = 1024;
	private static final int JPEG_QUALITY = 80;
	private static final String DIR_NAME = "feedback";

	private Activity mActivity;
	private String mPath;

	private FBCamera(Activity activity) {
		mActivity = activity;
	}

	/**
	 * May be called while the activity is still being constructed; nothing is read from it until a
	 * picture is requested.
	 */
	public static FBCamera builder(Activity activity) {
		return new FBCamera(activity);
	}

	/**
	 * Names the file the next picture is stored in: &lt;pictures dir&gt;/&lt;name&gt;.jpg.
	 */
	public void setDefultBigImageUri(String name) {
		mPath = new File(pictureDir(), name + ".jpg").getAbsolutePath();
	}

	/**
	 * The file of the current picture, as set by setDefultBigImageUri.
	 */
	public String getPath() {
		return mPath;
	}

	public void startCameraForBigPhoto() {
		ensurePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPath)));
		start(intent, REQUEST_CAMERA_BIG);
	}

	public void startGalleryForBigPhoto() {
		ensurePath();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		start(intent, REQUEST_GALLERY_BIG);
	}

	/**
	 * Handles the result of a request started here. Returns true when the picture was stored at
	 * getPath(); it is then shown in imageView when one is given. Other request codes, a cancelled
	 * pick or an unreadable picture give false.
	 */
	public boolean onActivityResult(ImageView imageView, int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || mPath == null) {
			return false;
		}
		Bitmap bitmap = null;
		try {
			if (requestCode == REQUEST_CAMERA_BIG) {
				File file = new File(mPath);
				if (!file.exists() || file.length() == 0) {
					// Some cameras ignore EXTRA_OUTPUT and return only a thumbnail.
					if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
						bitmap = (Bitmap) data.getExtras().get("data");
					}
				} else {
					bitmap = decodeScaled(new FileInputStream(file), new FileInputStream(file));
				}
			} else if (requestCode == REQUEST_GALLERY_BIG) {
				if (data == null || data.getData() == null) {
					return false;
				}
				Uri uri = data.getData();
				bitmap = decodeScaled(mActivity.getContentResolver().openInputStream(uri),
						mActivity.getContentResolver().openInputStream(uri));
			} else {
				return false;
			}
			if (bitmap == null) {
				Log.e(TAG, "no picture for request " + requestCode);
				return false;
			}
			save(bitmap, new File(mPath));
		} catch (IOException e) {
			Log.e(TAG, "picture not stored: " + e.getMessage());
			return false;
		} catch (SecurityException e) {
			Log.e(TAG, "picture not readable: " + e.getMessage());
			return false;
		}
		if (imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
		return true;
	}

	private void start(Intent intent, int requestCode) {
		try {
			mActivity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no activity for " + intent.getAction());
		}
	}

	private void ensurePath() {
		if (mPath == null) {
			setDefultBigImageUri(String.valueOf(System.currentTimeMillis()));
		}
	}

	private File pictureDir() {
		File base = null;
		try {
			base = mActivity.getExternalFilesDir(null);
		} catch (Exception e) {
			base = null;
		}
		if (base == null) {
			base = mActivity.getFilesDir();
		}
		File dir = new File(base, DIR_NAME);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Decodes a picture read twice (first for its size, then for the pixels), sampled down so that
	 * its longest side is about MAX_SIDE. Both streams are closed.
	 */
	private static Bitmap decodeScaled(InputStream forSize, InputStream forPixels) throws IOException {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(forSize, null, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			int longest = Math.max(options.outWidth, options.outHeight);
			while (longest / (sample * 2) >= MAX_SIDE) {
				sample *= 2;
			}
			BitmapFactory.Options decode = new BitmapFactory.Options();
			decode.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeStream(forPixels, null, decode);
			if (bitmap == null) {
				return null;
			}
			int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (side > MAX_SIDE) {
				float scale = (float) MAX_SIDE / side;
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
						Math.round(bitmap.getHeight() * scale), true);
				if (scaled != bitmap) {
					bitmap.recycle();
				}
				bitmap = scaled;
			}
			return bitmap;
		} finally {
			closeQuietly(forSize);
			closeQuietly(forPixels);
		}
	}

	private static void save(Bitmap bitmap, File file) throws IOException {
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
				throw new IOException("JPEG compression failed");
			}
			out.flush();
		} finally {
			out.close();
		}
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
