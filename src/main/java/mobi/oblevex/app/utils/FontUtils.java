/*
 * Caches typefaces loaded from assets, and sets a TextView up as a single-line marquee.
 */
package mobi.oblevex.app.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.Hashtable;

public class FontUtils {
    private static Hashtable<String, Typeface> fontCache = new Hashtable<>();

    public static Typeface getTypeface(String name, Context context) {
        Typeface tf = fontCache.get(name);

        // A failed load returns null without caching, so the next call with that name tries the
        // asset again. Successful loads stay in the static table for the life of the process.
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                return null;
            }
            fontCache.put(name, tf);
        }
        return tf;
    }

    public static void setHorizontalScroll(TextView view) {
        view.setSingleLine(true);
        view.setMaxLines(1);
        view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 repeats the marquee without end.
        view.setMarqueeRepeatLimit(-1);
        view.setFocusableInTouchMode(true);
        view.setFocusable(true);
        view.setHorizontallyScrolling(true);
        view.setHorizontalFadingEdgeEnabled(true);
    }
}
