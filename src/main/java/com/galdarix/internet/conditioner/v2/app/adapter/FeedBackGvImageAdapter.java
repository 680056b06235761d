/*
 * Supplies one thumbnail cell per picture path for a grid of feedback pictures, and loads each
 * picture only when its cell is tapped. getView shows a bitmap at once when ImageCacheManager
 * already holds one for the path; otherwise a tap swaps in a loading drawable and calls
 * getPicture, which requests the picture with the session id given at construction. The response
 * stream is parsed on a worker thread, and the parsed list is posted back through mHandler to
 * showResult. showResult decodes the Base64 picture, shows it, tags the view "show" and caches the
 * bitmap, or shows a failure drawable.
 */
package com.galdarix.internet.conditioner.v2.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galdarix.internet.conditioner.v2.R;
import com.galdarix.internet.conditioner.v2.app.AppException;
import com.galdarix.internet.conditioner.v2.app.api.ReqDataTask;
import com.galdarix.internet.conditioner.v2.app.api.RequestSender;
import com.galdarix.internet.conditioner.v2.app.cache.ImageCacheManager;
import com.galdarix.internet.conditioner.v2.app.common.ImageBase64;
import com.galdarix.internet.conditioner.v2.app.common.StringUtils;
import com.galdarix.internet.conditioner.v2.app.common.XMLParserUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FeedBackGvImageAdapter extends BaseAdapter {
	private final Context mContext;
	private List<String> pics;
	private String sessionid;
	/**
	 * Created on the thread that constructs the adapter, so posted runnables run on that thread;
	 * views are only updated through it, which requires that thread to be the UI thread.
	 */
	private Handler mHandler = new Handler();

	public FeedBackGvImageAdapter(Context context, List<String> pics_paths,
			String fed_id) {
		mContext = context;
		pics = pics_paths;
		sessionid = fed_id;
	}

	public int getCount() {
		// A null list counts as empty rather than throwing.
		return (pics == null) ? 0 : pics.size();
	}

	/**
	 * Returns null for a null list or an out-of-range position instead of throwing an index
	 * exception.
	 */
	public String getItem(int position) {
		return (pics != null && pics.size() > 0) && (position >= 0)
				&& (position < pics.size()) ? pics.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a fresh cell is inflated every time, so no tag or click
		// listener from an earlier cell carries over.
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.feedback_gv_img_item, null);
		ImageView feedbackGvItemPic = (ImageView) convertView
				.findViewById(R.id.feedback_gv_item_img);
		String picUrl = getItem(position);
		// A cache hit is shown right away and tagged "show", which makes the click listener below
		// ignore taps on it.
		Bitmap bm = ImageCacheManager.getInstance(mContext).find(
				pics.get(position));
		if (bm != null) {
			feedbackGvItemPic.setImageBitmap(bm);
			feedbackGvItemPic.setTag("show");
		}
		// Only cells with a non-empty path get a click listener; a null or empty path leaves the
		// cell untappable.
		if (!StringUtils.isEmpty(picUrl)) {
			feedbackGvItemPic.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A null tag means no picture is shown yet, so the tap starts a request; once
					// showResult tags the view, later taps do nothing.
					if (v.getTag() == null) {
						((ImageView) v)
								.setImageResource(R.drawable.feedback_load);
						getPicture((ImageView) v, pics.get(position));
					}
				}
			});
		}

		return convertView;
	}

	private void showResult(ImageView iv, String picUrl,
			ArrayList<String> resultAL) {
		// The parsed list is read by index: element 0 is a result code and only ERROR_OK counts as
		// success, in which case element 2 holds the Base64 picture data.
		if (resultAL.get(0).equals("ERROR_OK")) {
			Bitmap bmp = ImageBase64.stringtoBitmap(resultAL.get(2));
			if (bmp != null) {
				iv.setImageBitmap(bmp);
				iv.setTag("show");
				// Caching under the same path that getView looks up lets a redrawn cell show the
				// picture without another request.
				ImageCacheManager.getInstance(mContext).add(picUrl, bmp);
			} else {
				iv.setImageResource(R.drawable.feedback_fail);
			}
		} else {
			iv.setImageResource(R.drawable.feedback_fail);
		}
	}

	private void getPicture(final ImageView iv, final String pic_url) {
		RequestSender.getFeedBackPicture(mContext, sessionid, pic_url,
				new ReqDataTask.RequestInterface() {

					@Override
					public void onReqSuccess(final InputStream result) {
						// Parsing the stream runs on a new thread, and only the finished list is
						// handed to mHandler for the view update.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									final ArrayList<String> resultAL = XMLParserUtil
											.getFeedBackPictureResult(result);
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											// Any exception while applying the result, for example
											// a list with fewer than three elements, falls back to
											// the failure drawable.
											try {
												showResult(iv, pic_url,
														resultAL);
											} catch (Exception e) {
												iv.setImageResource(R.drawable.feedback_fail);
												e.printStackTrace();
											}
										}
									});
								} catch (Exception e) {
									// views may only be touched on the UI thread
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											iv.setImageResource(R.drawable.feedback_fail);
										}
									});
									e.printStackTrace();
								}
							}
						}).start();
					}

					@Override
					public void onReqError(AppException e) {
						// Sets the failure drawable directly on the callback's thread, without
						// posting through mHandler.
						iv.setImageResource(R.drawable.feedback_fail);
						e.printStackTrace();
					}
				});
	}

}
