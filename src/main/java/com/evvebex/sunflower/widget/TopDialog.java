/*
 * Shows one string, given to the constructor, in the top_dialog layout, pinned to the top of the
 * screen at full width and content height. The text is only held until onCreate, where the layout
 * is set first so the text view can be found, and then the window is placed.
 */
package com.evvebex.sunflower.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.evvebex.sunflower.R;

public class TopDialog extends Dialog{
	private Context mContext;
	private String mContent;
    public TopDialog(Context context, int theme, String content) {
        super(context, theme);
        this.mContext = context;
        this.mContent = content;
    }
    @Override  
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_dialog);
        TextView content =(TextView)findViewById(R.id.content);
        content.setText(mContent);
        Window window = getWindow();  
        window.setGravity(Gravity.TOP);  
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);  
    }  


}
