/*
 * An ImageSpan that draws its drawable at the start of the span and, in REAL mode, the span's own
 * text 16dp to its right. In FAKE mode only the drawable is drawn, but the drawable-plus-gap width
 * is still reserved. getSize reports that width and draw paints into it, and both read the
 * drawable through a weakly cached reference.
 */
package mobi.oblevex.app.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

public class CardSpan extends ImageSpan {

    private WeakReference<Drawable> mDrawableRef;

    private @Mode
    int mode;

    private CardSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);

        // default mode
        mode = Mode.REAL;
    }

    public CardSpan(Drawable b, int verticalAlignment, @Mode int mode) {
        this(b, verticalAlignment);

        this.mode = mode;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getCachedDrawable();
        canvas.save();

        // Shifts the drawable so its bottom meets the line bottom. For example, bottom 100 and
        // drawable bottom 48 give 52, and with ALIGN_BASELINE a descent of 8 lifts it to 44.
        int transY = (bottom - b.getBounds().bottom);
        final int totalWidth = b.getBounds().right;

        if (mVerticalAlignment == ALIGN_BASELINE) {
            int descent = paint.getFontMetricsInt().descent;
            transY -= descent;
        }

        canvas.translate(x, transY);
        b.draw(canvas);

        if (mode == Mode.REAL) {
            // text goes to the right of the drawable, with a 16dp gap
            canvas.translate(DisplayUtils.dpToPx(16) + totalWidth, -transY);

            // The -transY above undoes the vertical shift, so y is again the line's baseline; x
            // is already in the translation.
            canvas.drawText(text.subSequence(start, end) + "", 0, y, paint);
        }
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();

        int measureTotal;
        // Example at density 2 with a 48px-wide drawable: the gap is 32px, so REAL with 60px of
        // text measures 140 and FAKE measures 80. The font metrics are left unchanged.
        if (mode == Mode.REAL)
            measureTotal = (int)(DisplayUtils.dpToPx(16) + paint.measureText(text, start, end)) + rect.right;
        else
            measureTotal = (int)(DisplayUtils.dpToPx(16)) + rect.right;

        return measureTotal;
    }

    /**
     * Reuses the drawable while it is still reachable, and calls getDrawable again once the weak
     * reference has been cleared.
     */
    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = mDrawableRef;
        Drawable d = null;

        if (wr != null)
            d = wr.get();

        if (d == null) {
            d = getDrawable();
            mDrawableRef = new WeakReference<>(d);
        }

        return d;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
        int REAL = 1, FAKE = 0;
    }
}
