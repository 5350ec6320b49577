/*
 * Shows a QR-code image; tapping it opens a two-item dialog from BaseActivity whose first item
 * saves the image to the device gallery. The save runs on a worker thread, which decodes the
 * drawable, inserts it through MediaStore, and then posts a result toast back to the UI thread.
 */
package com.evvebex.sunflower.activity.me;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.utils.ExToast;

public class WeixinActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private View about_us_icon_pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_weixin_count);
		about_us_icon_pic=findViewById(R.id.about_us_icon_pic);
		initTitle();
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title);
		View back = findViewById(R.id.back);
		title.setText(getString(R.string.me_weixin_account));
		back.setOnClickListener(this);
		about_us_icon_pic.setOnClickListener(this);
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.about_us_icon_pic:
			// The item order sets the index the listener receives: 0 saves the image, 1 dismisses
			// the dialog.
			CharSequence[] items = { "保存到相册", "取消" };
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					switch (arg1) {
					case 0:
						save();
						break;
					case 1:
						arg0.dismiss();
						break;
					}

				}

			};
			showMessageDialog(items, listener);
			break;
		}
	}

	private void save() {
		// Decoding the bitmap and writing to MediaStore happen off the main thread to avoid
		// blocking the UI.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.weixin_qr_miau);
				// insertImage returns the new image's URI string, or null if the insert failed;
				// the toast text is chosen from that.
				final String uri = MediaStore.Images.Media.insertImage(getContentResolver(),
						bitmap, "weixin_account", "");
				// Toasts must be shown from the UI thread, so the result is posted back to it.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ExToast.getInstance().show(uri != null ? "二维码已保存到相册" : "保存失败");
					}
				});
				
			}
		}).start();
		
	}

}
