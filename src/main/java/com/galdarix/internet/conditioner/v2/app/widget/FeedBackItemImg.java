/*
 * Picture thumbnail whose delete icon appears on a long press of the image; tapping the icon
 * removes this view from the given container and its path from the given picture list. Deletion
 * needs the four-argument constructor, which supplies the container, list and path.
 */
package com.galdarix.internet.conditioner.v2.app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galdarix.internet.conditioner.v2.R;

import java.util.ArrayList;

public class FeedBackItemImg extends LinearLayout {
	private ImageView itemImg;
	private ImageView itemDelete;
	private boolean is_show = false;
	private Context mContext = null;
	private LinearLayout rootLL;
	private ArrayList<String> pictureList;
	private String imgPath;

	public FeedBackItemImg(Context context) {
		super(context);
		init(context);
	}

	public FeedBackItemImg(Context context, LinearLayout imgLL, ArrayList<String> picList, String path) {
		super(context);
		init(context);
		rootLL = imgLL;
		pictureList = picList;
		imgPath = path;
	}

	private void init(Context context) {

		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.feedback_img_item, this, true);

		itemImg = (ImageView) findViewById(R.id.feedback_img_item_img);
		itemDelete = (ImageView) findViewById(R.id.feedback_img_item_delete);
		itemDelete.setVisibility(View.GONE);
		is_show = false;

		itemImg.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				show();
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
		
		itemDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rootLL.removeView(FeedBackItemImg.this);
				// List.remove(Object) drops only the first entry equal to the path.
				pictureList.remove(imgPath);
			}
		});
	}

	public void show() {
		// Repeated long presses do nothing while the icon already shows.
		if (!is_show) {
			itemDelete.setVisibility(View.VISIBLE);
			is_show = true;
		}
	}

	public void dismiss() {
		itemDelete.setVisibility(View.GONE);
		is_show = false;
	}
	/**
	 * This class never sets a picture; callers load it into the returned view.
	 */
	public ImageView getImageView() {
		return itemImg;
	}

}
