/*
 * Shows one local image, whose path arrives as the imagePath intent extra, full screen on black.
 * ImageUtils loads it with a default image and the screen size. Any tap on the image closes the
 * activity.
 */
package com.evvebex.sunflower.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.utils.ImageUtils;

/**
 * 聊天中缩放图片activity
 *
 */
public class ChatZoomImageActivity extends Activity implements OnClickListener {
	private static final String TAG = "ChatZoomImageActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageView imageView = new ImageView(this);

		// Requires an extras bundle on the starting intent; getExtras returns null when there is
		// none.
		String localPath = getIntent().getExtras().getString("imagePath");

		DisplayMetrics dm = new DisplayMetrics();
		// The screen's pixel width and height are passed to ImageUtils as the target size.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screeHeight = dm.heightPixels;

		ImageUtils.loadResizedImageFromFile(localPath,
				R.drawable.default_image, screenWidth, screeHeight, imageView);

		imageView.setBackgroundColor(Color.BLACK);
		imageView.setOnClickListener(this);

		setContentView(imageView);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

}
