/*
 * Span that draws its covered text followed by a separator, either a single space or a spaced dash
 * depending on the mode chosen at construction. It widens itself by that separator's measured
 * width.
 */
package mobi.oblevex.app.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class SpaceSpan extends ReplacementSpan {

    public static final int MODE_SPACE = 0;
    public static final int MODE_DASH = 1;

    private static final String SPACE_PATTERN = " ";
    private static final String DASH_PATTERN = " - ";

    private int mode;


    public SpaceSpan(){
        this.mode = MODE_SPACE;
    }

    public SpaceSpan(int mode){
        this.mode = mode;
    }


    private String getPattern(){
        // Any mode value other than MODE_SPACE selects the dash, not just MODE_DASH.
        return (mode == MODE_SPACE ? SPACE_PATTERN : DASH_PATTERN);
    }


    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The width covers the text plus the separator, truncated to int after summing.
        return (int) (paint.measureText(getPattern(), 0, getPattern().length()) + paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.drawText(text.subSequence(start, end) + getPattern(), x, y, paint);
    }

}
