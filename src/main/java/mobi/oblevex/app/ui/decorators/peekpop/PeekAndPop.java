/*
 * Builds one full-screen overlay at construction, puts the inflated peek layout in its centre, and
 * adds the overlay hidden to the activity's content view. Each grid tile is wired through
 * addLongClickView. A long press calls peek, which records the holder and position, can paint a
 * blurred snapshot of the screen behind the overlay, and then shows the overlay. While that tile's
 * peek is showing, its touch listener sends moves to onMove and the lifted finger to pop. onMove
 * starts or cancels a timer for each registered view, and the package-private
 * setCurrentHoldAndReleaseView and triggerOnHoldEvent post their work to the main thread. pop
 * sends release callbacks only when a hold was confirmed, then hides the overlay and clears the
 * recorded tile.
 */
package mobi.oblevex.app.ui.decorators.peekpop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.beans.PhotoMedia;
import mobi.oblevex.app.ui.adapters.BasePhotoAdapter;
import mobi.oblevex.app.ui.adapters.MediaViewHolder;
import mobi.oblevex.app.utils.BlurBuilder;

/**
 * Long-press preview over a photo grid. A long press on a tile shows the peek layout above the
 * screen (over a blurred copy of it when asked); holding the finger on one of the hold-and-release
 * views fires onHold after a short delay, and lifting the finger there fires onRelease, which the
 * adapters treat as a tap on the tile. Lifting the finger anywhere closes the preview.
 */
public class PeekAndPop {

    /**
     * Passed to a hold-and-release view's timer each time the finger enters that view.
     */
    private static final long HOLD_DELAY = 300;
    /**
     * Radius given to BlurBuilder.blur for the background snapshot.
     */
    private static final float BLUR_RADIUS = 15f;

    private final Activity activity;
    private final boolean blurBackground;
    private final boolean vibrateOnHold;
    private final ViewGroup parentViewGroup;
    /**
     * Clickable, so touches landing on the visible overlay are consumed and do not reach the grid
     * beneath it.
     */
    private final FrameLayout overlay;
    private final View peekView;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<HoldAndReleaseView> holdAndReleaseViews = new ArrayList<>();

    private OnGeneralActionListener onGeneralActionListener;
    private OnHoldAndReleaseListener onHoldAndReleaseListener;
    /**
     * The view whose hold has been confirmed; pop reads it to decide whether a release happened.
     */
    private HoldAndReleaseView currentHoldAndReleaseView;
    /**
     * Null when nothing is peeked; the touch listener compares it by identity, so only the tile
     * that opened the peek controls it.
     */
    private Object peekHolder;
    /**
     * -1 while nothing is peeked; a hold-and-release view also uses -1 to mean it is idle.
     */
    private int peekPosition = -1;

    private PeekAndPop(Builder builder) {
        activity = builder.activity;
        blurBackground = builder.blurBackground;
        vibrateOnHold = builder.vibrateOnHold;
        parentViewGroup = builder.parentViewGroup;
        overlay = new FrameLayout(activity);
        overlay.setVisibility(View.GONE);
        overlay.setClickable(true);
        // Inflating against the overlay without attaching gives the peek view layout params from
        // its XML, which are copied so its size is kept and its gravity can be set to centre.
        peekView = LayoutInflater.from(activity).inflate(builder.peekLayout, overlay, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(peekView.getLayoutParams());
        params.gravity = android.view.Gravity.CENTER;
        overlay.addView(peekView, params);
        // content() must already return the content view here, so the builder has to run once the
        // activity's content is set.
        content().addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    public View getPeekView() {
        return peekView;
    }

    public void setOnGeneralActionListener(OnGeneralActionListener listener) {
        onGeneralActionListener = listener;
    }

    public void setOnHoldAndReleaseListener(OnHoldAndReleaseListener listener) {
        onHoldAndReleaseListener = listener;
    }

    /**
     * Registers a view of the peek layout that reacts to a held finger. Registering an id again
     * changes nothing.
     */
    public void addHoldAndReleaseView(@IdRes int id) {
        for (HoldAndReleaseView view : holdAndReleaseViews) {
            if (view.getView().getId() == id) return;
        }
        View view = peekView.findViewById(id);
        // An id that is not found in the peek layout is ignored.
        if (view != null) holdAndReleaseViews.add(new HoldAndReleaseView(view));
    }

    public void addLongClickView(BasePhotoAdapter.ViewHolder holder, int position, ImageActions item) {
        addLongClickView(holder.click, holder, position, item);
    }

    public void addLongClickView(MediaViewHolder holder, int position, PhotoMedia item) {
        addLongClickView(holder.getClick(), holder, position, item);
    }

    /**
     * A bound tile gets the listeners again on each bind; the new ones replace the old.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addLongClickView(View view, Object holder, int position, Object item) {
        // Returning true consumes the long press, so the tile's ordinary click does not also fire.
        view.setOnLongClickListener(v -> {
            peek(holder, position, cellDrawable(holder), item);
            return true;
        });
        view.setOnTouchListener((v, event) -> {
            // Returning false lets touches on other tiles, or on this tile while no peek is shown,
            // keep their normal handling.
            if (peekHolder != holder || overlay.getVisibility() != View.VISIBLE) return false;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // The tile keeps receiving the gesture it started, so raw screen coordinates
                    // are used to test overlay views that lie under the finger.
                    onMove((int) event.getRawX(), (int) event.getRawY());
                    break;
                case MotionEvent.ACTION_UP:
                // CANCEL closes the peek the same way UP does, so a gesture taken away by a parent
                // still hides the overlay and resets the state.
                case MotionEvent.ACTION_CANCEL:
                    pop();
                    break;
            }
            return true;
        });
    }

    private Drawable cellDrawable(Object holder) {
        if (holder instanceof MediaViewHolder) return ((MediaViewHolder) holder).getPhoto().getDrawable();
        return ((BasePhotoAdapter.ViewHolder) holder).photo.getDrawable();
    }

    private void peek(Object holder, int position, Drawable cell, Object item) {
        peekHolder = holder;
        peekPosition = position;
        // Stops a parent such as a scrolling list from taking the gesture while the peek is open;
        // pop allows it again.
        if (parentViewGroup != null) parentViewGroup.requestDisallowInterceptTouchEvent(true);
        if (blurBackground) overlay.setBackground(blurredScreen());
        overlay.bringToFront();
        overlay.setVisibility(View.VISIBLE);
        if (onGeneralActionListener != null) {
            if (item instanceof PhotoMedia) onGeneralActionListener.onPeek(peekView, position, cell, (PhotoMedia) item);
            else onGeneralActionListener.onPeek(peekView, position, cell, (ImageActions) item);
        }
    }

    private Drawable blurredScreen() {
        View screen = content();
        // Before the first layout the content has no size, and creating a bitmap of 0 would throw,
        // so null is returned and the overlay gets no background.
        if (screen.getWidth() == 0 || screen.getHeight() == 0) return null;
        overlay.setVisibility(View.GONE);
        // Four bytes per pixel, so a 1080 by 1920 screen needs about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        return new BitmapDrawable(activity.getResources(), BlurBuilder.blur(activity, bitmap, BLUR_RADIUS));
    }

    private void onMove(int rawX, int rawY) {
        for (HoldAndReleaseView view : holdAndReleaseViews) {
            boolean inside = DimensionUtil.pointInViewBounds(view.getView(), rawX, rawY);
            // A position of -1 marks the view as idle: a timer is started only while the view is
            // idle, and cancelled only while it is not.
            if (inside && view.getPosition() == -1) {
                view.startHoldAndReleaseTimer(this, peekPosition, HOLD_DELAY);
            } else if (!inside && view.getPosition() != -1) {
                // The timer is cancelled before it can confirm the hold; onLeave is sent only if
                // the hold was already confirmed.
                stopTimer(view);
                if (currentHoldAndReleaseView == view) {
                    currentHoldAndReleaseView = null;
                    if (onHoldAndReleaseListener != null) onHoldAndReleaseListener.onLeave(view.getView(), peekPosition);
                }
            }
        }
    }

    void setCurrentHoldAndReleaseView(HoldAndReleaseView view) {
        main.post(() -> {
            // Checked after the post, so a timer that stopTimer cancelled in the meantime does not
            // mark the view as held.
            if (view.getPosition() != -1) currentHoldAndReleaseView = view;
        });
    }

    /**
     * Called on the hold timer's thread; the listeners animate views, so they run on the main
     * thread.
     */
    void triggerOnHoldEvent(View view, int position) {
        main.post(() -> {
            // Skips onHold when its view is no longer the confirmed one, for example because the
            // finger left or the peek closed before the post ran.
            if (currentHoldAndReleaseView == null || currentHoldAndReleaseView.getView() != view) return;
            if (vibrateOnHold) {
                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) vibrator.vibrate(10);
            }
            if (onHoldAndReleaseListener != null) onHoldAndReleaseListener.onHold(view, position);
        });
    }

    private void pop() {
        // Saved before the timers stop and the field is reset, since those clear the record of the
        // hold.
        HoldAndReleaseView released = currentHoldAndReleaseView;
        for (HoldAndReleaseView view : holdAndReleaseViews) stopTimer(view);
        currentHoldAndReleaseView = null;
        // The callback for the tile runs first, with the overload chosen by the holder type as in
        // cellDrawable, then the callback for the released view.
        if (released != null && onHoldAndReleaseListener != null) {
            if (peekHolder instanceof MediaViewHolder) {
                onHoldAndReleaseListener.onRelease((MediaViewHolder) peekHolder, peekPosition);
            } else {
                onHoldAndReleaseListener.onRelease((BasePhotoAdapter.ViewHolder) peekHolder, peekPosition);
            }
            onHoldAndReleaseListener.onRelease(released.getView(), peekPosition);
        }
        // Sent before the position is reset, so the listener still receives the peeked position.
        if (onGeneralActionListener != null) onGeneralActionListener.onPop(peekView, peekPosition);
        overlay.setVisibility(View.GONE);
        if (parentViewGroup != null) parentViewGroup.requestDisallowInterceptTouchEvent(false);
        peekHolder = null;
        peekPosition = -1;
    }

    private void stopTimer(HoldAndReleaseView view) {
        // Resetting position to -1 lets onMove treat the view as idle again.
        view.getHoldAndReleaseTimer().cancel();
        view.setPosition(-1);
    }

    public void destroy() {
        for (HoldAndReleaseView view : holdAndReleaseViews) stopTimer(view);
        onGeneralActionListener = null;
        onHoldAndReleaseListener = null;
        content().removeView(overlay);
    }

    public static class Builder {
        private final Activity activity;
        private boolean blurBackground;
        private boolean vibrateOnHold;
        /**
         * Stays 0 unless set, and inflating 0 throws, so peekLayout must be called before build.
         */
        private int peekLayout;
        private ViewGroup parentViewGroup;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder blurBackground(boolean blurBackground) {
            this.blurBackground = blurBackground;
            return this;
        }

        public Builder vibrateOnHold(boolean vibrateOnHold) {
            this.vibrateOnHold = vibrateOnHold;
            return this;
        }

        public Builder peekLayout(@LayoutRes int peekLayout) {
            this.peekLayout = peekLayout;
            return this;
        }

        public Builder parentViewGroupToDisallowTouchEvents(ViewGroup parentViewGroup) {
            this.parentViewGroup = parentViewGroup;
            return this;
        }

        public PeekAndPop build() {
            return new PeekAndPop(this);
        }
    }

    /**
     * Called on the main thread: onPeek when the overlay shows, with the overload chosen by the
     * item's type, and onPop just before it hides.
     */
    public interface OnGeneralActionListener {
        void onPeek(View peekView, int position, Drawable cellDrawable, ImageActions image);

        void onPeek(View peekView, int position, Drawable cellDrawable, PhotoMedia media);

        void onPop(View peekView, int position);
    }

    /**
     * Called on the main thread. onHold, onLeave and the View overload of onRelease receive the
     * registered hold-and-release view, and position is the peeked tile's position.
     */
    public interface OnHoldAndReleaseListener {
        void onHold(View peekView, int position);

        void onLeave(View peekView, int position);

        void onRelease(View peekView, int position);

        void onRelease(BasePhotoAdapter.ViewHolder holder, int position);

        void onRelease(MediaViewHolder holder, int position);
    }
}
