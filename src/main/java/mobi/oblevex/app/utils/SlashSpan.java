/*
 * Span that draws its covered text with a trailing slash and reports a width that includes the
 * slash, so following text is not overlapped.
 */
package mobi.oblevex.app.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class SlashSpan extends ReplacementSpan {

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The sum of both widths is truncated toward zero.
        return (int) (paint.measureText("/", 0, 1) + paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.drawText(text.subSequence(start, end) + "/", x, y, paint);
    }

}
