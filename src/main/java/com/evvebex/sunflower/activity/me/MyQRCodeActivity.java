/*
 * Shows a user's QR code card: avatar, name, a role label, a phone value and a QR image that
 * encodes the user's seid. The user comes from the intent's "item" extra when present and
 * otherwise from the application's current user. onResume first recomputes the QR pixel size from
 * the screen density and then fills the views, so each resume rebuilds the bitmap at the current
 * size. createQRImage turns the text into a ZXing bit matrix and copies it pixel by pixel into an
 * ARGB bitmap on qrImageView, which initView sets up in onCreate beforehand.
 */
package com.evvebex.sunflower.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.evvebex.sunflower.Constant;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.utils.ExUtils;
import com.evvebex.sunflower.utils.URLHelper;

import java.util.Hashtable;

public class MyQRCodeActivity extends Activity {
    private final static String TAG = "MyQRCodeActivity";
    private ImageView qrImageView;
    /**
     * These are only starting values; initUnit overwrites both on each onResume before setUser
     * draws any QR image.
     */
    private int QR_WIDTH = 500;
    private int QR_HEIGHT = 500;
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_qr_code_detail);
        Intent intent = getIntent();
        // Null when no "item" extra was passed; setUser then falls back to the application's user.
        mUser = (User)intent.getSerializableExtra("item");
        initView();
    }
    @Override
    protected void onResume() {
        super.onResume();
        initUnit();
        setUser();
    }
    /**
     * Returns without drawing for null or empty text. A WriterException is only printed, and the
     * image view keeps whatever it showed before.
     */
    public void createQRImage(String qrStr) {
        try {
            QRCodeWriter writer = new QRCodeWriter();

            if (qrStr == null || "".equals(qrStr) || qrStr.length() < 1) {
                return;
            }

            // 把输入的文本转为二维码
            BitMatrix martix = writer.encode(qrStr, BarcodeFormat.QR_CODE,
                    QR_WIDTH, QR_HEIGHT);

            Log.d(this.getClass().getName(), "w:" + martix.getWidth() + "h:"
                    + martix.getHeight());

            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            // Encodes the text as UTF-8, so the bitmap is built from this hinted matrix.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = new QRCodeWriter().encode(qrStr,
                    BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // Row-major buffer: pixel (x, y) sits at index y * width + x, so with a width of 480
            // the point (3, 2) is index 963.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = Color.BLACK;
                    } else {
                        pixels[y * QR_WIDTH + x] = Color.WHITE;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            qrImageView.setImageBitmap(bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private void initUnit() {
        // 屏幕密度
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 240 density-independent units converted to pixels; e.g. a density of 2.0 gives 480, so
        // the QR is drawn at 480 by 480.
        int qrSize = (int) (dm.density * 240);
        QR_WIDTH = QR_HEIGHT = qrSize;
    }

    //设置用户信息
    private void setUser() {
        User user = SunflowerApplication.getInstance().getmUser();
        // A user passed through the intent takes priority over the application's current user.
        if (mUser != null) {
            user = mUser;
        }
        // If both sources are null, none of the views are updated.
        if (user != null) {
            String avatar_uri = user.getAvatar_url();
            String QrStr = user.getSeid();
            String name = user.getName();
            String role = user.getRole();
            String imei = user.getPhone();

            ImageView avatarImageView = (ImageView) findViewById(R.id.avatar_img_qr_code);
            TextView roleTextView = (TextView) findViewById(R.id.parents_info_situation);
            TextView nameTextView = (TextView) findViewById(R.id.parents_info_name);
            TextView tv_imei = (TextView) findViewById(R.id.tv_imei);
            if (!TextUtils.isEmpty(QrStr)) {
                createQRImage(QrStr);
            }

            if (!TextUtils.isEmpty(imei)) {
                // Labelled IMEI but filled from getPhone; when that is empty, the view keeps its
                // layout text.
                tv_imei.setText("IMEI：" + imei);
            }

            // The avatar path is made absolute before loading, with the unknown-person drawable as
            // the placeholder.
            String path = URLHelper.getAbsoluteUrl(avatar_uri);
            ExUtils.loadImageByCacheType(path, R.drawable.unkown_person, avatarImageView,
                    Constant.CacheType.AVATAR.getPath());

            nameTextView.setText(name);
            // Only "teacher" and "parent" get their own labels; any other role, including null or
            // empty, is shown as a student.
            if (!TextUtils.isEmpty(role) && role.equals("teacher")) {
                roleTextView.setText(getString(R.string.role_teacher));
            } else if (!TextUtils.isEmpty(role) && role.equals("parent")) {
                roleTextView.setText(getString(R.string.role_parent));
            } else {
                roleTextView.setText(getString(R.string.role_student));
            }
        }
    }

    private void initView() {
        TextView actionBarTitle = (TextView) findViewById(R.id.title);
        View actionBack = findViewById(R.id.back);
        qrImageView = (ImageView) findViewById(R.id.qr_code_pic);
        actionBarTitle.setText(getString(R.string.me_main_my_qr_code));

        actionBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyQRCodeActivity.this.finish();
            }
        });
    }
}
