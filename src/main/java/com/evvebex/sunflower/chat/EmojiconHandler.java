package com.evvebex.sunflower.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * Replaces the emoji characters of a chat text with their pictures. The emoji set and the
 * drawable names come from IconList (EMOJI[i] is drawn with the drawable EMOJI_FILE[i]).
 */
public class EmojiconHandler {

    private static Map<String, String> sDrawableNames;

    private static synchronized Map<String, String> drawableNames() {
        if (sDrawableNames == null) {
            Map<String, String> names = new HashMap<String, String>();
            for (int i = 0; i < IconList.EMOJI.size() && i < IconList.EMOJI_FILE.size(); i++) {
                names.put(IconList.EMOJI.get(i), IconList.EMOJI_FILE.get(i));
            }
            sDrawableNames = names;
        }
        return sDrawableNames;
    }

    /**
     * Sets an emojiSize x emojiSize (px) image span over every emoji of IconList in text. Other
     * characters, and emoji whose drawable the app does not hold, stay as they are.
     */
    public static void addEmojis(Context context, Spannable text, int emojiSize) {
        if (context == null || text == null) {
            return;
        }
        Map<String, String> names = drawableNames();
        String pkg = context.getPackageName();
        String s = text.toString();
        int i = 0;
        while (i < s.length()) {
            int codePoint = s.codePointAt(i);
            int count = Character.charCount(codePoint);
            String name = names.get(s.substring(i, i + count));
            if (name != null) {
                int resId = context.getResources().getIdentifier(name, "drawable", pkg);
                if (resId != 0) {
                    Drawable drawable = context.getResources().getDrawable(resId);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, emojiSize, emojiSize);
                        text.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM),
                                i, i + count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            i += count;
        }
    }
}
