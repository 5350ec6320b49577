package com.evvebex.sunflower.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.dao.IMMessage;

/**
 * A dialog-style activity (not android.view.ContextMenu) offering actions on a long-pressed chat
 * message. Extras: "position" (the message row) and "type" (an IMMessage.Type ordinal: a text
 * message offers copy and delete, an image delete only). The choice comes back as the result
 * code, with "position"; the layouts call copy and delete through android:onClick.
 */
public class ContextMenu extends BaseActivity {

    public static final int RESULT_CODE_COPY = RESULT_FIRST_USER;
    public static final int RESULT_CODE_DELETE = RESULT_FIRST_USER + 1;

    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPosition = getIntent().getIntExtra("position", -1);
        int type = getIntent().getIntExtra("type", IMMessage.Type.TXT.ordinal());
        if (type == IMMessage.Type.IMAGE.ordinal()) {
            setContentView(R.layout.context_menu_for_image);
        } else {
            setContentView(R.layout.context_menu_for_text);
        }
    }

    public void copy(View view) {
        finishWith(RESULT_CODE_COPY);
    }

    public void delete(View view) {
        finishWith(RESULT_CODE_DELETE);
    }

    private void finishWith(int resultCode) {
        setResult(resultCode, new Intent().putExtra("position", mPosition));
        finish();
    }
}
