/*
 * Draws an overlay on top of a gesture image view: a translucent dark tint over the whole view,
 * soft dark gradients along all four edges, and, while all four coordinates set by changePosition
 * are non-negative, a rectangle cleared to transparent with a white outline and a three-by-three
 * grid. changePosition stores the corners and asks for a redraw, and getCurrentCropCoordinates
 * returns the same four values. The hardware layer set in init makes the clear act on this view's
 * own layer.
 */
package mobi.oblevex.app.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import mobi.oblevex.app.R;
import mobi.oblevex.app.ui.views.gestureview.GestureImageView;

public class BlurWindowView extends GestureImageView {

    /**
     * Corners of the window in view pixels; all four start at 0, which already passes the
     * non-negative check in onDraw.
     */
    private float y2 = 0;
    private Paint mBackgroundPaint;
    private float x1;
    private float y1;
    private float x2;
    private Paint whiteBorder;
    private Paint semitransparentLine;
    private Paint gradientPaint;
    private RectF rectF;

    public BlurWindowView(Context context) {
        super(context);
        init();
    }

    public BlurWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BlurWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        whiteBorder = new Paint();
        semitransparentLine = new Paint();
        gradientPaint = new Paint();
        rectF = new RectF();

        // Drawing must be enabled for onDraw to run, and the hardware layer keeps the CLEAR mode
        // of mBackgroundPaint confined to this view's pixels.
        this.setWillNotDraw(false);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void changePosition(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.parseColor("#80131A34"));

        LinearGradient verticalGradient;
        int darkColor = ContextCompat.getColor(getContext(), R.color.primary_text);
        int transparent = 0;
        int bottomLimit = 30;

        // The top band fades from darkColor at y = 0 to fully transparent at 30 px; CLAMP holds
        // the end colors outside that range.
        verticalGradient = new LinearGradient(
                0, 0, 0,
                bottomLimit,
                darkColor,
                transparent,
                Shader.TileMode.CLAMP);
        gradientPaint.setDither(true);
        gradientPaint.setShader(verticalGradient);
        // The edge bands are fixed pixel sizes, 30 px at the top and bottom and 10 px at the
        // sides, so they do not scale with screen density.
        rectF.set(0,0, canvas.getWidth(), bottomLimit);
        canvas.drawRect(rectF, gradientPaint);

        LinearGradient rightGradient;
        int rightBorder = 10;
        rightGradient = new LinearGradient(
                canvas.getWidth() - Math.round(rightBorder), 0,
                canvas.getWidth(),
                0,
                transparent,
                darkColor,
                Shader.TileMode.CLAMP);
        gradientPaint.setShader(rightGradient);
        rectF.set(canvas.getWidth() - Math.round(rightBorder), 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawRect(rectF, gradientPaint);

        LinearGradient bottomGradient;
        bottomGradient = new LinearGradient(
                0, canvas.getHeight() - bottomLimit,
                0, canvas.getHeight(),
                transparent,
                darkColor,
                Shader.TileMode.CLAMP);
        gradientPaint.setShader(bottomGradient);
        rectF.set(0, canvas.getHeight() - bottomLimit, canvas.getWidth(), canvas.getHeight());
        canvas.drawRect(rectF, gradientPaint);

        LinearGradient leftGradient;
        leftGradient = new LinearGradient(
                0, 0,
                Math.round(rightBorder),
                0,
                darkColor,
                transparent,
                Shader.TileMode.CLAMP);
        gradientPaint.setShader(leftGradient);
        rectF.set(0, 0, Math.round(rightBorder), canvas.getHeight());
        canvas.drawRect(rectF, gradientPaint);

        // Passing any negative coordinate to changePosition hides the window, its outline and the
        // grid.
        if (x1 >= 0 && y1 >= 0 && x2 >= 0 && y2 >= 0) {
            canvas.drawRect(x1, y1, x2, y2, mBackgroundPaint);

            whiteBorder.setStyle(Paint.Style.STROKE);
            whiteBorder.setStrokeWidth(2);
            whiteBorder.setColor(Color.parseColor("#FFFFFF"));
            // Each 2 px outline stroke is shifted one pixel toward the inside of the window, so it
            // lies within the cleared area instead of straddling its edge.
            canvas.drawLine(x1 + 1, y1 + 1, x1 + 1, y2 + 1, whiteBorder);
            canvas.drawLine(x1 + 1, y1 + 1, x2 + 1, y1 + 1, whiteBorder);
            canvas.drawLine(x1 - 1, y2 - 1, x2 - 1, y2 - 1, whiteBorder);
            canvas.drawLine(x2 - 1, y1 - 1, x2 - 1, y2 - 1, whiteBorder);

            semitransparentLine.setStyle(Paint.Style.STROKE);
            semitransparentLine.setStrokeWidth(2);
            semitransparentLine.setColor(Color.parseColor("#BBFFFFFF"));
            // The grid splits the window into thirds: with x1 = 100 and x2 = 400 the step is 100,
            // so the vertical lines fall at 200 and 300.
            float gridStepX = (x2 - x1) / 3;
            float gridStepY = (y2 - y1) / 3;
            canvas.drawLine(x1 + gridStepX, y1, x1 + gridStepX, y2, semitransparentLine);
            canvas.drawLine(x1 + gridStepX * 2, y1, x1 + gridStepX * 2, y2, semitransparentLine);
            canvas.drawLine(x1, y1 + gridStepY, x2, y1 + gridStepY, semitransparentLine);
            canvas.drawLine(x1, y1 + gridStepY * 2, x2, y1 + gridStepY * 2, semitransparentLine);
        }
    }

    /**
     * The array is in the same order as the changePosition arguments: left, top, right, bottom.
     */
    public float[] getCurrentCropCoordinates() {
        return new float[]{x1, y1, x2, y2};
    }
}
