/*
 * Draws its drawable through an image matrix built from a scale, limited to between 0.1 and 10,
 * and the point in view pixels where the image's centre sits. Pinches change the scale, drags and
 * flings move the centre, and every change ends in applyMatrix. applyMatrix rebuilds the matrix,
 * reports the state and passes it to the related view through mirror. A centre of -1 means not yet
 * placed, and applyMatrix then takes the start shift or the view's centre. Flings run on an
 * Animator, and their steps are posted back to the UI thread.
 */
package mobi.oblevex.app.ui.views.gestureview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.util.List;

/**
 * An image that is scaled by pinching and moved by dragging or flinging. Its state is the scale and
 * the position of the image's centre in the view; a related view mirrors both, and the listener
 * hears the state each time it is applied (placed, moved, scaled or mirrored).
 */
public class GestureImageView extends ImageView {

    private static final float MIN_SCALE = 0.1f;
    private static final float MAX_SCALE = 10f;

    /**
     * Guards drawn, which onDraw sets on the UI thread while another thread may be blocked in
     * waitForDraw.
     */
    private final Object drawLock = new Object();
    private boolean drawn;
    private float scale = 1f;
    private float startingScale = 1f;
    /**
     * Used only when it holds exactly two values; otherwise the image is centred.
     */
    private List<Float> startShifting;
    private float centerX = -1;
    private float centerY = -1;
    private GestureImageView relatedView;
    private StateListener listener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private Animator animator;

    public GestureImageView(Context context) {
        super(context);
        init(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so multiplying accumulates
                // the pinch: starting at 1, factors of 1.2 and 1.5 give 1.8.
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector reports distance as previous position minus current, so the sign
                // is flipped to move the image with the finger.
                moveBy(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                fling(velocityX, velocityY);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Scroll and fling are ignored during a pinch, so a two-finger gesture does not also drag
        // the image.
        if (!scaleDetector.isInProgress()) gestureDetector.onTouchEvent(event);
        // Always consumed, so both detectors receive the whole gesture from DOWN onward.
        return true;
    }

    public void setStartingScale(float startingScale) {
        // Zero or negative values become 1. The value also becomes the current scale, without the
        // 0.1 to 10 limit, and takes effect at the next applyMatrix.
        this.startingScale = startingScale > 0 ? startingScale : 1f;
        scale = this.startingScale;
    }

    /**
     * The image centre to start from, as [x, y] in view pixels; null centres the image.
     */
    public void setStartShifting(List<Float> startShifting) {
        this.startShifting = startShifting;
        // Clearing the centre makes the next applyMatrix place the image at the new start point.
        centerX = -1;
        centerY = -1;
    }

    public void setRelatedView(GestureImageView relatedView) {
        this.relatedView = relatedView;
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    /**
     * Back to the fitted image at the centre.
     */
    public void reset() {
        if (animator != null) animator.cancel();
        startingScale = 1f;
        scale = 1f;
        startShifting = null;
        centerX = -1;
        centerY = -1;
        redraw();
    }

    public int getImageWidth() {
        Drawable drawable = getDrawable();
        // The intrinsic size times the current scale, rounded: 400 px at scale 1.5 gives 600.
        return drawable == null ? 0 : Math.round(drawable.getIntrinsicWidth() * scale);
    }

    public int getImageHeight() {
        Drawable drawable = getDrawable();
        return drawable == null ? 0 : Math.round(drawable.getIntrinsicHeight() * scale);
    }

    /**
     * Applies the state and draws again; safe from any thread.
     */
    public void redraw() {
        // post runs applyMatrix on the UI thread, where the matrix and the listener calls are
        // made.
        post(this::applyMatrix);
        postInvalidate();
    }

    /**
     * Waits until the view has drawn, at most the given time; true when it has.
     */
    public boolean waitForDraw(long timeout) throws InterruptedException {
        synchronized (drawLock) {
            // Waits once, for at most timeout ms, and a timeout of 0 waits until notified. The
            // flag is cleared after reading, so the next call waits for a new draw.
            if (!drawn) drawLock.wait(timeout);
            boolean result = drawn;
            drawn = false;
            return result;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (drawLock) {
            drawn = true;
            // notifyAll wakes every waiter, but the first to take the lock clears drawn, so the
            // others return false.
            drawLock.notifyAll();
        }
    }

    /**
     * A new size (the image placed or turned) starts again from the starting position.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = -1;
        centerY = -1;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The view has no width until layout, and applyMatrix returns early before then, so the
        // first placement happens here.
        applyMatrix();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator is finished and dropped here, so the next fling creates and starts a new
        // one.
        if (animator != null) animator.finish();
        animator = null;
        super.onDetachedFromWindow();
    }

    private void setScale(float newScale) {
        // Limited to 0.1 to 10: 12 becomes 10 and 0.05 becomes 0.1.
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, newScale));
        applyMatrix();
    }

    private void moveBy(float dx, float dy) {
        centerX += dx;
        centerY += dy;
        applyMatrix();
    }

    private void fling(float velocityX, float velocityY) {
        if (animator == null) {
            // Created and started on the first fling, then reused for later ones.
            animator = new Animator(this, "GestureImageViewAnimator");
            animator.start();
        }
        FlingAnimation flingAnimation = new FlingAnimation();
        flingAnimation.setVelocityX(velocityX);
        flingAnimation.setVelocityY(velocityY);
        flingAnimation.setListener(new FlingAnimationListener() {
            @Override
            public void onMove(float moveX, float moveY) {
                // Each step is posted, so the centre changes on the UI thread whatever thread the
                // animation reports from.
                post(() -> moveBy(moveX, moveY));
            }

            @Override
            public void onComplete() {
            }
        });
        animator.play(flingAnimation);
    }

    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0) return;
        // If either coordinate is unset, both are placed again: from the start shift when it has
        // two values, otherwise at the view's centre.
        if (centerX < 0 || centerY < 0) {
            boolean shifted = startShifting != null && startShifting.size() == 2;
            centerX = shifted ? startShifting.get(0) : getWidth() / 2f;
            centerY = shifted ? startShifting.get(1) : getHeight() / 2f;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Scales first, then shifts so the scaled image's centre lands on the stored point: a 400
        // px wide image at scale 0.5 with centerX 300 starts at x = 300 - 100 = 200.
        matrix.postTranslate(centerX - drawable.getIntrinsicWidth() * scale / 2f,
                centerY - drawable.getIntrinsicHeight() * scale / 2f);
        setImageMatrix(matrix);
        if (listener != null) {
            listener.onScaleChanged(scale);
            listener.onPositionChanged(centerX, centerY);
        }
        // The check stops a view from mirroring into itself; the related view applies the values
        // and reports them to its own listener.
        if (relatedView != null && relatedView != this) relatedView.mirror(scale, centerX, centerY);
    }

    private void mirror(float scale, float centerX, float centerY) {
        this.scale = scale;
        this.centerX = centerX;
        this.centerY = centerY;
        applyMatrix();
    }

    public interface StateListener {
        void onScaleChanged(float scale);

        /**
         * Receives centerX and centerY, the absolute centre in view pixels.
         */
        void onPositionChanged(float xDiff, float yDiff);
    }
}
