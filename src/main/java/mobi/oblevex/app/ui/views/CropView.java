/*
 * Shows a crop editor built from stacked layers. At the bottom is an invisible frame the size of
 * the photo, then the zoomable photo view, then a blurred copy of the photo with a clear window
 * over the crop area, and on top four corner buttons that mark the window. init builds the layers
 * through a chain of one-shot layout listeners, because each layer needs the measured size of the
 * one before it. Dragging a corner, or dragging inside the window, moves the buttons.
 * updateCroppedWindowSize then turns the button positions into window edges for both the blur view
 * and the ImageReplica. The replica also keeps the scale, shift, rotation and modified status. The
 * static helpers rotateAndFlip and scaleAndMove apply that stored state to a full-size bitmap to
 * produce the final crop.
 */
package mobi.oblevex.app.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.ImageReplica;
import mobi.oblevex.app.beans.ModifiedState;
import mobi.oblevex.app.ui.activities.CropActivity;
import mobi.oblevex.app.ui.views.gestureview.GestureImageView;
import mobi.oblevex.app.utils.BlurBuilder;
import mobi.oblevex.app.utils.MemoryUtils;

/**
 * Implements StateListener because buildBlurLayerOnView registers this view with the blur layer,
 * which then reports zoom and pan changes to onScaleChanged and onPositionChanged.
 */
public class CropView extends RelativeLayout implements GestureImageView.StateListener {

    /**
     * Radius passed to BlurBuilder.blur. It applies to the downscaled copy, so the visible blur on
     * the full-size photo is about five times wider.
     */
    private static final float BLUR_RADIUS = 5f;
    /**
     * The bitmap is shrunk by this factor before blurring and enlarged by it afterwards. The
     * shrink uses integer division, so sizes that are not multiples of five lose up to four
     * pixels. buildBlurLayerOnView corrects that.
     */
    private static final int BLUR_DOWNGRADE_COEF = 5;
    /**
     * Maximum distance in pixels, on each axis, between a touch on the photo and a corner's outer
     * point for the drag to be handed to that corner.
     */
    private static final int ADD_TOUCH_DIAP = 50;

    /**
     * Codes read by setAspectRatio. init passes 99, which matches none of them and takes the
     * default branch.
     */
    private static final int ASPECT_RATIO_SINGLE = 0;
    private static final int ASPECT_RATIO_FOUR = 1;
    private static final int ASPECT_RATIO_NINE = 2;
    /**
     * DOUBLE_H gives 481:1000, a window taller than wide, and DOUBLE_V gives 1000:481.
     */
    private static final int ASPECT_RATIO_DOUBLE_H = 4;
    private static final int ASPECT_RATIO_DOUBLE_V = 3;

    /**
     * Corner tags. processCropButtonMove compares them with == and switches on them as strings.
     * The == test works because each button holds the same constant object that it is compared
     * against.
     */
    private static final String TOP_LEFT = "top.left";
    private static final String TOP_RIGHT = "top.right";
    private static final String BOTTOM_LEFT = "bottom.left";
    private static final String BOTTOM_RIGHT = "bottom.right";


    /**
     * Invisible frame laid over the photo's rectangle. Its position and size bound every corner
     * move, and its top-left is the origin for the window edges stored in the replica.
     */
    private RelativeLayout crop;
    /**
     * Photo layer. Its touch listener also drives window moves and corner hand-offs.
     */
    private GestureImageView original;
    /**
     * Blurred copy of the photo, drawn above it, with a clear window set through changePosition.
     */
    private BlurWindowView blur;

    /**
     * The bitmap given to init. rotate() rotates this source by the running total angle each time,
     * so the displayed, already-scaled bitmap is never rotated again.
     */
    protected Bitmap currentSource;

    /**
     * Editing state shared with the activity through onPlaced. It holds the window edges, shift,
     * scale, rotation, flip and modified status.
     */
    private ImageReplica image;

    private ImageButton cropBottomLeft;
    private ImageButton cropBottomRight;
    private ImageButton cropTopLeft;
    private ImageButton cropTopRight;


    /**
     * Aspect ratio of the default window, used only by setDefaultCornersPosition.
     */
    private int aspectRatioX;
    private int aspectRatioY;

    /**
     * Inset between a button's outer edge and the window edge it marks. It uses the same dimension
     * as the crop frame's initial margins.
     */
    private int cornerWidth;

    /**
     * Set by a second finger on the photo. While it is set, window moves are blocked, so pinch
     * zoom does not drag the window.
     */
    private boolean isMultitouch;
    /**
     * One of the conditions checkAndUpdateModifiedState needs before it reports UNMODIFIED.
     */
    private boolean isCornerInDefaultPosition;
    /**
     * Once a window drag has started, this keeps it going even if the finger leaves the corners'
     * bounding box.
     */
    private boolean isCropWindowInMove;

    /**
     * Touch point at DOWN in photo view coordinates. It is -1 when DOWN fell outside the window,
     * which disables the window move.
     */
    private float croppedZoneStartClickPositionX;
    private float croppedZoneStartClickPositionY;

    /**
     * Touch offset inside a corner button, recorded at DOWN. Later moves subtract it, so the
     * button does not jump under the finger.
     */
    private float cornerStartClickPositionX;
    private float cornerStartClickPositionY;

    /**
     * Corner picked at DOWN on the photo, or null if none was within ADD_TOUCH_DIAP. Set on every
     * DOWN.
     */
    private View closerView;

    /**
     * Button positions captured at DOWN. Moves add the total finger offset to these snapshots
     * rather than to the current positions, so clamping never builds up drift.
     */
    private float croppedZoneMove_topLeftCornerX;
    private float croppedZoneMove_topLeftCornerY;

    private float croppedZoneMove_topRightCornerX;
    private float croppedZoneMove_topRightCornerY;

    private float croppedZoneMove_bottomLeftCornerX;
    private float croppedZoneMove_bottomLeftCornerY;

    private float croppedZoneMove_bottomRightCornerX;
    private float croppedZoneMove_bottomRightCornerY;

    /**
     * Outer size of the window at DOWN, measured across the buttons. It is used to rebuild the
     * window when it is pinned against a frame edge.
     */
    private float croppedZoneMove_windowWidth;
    private float croppedZoneMove_windowHeight;

    /**
     * Size from the last measure pass, used as the box that resizeSourceForParentContainer fits
     * bitmaps into.
     */
    private int parentHeight;
    private int parentWidth;


    /**
     * Receives onPlaced after layout, and onError with "memory", "null" or "ratio".
     */
    private CropActivity.ViewListener viewListener;

    /**
     * Every constructor builds the child views at once, so the fields init checks are set before
     * it can run.
     */
    public CropView(Context context) {
        super(context);
        createChildViews();
    }

    /**
     * Inflation constructor. It builds the same children as the plain one.
     */
    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createChildViews();
    }

    public CropView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        createChildViews();
    }

    /**
     * Добавление слушателя информации о состоянии отображаемого изображения
     *
     * @param listener Слушатель
     */
    public void addListener(CropActivity.ViewListener listener) {
        // Keeps a single listener; a later call replaces the earlier one.
        this.viewListener = listener;
    }

    /**
     * The order of addView sets drawing and touch order: crop frame at the bottom, then the photo,
     * then the blur layer, then the four buttons on top. The buttons start hidden and get their
     * touch listeners at the end.
     */
    protected void createChildViews() {
        crop = new RelativeLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        int dimen =
                getResources().getDimensionPixelSize(R.dimen.crop_image_corner_width);
        // Vertical margins for the first layout only. buildCropLayerAroundView later replaces
        // these params with ones that have no margins.
        params.setMargins(0, dimen, 0, dimen);

        crop.setLayoutParams(params);
        crop.setClickable(true);
        addView(crop);

        original = new GestureImageView(getContext());
        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        original.setLayoutParams(params2);
        original.setAdjustViewBounds(true);
        addView(original);

        // The blur view sits in its own centred container above the photo.
        RelativeLayout firstLayer = new RelativeLayout(getContext());
        LayoutParams params7 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params7.addRule(RelativeLayout.CENTER_IN_PARENT);
        firstLayer.setLayoutParams(params7);
        blur = new BlurWindowView(getContext());
        LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.CENTER_IN_PARENT);
        blur.setLayoutParams(params3);
        blur.setAdjustViewBounds(true);
        // The blur view is made non-clickable here and disabled in buildBlurLayerOnView. The photo
        // view beneath carries the touch listener.
        blur.setClickable(false);
        blur.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        firstLayer.addView(blur);
        addView(firstLayer);


        // The four buttons share one square size. Only the tag and background differ, and the tag
        // is how the touch code tells them apart.
        cropBottomRight = new ImageButton(getContext());
        LayoutParams params4 =
                new LayoutParams(getResources().getDimensionPixelSize(R.dimen.crop_image_corner_button_size),
                        getResources().getDimensionPixelSize(R.dimen.crop_image_corner_button_size));
        cropBottomRight.setLayoutParams(params4);
        cropBottomRight.setBackgroundResource(R.drawable.crop_image_bottom_right);
        cropBottomRight.setTag(BOTTOM_RIGHT);
        addView(cropBottomRight);

        cropBottomLeft = new ImageButton(getContext());
        LayoutParams params5 =
                new LayoutParams(getResources().getDimensionPixelSize(R.dimen.crop_image_corner_button_size),
                        getResources().getDimensionPixelSize(R.dimen.crop_image_corner_button_size));
        cropBottomLeft.setLayoutParams(params5);
        cropBottomLeft.setBackgroundResource(R.drawable.crop_image_bottom_left);
        cropBottomLeft.setTag(BOTTOM_LEFT);
        addView(cropBottomLeft);

        cropTopRight = new ImageButton(getContext());
        LayoutParams params6 =
                new LayoutParams(getResources().getDimensionPixelSize(R.dimen.crop_image_corner_button_size),
                        getResources().getDimensionPixelSize(R.dimen.crop_image_corner_button_size));
        cropTopRight.setLayoutParams(params6);
        cropTopRight.setBackgroundResource(R.drawable.crop_image_top_right);
        cropTopRight.setTag(TOP_RIGHT);
        addView(cropTopRight);

        cropTopLeft = new ImageButton(getContext());
        LayoutParams params9 =
                new LayoutParams(getResources().getDimensionPixelSize(R.dimen.crop_image_corner_button_size),
                        getResources().getDimensionPixelSize(R.dimen.crop_image_corner_button_size));
        cropTopLeft.setLayoutParams(params9);
        cropTopLeft.setBackgroundResource(R.drawable.crop_image_top_left);
        cropTopLeft.setTag(TOP_LEFT);
        addView(cropTopLeft);
        // Hidden until init has laid out the frame and placed them.
        setCornersVisibility(INVISIBLE);
        // Read once here and used by all window-edge maths.
        cornerWidth = getResources().getDimensionPixelSize(R.dimen.crop_image_corner_width);

        setOnTouchListenersForCropCorners();
        // The listener always returns false, so GestureImageView still handles the event unless
        // processCropZoneMove changed its action to CANCEL.
        original.setOnTouchListener((v, event) -> processCropZoneMove(v, event));
    }

    /**
     * Инициализация визуального представления для обрезки изображения
     *
     * @param original   Исходное изображение, принятое для обрезки
     * @param replica Экземпляр - представление обрабатываемого изображения
     */
    public void init(Bitmap original, ImageReplica replica) {
        // Does nothing unless the children exist. The constructors always create them, so this
        // only guards against subclasses overriding createChildViews.
        if (crop != null && this.original != null && blur != null) {

            this.image = replica;

            this.currentSource = original;

            // 99 falls to the default case, giving a 4:4, square, default window.
            setAspectRatio(99);

            // Three one-shot listeners, each removing itself before doing its work. After this
            // view is measured (parentWidth and parentHeight known), the photo is built. After the
            // photo is laid out, the frame and blur are sized to it. After the frame is laid out,
            // the corners are placed.
            getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            removeGlobalListenerFromView(CropView.this, this);
                            buildOriginalPhotoLayer(original);
                            CropView.this.original.getViewTreeObserver().addOnGlobalLayoutListener(
                                    new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            removeGlobalListenerFromView(CropView.this.original, this);
                                            buildCropLayerAroundView();
                                            buildBlurLayerOnView();
                                            crop.getViewTreeObserver().addOnGlobalLayoutListener(
                                                    new ViewTreeObserver.OnGlobalLayoutListener() {
                                                        @Override
                                                        public void onGlobalLayout() {
                                                            removeGlobalListenerFromView(crop, this);
                                                            // The corners are shown only once their positions
                                                            // can be computed from the laid-out frame.
                                                            setCornersVisibility(VISIBLE);
                                                            // The listener sees the same aspect fields that
                                                            // setAspectRatio filled above.
                                                            setDefaultCornersPosition(aspectRatioX, aspectRatioY);
                                                            CropView.this.original.setRelatedView(blur);
                                                            // Recomputes the status now that the flags and photo
                                                            // size are known.
                                                            checkAndUpdateModifiedState();
                                                            if (viewListener != null) {
                                                                // Reports the frame's top-left in this view's
                                                                // coordinates, which is also the origin of the
                                                                // stored window edges.
                                                                viewListener.onPlaced(replica, crop.getLeft(), crop.getTop());
                                                            }
                                                        }
                                                    });
                                        }
                                    });
                        }
                    }
            );
            // Forces a layout pass so the first listener fires.
            requestLayout();
        }
    }

    /**
     * Поворот изображения на 90 градусов против часовой стрелки
     */
    public void rotate() {
        // Does nothing before init has set a source.
        if (currentSource != null) {
            try {
                // Rotation throws away zoom, pan and the stored window. dropInitialPosition makes
                // setDefaultCornersPosition fall back to the default window below.
                original.reset();
                blur.reset();
                image.dropInitialPosition();
                image.dropInitialShift();
                image.setCurrentScale(1);
                // Read before the rotated drawable is set.
                image.setCurrentHeight(original.getImageHeight());
                image.setCurrentWidth(original.getImageWidth());

                // Mirroring after a +90 turn equals turning the mirrored image by -90. The
                // displayed photo therefore turns the same way whether or not it is flipped.
                if (image.isFlipped()) {
                    image.setCurrentRotateAngle(image.getCurrentRotateAngle() + 90);
                } else {
                    image.setCurrentRotateAngle(image.getCurrentRotateAngle() - 90);
                }
                // Rotates the original source by the whole angle, for example -180 after two taps,
                // and then fits it to the parent box.
                Bitmap bitmap = resizeSourceForParentContainer(rotateBitmap(currentSource, image.getCurrentRotateAngle()));
                original.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                // The flip is applied to the bitmap already scaled for display, not to the source.
                if (image.isFlipped()) {
                    original.setImageDrawable(new BitmapDrawable(getResources(), flipBitmap(((BitmapDrawable) original.getDrawable()).getBitmap())));
                }

                // The photo view is sized to the exact bitmap size, so the frame built from it
                // matches the picture.
                LayoutParams params2 = new LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                params2.addRule(RelativeLayout.CENTER_IN_PARENT);
                original.setLayoutParams(params2);
                original.setAdjustViewBounds(true);
                original.requestLayout();

                // The same chain as init, without rebuilding the photo. An extra listener on the
                // bottom-right button waits until the corners are laid out before calling
                // onPlaced.
                original.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                removeGlobalListenerFromView(original, this);
                                buildCropLayerAroundView();
                                buildBlurLayerOnView();
                                crop.getViewTreeObserver().addOnGlobalLayoutListener(
                                        new ViewTreeObserver.OnGlobalLayoutListener() {
                                            @Override
                                            public void onGlobalLayout() {
                                                removeGlobalListenerFromView(crop, this);
                                                setDefaultCornersPosition(aspectRatioX, aspectRatioY);
                                                cropBottomRight.getViewTreeObserver().addOnGlobalLayoutListener(
                                                        new ViewTreeObserver.OnGlobalLayoutListener() {
                                                            @Override
                                                            public void onGlobalLayout() {
                                                                removeGlobalListenerFromView(cropBottomRight, this);
                                                                if (viewListener != null) {
                                                                    viewListener.onPlaced(image, crop.getLeft(), crop.getTop());
                                                                }
                                                            }
                                                        }
                                                );
                                            }
                                        }
                                );


                            }
                        }
                );
                // Angles move in steps of 90, so a full turn reaches 360 or -360 and is wrapped to
                // 0. The bitmap built above at ±360 looks the same as at 0.
                if (Math.abs(image.getCurrentRotateAngle()) == 360) {
                    image.setCurrentRotateAngle(0);
                }
            } catch (Exception e){
                if (viewListener != null){
                    viewListener.onError("memory");
                }
            }
            // Runs even after a failure, so the status follows whatever angle was stored.
            checkAndUpdateModifiedState();
        }
    }

    /**
     * UNMODIFIED only when all five checks pass: scale 1, angle 0, not flipped, corners never
     * moved, and a square photo view. Any other combination marks the replica MODIFIED.
     */
    private void checkAndUpdateModifiedState() {
        if (image != null) {
            if (image.getCurrentScale() == 1
                    && image.getCurrentRotateAngle() == 0
                    && !image.isFlipped()
                    && isCornerInDefaultPosition
                    && isSquare()) {
                image.setStatus(ModifiedState.UNMODIFIED);
            } else {
                image.setStatus(ModifiedState.MODIFIED);
            }
        }
    }

    /**
     * Compares the photo view's laid-out size. It counts as square when there is no view, and
     * before layout both sizes are 0.
     */
    private boolean isSquare() {
        return original == null || original.getHeight() == original.getWidth();
    }

    /**
     * removeGlobalOnLayoutListener was renamed in API 16, so the matching name is chosen for the
     * running version.
     */
    @SuppressWarnings("deprecation")
    protected void removeGlobalListenerFromView(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }

    /**
     * Applies the replica's stored rotation and flip to the full bitmap, fits it to the parent
     * box, and sizes the photo view to it. It then restores the stored zoom and, only when exactly
     * two values are stored, the stored pan. A null result from rotateAndFlip is reported as
     * "memory".
     */
    private void buildOriginalPhotoLayer(Bitmap bitmap) {
        Bitmap resized;
        if ((bitmap = rotateAndFlip(bitmap, image)) != null) {
            resized = resizeSourceForParentContainer(bitmap);

            original.setImageDrawable(new BitmapDrawable(getResources(), resized));
            LayoutParams params2 = new LayoutParams(resized.getWidth(), resized.getHeight());
            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            original.setLayoutParams(params2);
            original.setAdjustViewBounds(true);
            original.requestLayout();

            if (image != null) {
                original.setStartingScale(image.getCurrentScale());
                if (image.getInitialShift() != null && (image.getInitialShift().size() == 2)) {
                    original.setStartShifting(image.getInitialShift());

                } else {
                    original.setStartShifting(null);
                }
            }
            // Redraws so the starting scale and shift take effect.
            original.redraw();
        } else {
            if (viewListener != null) {
                viewListener.onError("memory");
            }
        }
    }

    /**
     * Gives the crop frame the photo view's current laid-out size, centred with no margins. The
     * frame and the photo therefore cover the same rectangle, and corner bounds match the picture.
     */
    private void buildCropLayerAroundView() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.height = original.getHeight();
        params.width = original.getWidth();
        params.addRule(CENTER_IN_PARENT);
        crop.setLayoutParams(params);
        crop.requestLayout();
    }

    /**
     * Blur pipeline: shrink by 5, blur, enlarge by 5, then fix rounding. For example, 1003x752
     * shrinks to 200x150, comes back as 1000x750, and is stretched to 1003x752 so the blur lines
     * up pixel for pixel with the photo.
     */
    private void buildBlurLayerOnView() {
        try {
            Bitmap blurBitmap = BlurBuilder.blur(getContext(), minimize(((BitmapDrawable) original.getDrawable()).getBitmap()), BLUR_RADIUS);
            blurBitmap = maximize(blurBitmap);

            Bitmap originalBitmap = ((BitmapDrawable) original.getDrawable()).getBitmap();

            if (blurBitmap.getWidth() != originalBitmap.getWidth() || blurBitmap.getHeight() != originalBitmap.getHeight())
                blurBitmap = Bitmap.createScaledBitmap(blurBitmap, originalBitmap.getWidth(), originalBitmap.getHeight(), false);
            blur.setImageDrawable(new BitmapDrawable(getResources(), blurBitmap));

            // Uses the photo view's measured size so both layers share one rectangle.
            LayoutParams params2 = new LayoutParams(original.getMeasuredWidth(), original.getMeasuredHeight());
            params2.addRule(CENTER_IN_PARENT);
            blur.setLayoutParams(params2);
            blur.setAdjustViewBounds(true);
            blur.setEnabled(false);
            blur.requestLayout();

            // Gets the same starting zoom and pan as the photo, so the blurred copy stays aligned
            // with it.
            if (image != null) {
                blur.setStartingScale(image.getCurrentScale());
                if (image.getInitialShift() != null && (image.getInitialShift().size() == 2)) {
                    blur.setStartShifting(image.getInitialShift());
                } else {
                    blur.setStartShifting(null);
                }
            }

            blur.redraw();
            // From here on, zoom and pan changes on this layer reach onScaleChanged and
            // onPositionChanged.
            blur.setListener(this);

        } catch (NullPointerException e) {
            if (viewListener != null) {
                viewListener.onError("null");
            }
        }
    }

    /**
     * Fits the bitmap into parentWidth by parentHeight, keeping its shape. With a 1080x1500 box, a
     * 4000x3000 source gives 1080x810. A 3000x4000 source first tries 1125 wide, which is too
     * wide, so it becomes 1080x1440. The box comes from onMeasure, so a measure pass must come
     * first; a zero box gives createScaledBitmap a zero size, which it rejects with an exception.
     */
    protected Bitmap resizeSourceForParentContainer(Bitmap source) {
        int currentHeight = source.getHeight();
        int currentWidth = source.getWidth();

        float aspect = (float) source.getWidth() / source.getHeight(); //широта / высота

        if (source.getHeight() == source.getWidth()) {
            currentHeight = Math.min(parentHeight, parentWidth);
            // Square sources have aspect 1, so both sides take the shorter side of the box.
            currentWidth = Math.round(currentHeight / aspect);
        } else {
            if (source.getHeight() < source.getWidth()) { //width is greater
                if (Math.round(parentWidth / aspect) <= parentHeight) { //short height
                    currentWidth = parentWidth;
                    currentHeight = Math.round(currentWidth / aspect);
                } else { //short width
                    currentHeight = parentHeight;
                    currentWidth = Math.round(currentHeight * aspect);
                }
            } else { // height is greater
                if (Math.round(parentHeight * aspect) <= parentWidth) {//short width
                    currentHeight = parentHeight;
                    currentWidth = Math.round(currentHeight * aspect);
                } else {
                    currentWidth = parentWidth;
                    currentHeight = Math.round(currentWidth / aspect);
                }
            }
        }

        // Rounding can leave one side a pixel too large, so both sides shrink by 0.1% per pass
        // until they fit.
        while (currentHeight > parentHeight || currentWidth > parentWidth) {
            currentHeight = Math.round(currentHeight * 0.999f);
            currentWidth = Math.round(currentWidth * 0.999f);
        }

        // No filtering is used, so the scaling is nearest-neighbour.
        return Bitmap.createScaledBitmap(source, currentWidth, currentHeight, false);
    }

    /**
     * Integer division truncates, for example 1003 / 5 = 200.
     */
    private Bitmap minimize(Bitmap source) {
        return Bitmap.createScaledBitmap(source,
                Math.round(source.getWidth() / BLUR_DOWNGRADE_COEF),
                Math.round(source.getHeight() / BLUR_DOWNGRADE_COEF),
                false);
    }

    /**
     * Enlarges by the same factor, for example 200 becomes 1000, which can be a few pixels short
     * of the original.
     */
    private Bitmap maximize(Bitmap blurBitmap) {
        return Bitmap.createScaledBitmap(blurBitmap,
                Math.round(blurBitmap.getWidth() * BLUR_DOWNGRADE_COEF),
                Math.round(blurBitmap.getHeight() * BLUR_DOWNGRADE_COEF),
                false);
    }

    /**
     * All four buttons always change visibility together.
     */
    private void setCornersVisibility(int visibility) {
        cropTopLeft.setVisibility(visibility);
        cropTopRight.setVisibility(visibility);
        cropBottomLeft.setVisibility(visibility);
        cropBottomRight.setVisibility(visibility);
    }

    /**
     * First queues a one-shot listener that, once the moved buttons are laid out, either pushes
     * the stored window to the blur layer or derives it from the new button positions. It then
     * computes where the buttons go: from the four stored edges if present, otherwise a default
     * window of the given ratio. The two stored-edge branches compute the same positions; their
     * tests use integer division and differ only in which condition admits them.
     */
    private void setDefaultCornersPosition(int aspectRatioX, int aspectRatioY) {

        cropBottomRight.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        removeGlobalListenerFromView(cropBottomRight, this);
                        // A stored window is only shown again, not rewritten. Without one, the
                        // default window is derived and saved.
                        if (image.getInitialPosition() != null && image.getInitialPosition().size() == 4) {
                            presetCroppedWindowSize();
                        } else {
                            updateCroppedWindowSize();
                        }
                    }
                }
        );

        float topLeftX, topLeftY, bottomRightX, bottomRightY;
        // A stored window needs exactly four values. Any other count falls back to the default.
        if (image != null && image.getInitialPosition() != null && image.getInitialPosition().size() == 4) {
            if (crop.getMeasuredHeight() / aspectRatioY * aspectRatioX <= crop.getMeasuredWidth()) {
                // Inverse of updateCroppedWindowSize: a stored left edge of 110 with crop at x 0
                // and cornerWidth 10 puts the button back at x 100, and a stored right edge of 300
                // puts the right button's outer edge at 310.
                topLeftX = image.getInitialPosition().get(0) + crop.getX() - cornerWidth;
                topLeftY = image.getInitialPosition().get(1) + crop.getY() - cornerWidth;
                bottomRightX = image.getInitialPosition().get(2) + crop.getX() + cornerWidth;
                bottomRightY = image.getInitialPosition().get(3) + crop.getY() + cornerWidth;

            } else if (crop.getMeasuredWidth() / aspectRatioX * aspectRatioY <= crop.getMeasuredHeight()) {
                topLeftX = image.getInitialPosition().get(0) + crop.getX() - cornerWidth;
                topLeftY = image.getInitialPosition().get(1) + crop.getY() - cornerWidth;
                bottomRightX = image.getInitialPosition().get(2) + crop.getX() + cornerWidth;
                bottomRightY = image.getInitialPosition().get(3) + crop.getY() + cornerWidth;

            } else {
                System.out.println("BY UNSUPPORTED");
                topLeftX = topLeftY = bottomRightX = bottomRightY = 0;
                //Unsupported ratio
            }
            // Restored corners count as moved for the modified check.
            isCornerInDefaultPosition = false;
        } else {
            // Fits the ratio by height first. With 4:4 and a 1080x810 frame, the width is 810, and
            // the window starts at crop.x + (1080 - 810) / 2 = crop.x + 135, spanning the full
            // height.
            if ((float) crop.getMeasuredHeight() / aspectRatioY * aspectRatioX <= crop.getMeasuredWidth()) {
                float windowWidth = (float) crop.getMeasuredHeight() / aspectRatioY * aspectRatioX;
                topLeftX = (crop.getX() + (crop.getMeasuredWidth() - windowWidth) / 2f);
                bottomRightX = topLeftX + windowWidth;
                topLeftY = crop.getY();
                bottomRightY = crop.getY() + crop.getMeasuredHeight();
            } else if ((float) crop.getMeasuredWidth() / aspectRatioX * aspectRatioY <= crop.getMeasuredHeight()) {
                float windowHeight = (float) crop.getMeasuredWidth() / aspectRatioX * aspectRatioY;
                topLeftX = (crop.getX());
                bottomRightX = crop.getX() + crop.getWidth();
                topLeftY = crop.getY() + (crop.getHeight() - windowHeight) / 2f;
                bottomRightY = topLeftY + windowHeight;
            } else {
                System.out.println("BY UNSUPPORTED");
                //Unsupported ratio
                topLeftX = bottomRightX = topLeftY = bottomRightY = 0;
            }
            isCornerInDefaultPosition = true;
        }

        // Both sides must be at least 1.25 button widths, for example 60 px for 48 px buttons.
        // Otherwise the buttons are left where they were and "ratio" is reported.
        if (bottomRightX - topLeftX >= cropTopLeft.getWidth() * 1.25 && bottomRightY - topLeftY >= cropTopLeft.getWidth() * 1.25) {
            setXY(cropTopLeft, topLeftX, topLeftY);
            // The top-left button sits at the window's corner. The others are pulled in by their
            // own width or height so their outer edges meet the window bounds.
            setXY(cropTopRight, bottomRightX - cropTopRight.getWidth(), topLeftY);
            setXY(cropBottomLeft, topLeftX, bottomRightY - cropBottomLeft.getHeight());
            setXY(cropBottomRight, bottomRightX - cropBottomRight.getWidth(), bottomRightY - cropBottomRight.getHeight());
        } else {
            if (viewListener != null) {
                viewListener.onError("ratio");
            }
        }
    }

    /**
     * Converts button positions into window edges relative to the crop frame, inset by
     * cornerWidth. For example, crop x 20, button x 120 and cornerWidth 8 give a left edge of 108.
     * The edges go to the blur layer and are saved in the replica, where setDefaultCornersPosition
     * and scaleAndMove read them back.
     */
    private void updateCroppedWindowSize() { //updating quadrangle window
        float s1 = cropTopLeft.getX() - crop.getX() + cornerWidth;
        float s2 = cropTopLeft.getY() - crop.getY() + cornerWidth;
        float s3 = cropBottomRight.getX() - crop.getX() + cropBottomRight.getWidth() - cornerWidth;
        float s4 = cropBottomRight.getY() - crop.getY() + cropBottomRight.getHeight() - cornerWidth;
        blur.changePosition(s1, s2, s3, s4); //setting limitations for blurred window
        image.setInitialPosition(s1, s2, s3, s4);
    }

    /**
     * Shows the four stored edges on the blur layer without changing the replica.
     */
    private void presetCroppedWindowSize() { //pre-restoring quadrangle window
        float s1 = (image.getInitialPosition().get(0));
        float s2 = (image.getInitialPosition().get(1));
        float s3 = (image.getInitialPosition().get(2));
        float s4 = (image.getInitialPosition().get(3));
        blur.changePosition(s1, s2, s3, s4);
    }

    /**
     * Moves the view by its translation values rather than its layout params.
     */
    private void setXY(View view, float x, float y) {
        view.setX(x);
        view.setY(y);
        view.requestLayout();
    }

    /**
     * Maps a code to a ratio pair. NINE, SINGLE, FOUR and any unknown code all give 4:4.
     */
    private void setAspectRatio(int type) {
        switch (type) {
            case ASPECT_RATIO_NINE: {
                aspectRatioX = aspectRatioY = 4;
                break;
            }
            case ASPECT_RATIO_DOUBLE_V: {
                aspectRatioX = 1000;
                aspectRatioY = 481;
                break;
            }
            case ASPECT_RATIO_DOUBLE_H: {
                aspectRatioX = 481;
                aspectRatioY = 1000;
                break;
            }
            case ASPECT_RATIO_SINGLE:
            case ASPECT_RATIO_FOUR:
            default: {
                aspectRatioX = aspectRatioY = 4;
            }
        }
    }

    /**
     * All four corners share one handler, which tells them apart by tag.
     */
    private void setOnTouchListenersForCropCorners() {
        cropBottomRight.setOnTouchListener((v, event) -> processCropButtonMove(v, event));
        cropBottomLeft.setOnTouchListener((v, event) -> processCropButtonMove(v, event));
        cropTopRight.setOnTouchListener((v, event) -> processCropButtonMove(v, event));
        cropTopLeft.setOnTouchListener((v, event) -> processCropButtonMove(v, event));
    }

    /**
     * DOWN records the touch offset and then falls through to the move logic with zero
     * displacement, so even a bare tap marks the corners as moved. UP and any other action return
     * at once. Every event is consumed.
     */
    private boolean processCropButtonMove(View v, MotionEvent event) { //move corners events
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cornerStartClickPositionX = event.getX();
                cornerStartClickPositionY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                return true;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                return true;
        }

        isCornerInDefaultPosition = false;

        // Only re-checked while still UNMODIFIED. Once MODIFIED, a corner drag never switches it
        // back.
        if (image != null && image.getStatus() == ModifiedState.UNMODIFIED) {
            checkAndUpdateModifiedState();
        }
        // The button's new top-left is its current position plus how far the finger has moved from
        // where it first touched the button.
        float x = v.getX() + event.getX() - cornerStartClickPositionX; // future x
        float y = v.getY() + event.getY() - cornerStartClickPositionY; // future y
        // The finger's x is kept, and y is snapped onto the line through the dragged corner's
        // diagonal, so the window keeps its shape. With top-left (100,100) and bottom-right
        // (400,400), x 120 gives y 120.
        if (v.getTag() == cropTopLeft.getTag() || v.getTag() == cropBottomRight.getTag()) { //change some opposite corners
            float[] values = transformValuesForGeneralDiagonal(x);
            x = values[0];
            y = values[1];
        } else if (v.getTag() == cropBottomLeft.getTag() || v.getTag() == cropTopRight.getTag()) { //change another opposite corners
            float[] values = transformValuesForCollateralDiagonal(x);
            x = values[0];
            y = values[1];
        }

        // The move is applied only if the whole button stays inside the frame and does not run
        // into its neighbours.
        if (isFutureCoordinatesInParentContainer(v, crop, x, y) && isFutureCoordinatesInAcceptableRange(v, x, y)) { //if corners in visible page layer
            setXY(v, x, y);
            int tag = -1;


            // Maps the tag to an index so the edge-sharing neighbours can be picked below.
            switch ((String) v.getTag()) {
                case TOP_LEFT:
                    tag = 0;
                    break;
                case TOP_RIGHT:
                    tag = 1;
                    break;
                case BOTTOM_LEFT:
                    tag = 2;
                    break;
                case BOTTOM_RIGHT:
                    tag = 3;
                    break;
            }

            // The two neighbours that share an edge follow the dragged button. For example, moving
            // top-left sets top-right's y and bottom-left's x, while bottom-right stays put.
            switch (tag) {
                case 0:
                    setXY(cropTopRight, cropTopRight.getX(), y);
                    setXY(cropBottomLeft, x, cropBottomLeft.getY());
                    break;
                case 1:
                    setXY(cropTopLeft, cropTopLeft.getX(), y);
                    setXY(cropBottomRight, x, cropBottomRight.getY());
                    break;
                case 2:
                    setXY(cropBottomRight, cropBottomRight.getX(), y);
                    setXY(cropTopLeft, x, cropTopLeft.getY());
                    break;
                case 3:
                    setXY(cropBottomLeft, cropBottomLeft.getX(), y);
                    setXY(cropTopRight, x, cropTopRight.getY());
                    break;
            }

            // The window is recomputed only once the blur layer has been laid out with a size.
            if (blur.getHeight() != 0 && blur.getWidth() != 0) {
                updateCroppedWindowSize();
            }

        }
        return true;
    }

    /**
     * y is found by linear interpolation along the line from top-left to bottom-right: y = TL.y +
     * (x - TL.x) * (BR.y - TL.y) / (BR.x - TL.x).
     */
    private float[] transformValuesForGeneralDiagonal(float x) {
        float y;
        float cropTopLeft_diff = x - cropTopLeft.getX();
        float cropTopLeft_bottomRight_width_diff = cropBottomRight.getX() - cropTopLeft.getX();
        y = cropTopLeft_diff * (cropBottomRight.getY() - cropTopLeft.getY()) / cropTopLeft_bottomRight_width_diff + cropTopLeft.getY();
        return new float[]{x, y};
    }

    /**
     * Interpolates along the line from top-right to bottom-left. The offset uses the top-left y,
     * which equals the top-right y because the two always share their top edge. With top-right
     * (400,100) and bottom-left (100,400), x 380 gives y 120.
     */
    private float[] transformValuesForCollateralDiagonal(float x) {
        float y;
        float cropTopRight_diff = x - cropTopRight.getX();
        float cropCropTopRight_bottomLeft_width_diff = cropBottomLeft.getX() - cropTopRight.getX();
        y = cropTopRight_diff * (cropBottomLeft.getY() - cropTopRight.getY()) / cropCropTopRight_bottomLeft_width_diff + cropTopLeft.getY();
        return new float[]{x, y};
    }

    /**
     * Checks that the whole button fits inside the container. The width is used for both axes,
     * which matches the square button size set in createChildViews.
     */
    private boolean isFutureCoordinatesInParentContainer(View corner, RelativeLayout container, float x, float y) {
        boolean inHorizontalRange = x <= container.getX() + container.getWidth() - corner.getWidth() && x >= container.getX();
        boolean inVerticalRange = y <= container.getY() + container.getHeight() - corner.getWidth() && y >= container.getY();
        return inHorizontalRange && inVerticalRange;
    }

    /**
     * A button must stay clear of its horizontal and vertical neighbours. For example,
     * bottom-left's x must be below bottom-right's x minus a width, so the buttons can never
     * overlap or swap sides. An unknown tag gives false.
     */
    private boolean isFutureCoordinatesInAcceptableRange(View corner, float x, float y) {
        boolean acceptable = false;
        switch ((String) corner.getTag()) {
            case BOTTOM_LEFT:
                acceptable = (x < cropBottomRight.getX() - cropBottomRight.getWidth())
                        && (y > cropTopLeft.getY() + cropTopLeft.getHeight());
                break;
            case BOTTOM_RIGHT:
                acceptable = (x > cropBottomLeft.getX() + cropBottomLeft.getWidth())
                        && (y > cropTopRight.getY() + cropTopRight.getHeight());
                break;
            case TOP_LEFT:
                acceptable = (x < cropTopRight.getX() - cropTopRight.getWidth())
                        && (y < cropBottomLeft.getY() - cropBottomLeft.getHeight());
                break;
            case TOP_RIGHT:
                acceptable = (x > cropTopLeft.getX() + cropTopLeft.getWidth())
                        && (y < cropBottomRight.getY() - cropBottomRight.getHeight());
                break;
        }
        return acceptable;
    }

    /**
     * On DOWN, picks the nearest corner for hand-off and checks whether the touch is inside the
     * window. On MOVE, either forwards the drag to that corner or moves the whole window, clamped
     * to the frame. Both cases set the action to CANCEL, which stops GestureImageView from also
     * panning. POINTER_DOWN and the up events set or clear the flags.
     */
    private boolean processCropZoneMove(View v, MotionEvent event) { //move whole cropped area
        // Screen positions of the top-left and bottom-right buttons, used for the window hit test
        // on raw MOVE coordinates.
        int[] xy1 = new int[]{0, 0};
        cropTopLeft.getLocationOnScreen(xy1);
        int[] xy2 = new int[]{0, 0};
        cropBottomRight.getLocationOnScreen(xy2);

        // ACTION_MASK is applied so the second-finger down and up events are recognised.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Converts the touch into this view's coordinates, where the buttons are
                // positioned.
                float eventX = event.getX() + original.getX();
                float eventY = event.getY() + original.getY();

                // Each corner is measured from its outer point: top-left at its x and y, top-right
                // at x plus width, the bottom pair at y plus height. A later corner replaces the
                // current pick only if it is at least as close on both axes.
                float xDiff = Math.abs(Math.abs(cropTopLeft.getX()) - Math.abs(eventX));
                float yDiff = Math.abs(Math.abs(cropTopLeft.getY()) - Math.abs(eventY));
                closerView = cropTopLeft;
                if (Math.abs(Math.abs(cropTopRight.getX() + cropTopRight.getWidth()) - Math.abs(eventX)) <= xDiff &&
                        Math.abs(Math.abs(cropTopRight.getY()) - Math.abs(eventY)) <= yDiff) {
                    xDiff = Math.abs(Math.abs(cropTopRight.getX() + cropTopRight.getWidth()) - Math.abs(eventX));
                    yDiff = Math.abs(Math.abs(cropTopRight.getY()) - Math.abs(eventY));
                    closerView = cropTopRight;
                }
                if (Math.abs(Math.abs(cropBottomLeft.getX()) - Math.abs(eventX)) <= xDiff &&
                        Math.abs(Math.abs(cropBottomLeft.getY() + cropBottomLeft.getHeight()) - Math.abs(eventY)) <= yDiff) {
                    xDiff = Math.abs(Math.abs(cropBottomLeft.getX()) - Math.abs(eventX));
                    yDiff = Math.abs(Math.abs(cropBottomLeft.getY() + cropBottomLeft.getHeight()) - Math.abs(eventY));
                    closerView = cropBottomLeft;
                }
                if (Math.abs(Math.abs(cropBottomRight.getX() + cropBottomRight.getWidth()) - Math.abs(eventX)) <= xDiff &&
                        Math.abs(Math.abs(cropBottomRight.getY() + cropBottomRight.getHeight()) - Math.abs(eventY)) <= yDiff) {
                    xDiff = Math.abs(Math.abs(cropBottomRight.getX() + cropBottomRight.getWidth()) - Math.abs(eventX));
                    yDiff = Math.abs(Math.abs(cropBottomRight.getY() + cropBottomRight.getHeight()) - Math.abs(eventY));
                    closerView = cropBottomRight;
                }

                // The touch offset inside the picked corner, as that corner's own DOWN records it,
                // so forwarded moves keep the finger at the same spot on the button.
                cornerStartClickPositionX = eventX - closerView.getX();
                cornerStartClickPositionY = eventY - closerView.getY();

                // For example, distances of 30 and 60 exceed the 50 px limit on y, so no corner is
                // picked.
                if (xDiff > ADD_TOUCH_DIAP || yDiff > ADD_TOUCH_DIAP) {
                    closerView = null;
                }


                // Read as left, top, right and bottom in photo view coordinates, the same space as
                // the raw event position.
                float[] croppedWindowCoordinates = blur.getCurrentCropCoordinates();

                if (event.getX() > croppedWindowCoordinates[0]
                        && event.getX() < croppedWindowCoordinates[2]
                        && event.getY() > croppedWindowCoordinates[1]
                        && event.getY() < croppedWindowCoordinates[3]) {
                    croppedZoneStartClickPositionX = event.getX();
                    croppedZoneStartClickPositionY = event.getY();

                    croppedZoneMove_topLeftCornerX = cropTopLeft.getX();
                    croppedZoneMove_topLeftCornerY = cropTopLeft.getY();

                    croppedZoneMove_topRightCornerX = cropTopRight.getX();
                    croppedZoneMove_topRightCornerY = cropTopRight.getY();

                    croppedZoneMove_bottomLeftCornerX = cropBottomLeft.getX();
                    croppedZoneMove_bottomLeftCornerY = cropBottomLeft.getY();

                    croppedZoneMove_bottomRightCornerX = cropBottomRight.getX();
                    croppedZoneMove_bottomRightCornerY = cropBottomRight.getY();

                    // Outer height, from the top of the top buttons to the bottom of the bottom
                    // ones.
                    croppedZoneMove_windowHeight = cropBottomRight.getY() - cropTopRight.getY() + cropBottomRight.getHeight();
                    croppedZoneMove_windowWidth = cropBottomRight.getX() - cropBottomLeft.getX() + cropBottomLeft.getWidth();

                } else {
                    // Marks the DOWN as outside the window. The later check for a value above 0
                    // also ignores a DOWN exactly at 0.
                    croppedZoneStartClickPositionX = -1;
                    croppedZoneStartClickPositionY = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
                isCropWindowInMove = false;
                isMultitouch = false;
                break;
            // Lifting either finger ends the window drag and clears the multi-touch flag.
            case MotionEvent.ACTION_POINTER_UP:
                isCropWindowInMove = false;
                isMultitouch = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isMultitouch = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (closerView != null) {
                    // Forwards the drag to the nearest corner as a synthetic MOVE, in the corner's
                    // own coordinates (the image view's offset added as at DOWN), so
                    // processCropButtonMove moves it. The image view then gets CANCEL and returns
                    // false, so it does not pan at the same time.
                    MotionEvent motionEvent = MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, -(closerView.getX() - event.getX() - original.getX()), -(closerView.getY() - event.getY() - original.getY()), 0);
                    closerView.dispatchTouchEvent(motionEvent);
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return false;
                }

                // The window moves only while the finger is inside the screen box spanned by the
                // top-left and bottom-right buttons, widened by a button width, or once a drag is
                // already under way, and never with two fingers.
                if ((event.getRawX() > xy1[0]
                        && event.getRawX() < xy2[0] + cropTopLeft.getWidth()
                        && event.getRawY() > xy1[1]
                        && event.getRawY() < xy2[1] + cropTopLeft.getWidth()
                        || isCropWindowInMove)
                        && !isMultitouch) {
                    isCropWindowInMove = true;
                    isCornerInDefaultPosition = false;
                    // If DOWN was outside the window nothing moves here, but the event is still
                    // cancelled below, so the photo does not pan either.
                    if (croppedZoneStartClickPositionX > 0 && croppedZoneStartClickPositionY > 0) {
                        float dx = event.getX() - croppedZoneStartClickPositionX;
                        float dy = event.getY() - croppedZoneStartClickPositionY;

                        // All four buttons fit at snapshot plus offset, so the window moves
                        // freely.
                        if (isFutureCoordinatesInParentContainer(cropTopLeft, crop, croppedZoneMove_topLeftCornerX + dx, croppedZoneMove_topLeftCornerY + dy) &&
                                isFutureCoordinatesInParentContainer(cropTopRight, crop, croppedZoneMove_topRightCornerX + dx, croppedZoneMove_topRightCornerY + dy) &&
                                isFutureCoordinatesInParentContainer(cropBottomLeft, crop, croppedZoneMove_bottomLeftCornerX + dx, croppedZoneMove_bottomLeftCornerY + dy) &&
                                isFutureCoordinatesInParentContainer(cropBottomRight, crop, croppedZoneMove_bottomRightCornerX + dx, croppedZoneMove_bottomRightCornerY + dy)) {
                            setXY(cropTopLeft, croppedZoneMove_topLeftCornerX + dx, croppedZoneMove_topLeftCornerY + dy);
                            setXY(cropTopRight, croppedZoneMove_topRightCornerX + dx, croppedZoneMove_topRightCornerY + dy);
                            setXY(cropBottomLeft, croppedZoneMove_bottomLeftCornerX + dx, croppedZoneMove_bottomLeftCornerY + dy);
                            setXY(cropBottomRight, croppedZoneMove_bottomRightCornerX + dx, croppedZoneMove_bottomRightCornerY + dy);
                            updateCroppedWindowSize();

                        } else {
                            // Clamping cases, tried in turn and able to combine. Each one pins the
                            // window against the frame side or corner it would cross and keeps the
                            // finger's offset on the free axis. This case covers the top-left
                            // corner.
                            if ((croppedZoneMove_topLeftCornerX + dx <= crop.getX()) &&
                                    (croppedZoneMove_topLeftCornerY + dy <= crop.getY())) {
                                setXY(cropTopLeft, crop.getX(), crop.getY());
                                setXY(cropTopRight, crop.getX() + croppedZoneMove_windowWidth - cropTopRight.getWidth(), crop.getY());
                                setXY(cropBottomLeft, crop.getX(), crop.getY() + croppedZoneMove_windowHeight - cropBottomLeft.getHeight());
                                setXY(cropBottomRight, crop.getX() + croppedZoneMove_windowWidth - cropTopRight.getWidth(), crop.getY() + croppedZoneMove_windowHeight - cropBottomLeft.getHeight());
                                updateCroppedWindowSize();
                            }
                            // Left edge: x is pinned and y follows the finger.
                            if ((croppedZoneMove_topLeftCornerX + dx <= crop.getX()) &&
                                    (croppedZoneMove_topLeftCornerY + dy > crop.getY()) &&
                                    (croppedZoneMove_topLeftCornerY + dy < crop.getY() + crop.getHeight() - cropBottomLeft.getHeight())) {
                                setXY(cropTopLeft, crop.getX(), croppedZoneMove_topLeftCornerY + dy);
                                setXY(cropTopRight, crop.getX() + croppedZoneMove_windowWidth - cropTopRight.getWidth(), croppedZoneMove_topRightCornerY + dy);
                                setXY(cropBottomLeft, crop.getX(), croppedZoneMove_bottomLeftCornerY + dy);
                                setXY(cropBottomRight, crop.getX() + croppedZoneMove_windowWidth - cropTopRight.getWidth(), croppedZoneMove_bottomRightCornerY + dy);
                                updateCroppedWindowSize();
                            }
                            // Bottom-left corner.
                            if ((croppedZoneMove_bottomLeftCornerX + dx <= crop.getX()) &&
                                    (croppedZoneMove_bottomLeftCornerY + dy >= crop.getY() + crop.getHeight() - cropBottomLeft.getHeight())) {
                                setXY(cropTopLeft, crop.getX(), crop.getY() + crop.getHeight() - croppedZoneMove_windowHeight);
                                setXY(cropTopRight, crop.getX() + croppedZoneMove_windowWidth - cropTopRight.getWidth(), crop.getY() + crop.getHeight() - croppedZoneMove_windowHeight);
                                setXY(cropBottomLeft, crop.getX(), crop.getY() + crop.getHeight() - cropBottomLeft.getHeight());
                                setXY(cropBottomRight, crop.getX() + croppedZoneMove_windowWidth - cropTopRight.getWidth(), crop.getY() + crop.getHeight() - cropBottomRight.getHeight());
                                updateCroppedWindowSize();
                            }
                            // Bottom edge: y is pinned and x follows the finger.
                            if ((croppedZoneMove_bottomLeftCornerX + dx > crop.getX()) &&
                                    (croppedZoneMove_bottomLeftCornerX + dx < crop.getX() + crop.getWidth() - cropBottomRight.getWidth()) &&
                                    (croppedZoneMove_bottomLeftCornerY + dy >= crop.getY() + crop.getHeight() - cropBottomRight.getHeight())) {
                                setXY(cropTopLeft, croppedZoneMove_topLeftCornerX + dx, crop.getY() + crop.getHeight() - croppedZoneMove_windowHeight);
                                setXY(cropTopRight, croppedZoneMove_topRightCornerX + dx, crop.getY() + crop.getHeight() - croppedZoneMove_windowHeight);
                                setXY(cropBottomLeft, croppedZoneMove_bottomLeftCornerX + dx, crop.getY() + crop.getHeight() - cropBottomLeft.getHeight());
                                setXY(cropBottomRight, croppedZoneMove_bottomRightCornerX + dx, crop.getY() + crop.getHeight() - cropBottomRight.getHeight());
                                updateCroppedWindowSize();
                            }
                            // Bottom-right corner.
                            if ((croppedZoneMove_bottomRightCornerX + dx >= crop.getX() + crop.getWidth() - cropBottomRight.getWidth()) &&
                                    (croppedZoneMove_bottomLeftCornerY + dy >= crop.getY() + crop.getHeight() - cropBottomRight.getHeight())) {
                                setXY(cropTopLeft, crop.getX() + crop.getWidth() - croppedZoneMove_windowWidth, crop.getY() + crop.getHeight() - croppedZoneMove_windowHeight);
                                setXY(cropTopRight, crop.getX() + crop.getWidth() - cropTopRight.getWidth(), crop.getY() + crop.getHeight() - croppedZoneMove_windowHeight);
                                setXY(cropBottomLeft, crop.getX() + crop.getWidth() - croppedZoneMove_windowWidth, crop.getY() + crop.getHeight() - cropBottomLeft.getHeight());
                                setXY(cropBottomRight, crop.getX() + crop.getWidth() - cropBottomRight.getWidth(), crop.getY() + crop.getHeight() - cropBottomRight.getHeight());
                                updateCroppedWindowSize();
                            }
                            // Right edge: x is pinned and y follows the finger.
                            if ((croppedZoneMove_topRightCornerX + dx > crop.getX() + crop.getWidth() - cropBottomRight.getWidth()) &&
                                    (croppedZoneMove_topLeftCornerY + dy > crop.getY()) &&
                                    (croppedZoneMove_bottomLeftCornerY + dy < crop.getY() + crop.getHeight() - cropBottomLeft.getHeight())) {
                                setXY(cropTopLeft, crop.getX() + crop.getWidth() - croppedZoneMove_windowWidth, croppedZoneMove_topLeftCornerY + dy);
                                setXY(cropTopRight, crop.getX() + crop.getWidth() - cropTopRight.getWidth(), croppedZoneMove_topRightCornerY + dy);
                                setXY(cropBottomLeft, crop.getX() + crop.getWidth() - croppedZoneMove_windowWidth, croppedZoneMove_bottomLeftCornerY + dy);
                                setXY(cropBottomRight, crop.getX() + crop.getWidth() - cropBottomRight.getWidth(), croppedZoneMove_bottomRightCornerY + dy);
                                updateCroppedWindowSize();
                            }
                            // Top-right corner.
                            if ((croppedZoneMove_topRightCornerX + dx >= crop.getX() + crop.getWidth() - cropTopRight.getWidth()) &&
                                    (croppedZoneMove_topLeftCornerY + dy <= crop.getY())) {
                                setXY(cropTopLeft, crop.getX() + crop.getWidth() - croppedZoneMove_windowWidth, crop.getY());
                                setXY(cropTopRight, crop.getX() + crop.getWidth() - cropTopRight.getWidth(), crop.getY());
                                setXY(cropBottomLeft, crop.getX() + crop.getWidth() - croppedZoneMove_windowWidth, crop.getY() + croppedZoneMove_windowHeight - cropBottomLeft.getHeight());
                                setXY(cropBottomRight, crop.getX() + crop.getWidth() - cropBottomRight.getWidth(), crop.getY() + croppedZoneMove_windowHeight - cropBottomRight.getHeight());
                                updateCroppedWindowSize();
                            }
                            // Top edge: y is pinned and x follows the finger.
                            if ((croppedZoneMove_topLeftCornerX + dx > crop.getX()) &&
                                    (croppedZoneMove_topRightCornerX + dx < crop.getX() + crop.getWidth() - cropTopRight.getWidth()) &&
                                    (croppedZoneMove_topLeftCornerY + dy <= crop.getY())) {
                                setXY(cropTopLeft, croppedZoneMove_topLeftCornerX + dx, crop.getY());
                                setXY(cropTopRight, croppedZoneMove_topRightCornerX + dx, crop.getY());
                                setXY(cropBottomLeft, croppedZoneMove_bottomLeftCornerX + dx, crop.getY() + croppedZoneMove_windowHeight - cropBottomLeft.getHeight());
                                setXY(cropBottomRight, croppedZoneMove_bottomRightCornerX + dx, crop.getY() + croppedZoneMove_windowHeight - cropBottomLeft.getHeight());
                                updateCroppedWindowSize();
                            }
                        }
                    }
                    // Cancels the event so GestureImageView does not pan the photo under the
                    // moving window.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
        }
        // Returning false lets the photo view handle the event itself. That is how plain pans and
        // zooms still work.
        return false;
    }

    /**
     * Mirrors horizontally without filtering. It refuses with a plain Exception when available
     * memory is no more than the bitmap's byte size. Any failure in creation is also rethrown as a
     * plain Exception, which rotate catches.
     */
    protected Bitmap flipBitmap(Bitmap bitmap) throws Exception {
        final Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        if (MemoryUtils.getAvailableMemory() <= ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? bitmap.getAllocationByteCount() : bitmap.getByteCount())) {
            throw new Exception();
        } else {
            try {
                final WeakReference<Bitmap> bitmapWeakReference = new WeakReference<>(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false));
                return bitmapWeakReference.get();
            } catch (final Exception e) {
                throw new Exception();
            }
        }
    }

    /**
     * Rotates with filtering. A 90-degree turn swaps width and height. It has the same memory
     * refusal and exceptions as flipBitmap.
     */
    protected Bitmap rotateBitmap(Bitmap bitmap, float angle) throws Exception {
        final Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        if (MemoryUtils.getAvailableMemory() <= ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? bitmap.getAllocationByteCount() : bitmap.getByteCount())) {
            throw new Exception();
        } else {
            try {
                final WeakReference<Bitmap> bitmapWeakReference = new WeakReference<>(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
                return bitmapWeakReference.get();
            } catch (final Exception e) {
                throw new Exception();
            }

        }
    }

    /**
     * Rotates by the stored angle, then mirrors if the replica is flipped, since postScale acts
     * after preRotate. It returns null instead of throwing when memory is short or creation fails.
     */
    public static Bitmap rotateAndFlip(Bitmap source, ImageReplica image) {
        final Matrix matrix = new Matrix();
        matrix.preRotate(image.getCurrentRotateAngle());
        if (image.isFlipped()) {
            matrix.postScale(-1, 1);
        }

        if (MemoryUtils.getAvailableMemory() <= ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? source.getAllocationByteCount() : source.getByteCount())) {
            return null;
        } else {
            try {
                final WeakReference<Bitmap> bitmapWeakReference = new WeakReference<>(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true));
                return bitmapWeakReference.get();
            } catch (final Exception e) {
                return null;
            }
        }
    }

    /**
     * Maps the stored window into pixels of the full bitmap and cuts it out. It expects the
     * replica to hold four edge values and two shift values. Each edge is offset by half the
     * scaled size minus the shift, then multiplied by the full-to-scaled ratio. For example,
     * scaled width 2000, shift 500 and left edge 100 give 600, which becomes 1200 on a 4000 px
     * wide bitmap.
     */
    public static Bitmap scaleAndMove(Bitmap original, ImageReplica image) {
        Float[] coordinates = image.getInitialPosition().toArray(new Float[image.getInitialPosition().size()]);

        float x1 = image.getScaledWidth() / 2 - image.getInitialShift().get(0) + coordinates[0];
        float y1 = image.getScaledHeight() / 2 - image.getInitialShift().get(1) + coordinates[1];
        float x2 = image.getScaledWidth() / 2 - image.getInitialShift().get(0) + coordinates[2];
        float y2 = image.getScaledHeight() / 2 - image.getInitialShift().get(1) + coordinates[3];

        x1 = x1 * original.getWidth() / image.getScaledWidth();
        y1 = y1 * original.getHeight() / image.getScaledHeight();
        x2 = x2 * original.getWidth() / image.getScaledWidth();
        y2 = y2 * original.getHeight() / image.getScaledHeight();

        float scale = 1;
        int originalCroppedWidth = original.getWidth();
        int originalCroppedHeight = original.getHeight();
        int finalCroppedWidth = Math.round(x2 - x1);
        int finalCroppedHeight = Math.round(y2 - y1);
        // The crop is capped at 2400 px per side. The scale drops by 0.001 per pass, so a
        // 3000x2000 crop ends near 0.8, at 2400x1600, and the whole bitmap is scaled to match.
        if (finalCroppedWidth > 2400 || finalCroppedHeight > 2400) {
            while (finalCroppedWidth > 2400 || finalCroppedHeight > 2400) {
                scale -= 0.001f;
                finalCroppedWidth = Math.round((x2 - x1) * scale);
                finalCroppedHeight = Math.round((y2 - y1) * scale);
            }
        }

        int cropLeft = Math.round(x1 * scale);
        int cropTop = Math.round(y1 * scale);
        int cropRight = Math.round(x2 * scale);
        int cropBottom = Math.round(y2 * scale);
        originalCroppedWidth = Math.round(originalCroppedWidth * scale);
        originalCroppedHeight = Math.round(originalCroppedHeight * scale);

        if (scale != 1) {
            // Estimates four bytes per pixel and returns null if that does not fit in available
            // memory.
            if (MemoryUtils.getAvailableMemory() < originalCroppedWidth * originalCroppedHeight * 4) {
                return null;
            }
            original = Bitmap.createScaledBitmap(original, originalCroppedWidth, originalCroppedHeight, true);
        }

        // The same four-bytes-per-pixel check is applied to the cut-out itself.
        if (MemoryUtils.getAvailableMemory() < ((cropRight - cropLeft) * (cropBottom - cropTop) * 4)) {
            return null;
        }
        // The rectangle must lie inside the bitmap, or createBitmap throws.
        return Bitmap.createBitmap(original, cropLeft, cropTop, (cropRight - cropLeft), (cropBottom - cropTop));
    }

    /**
     * Records the sizes offered by the parent's measure specs, not this view's measured size.
     * resizeSourceForParentContainer uses them as its fitting box.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        parentHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    /**
     * Called by the blur layer on zoom. It stores the scale and the photo's current image size,
     * and re-checks the status only while still UNMODIFIED.
     */
    @Override
    public void onScaleChanged(float scale) {
        if (image != null) {
            image.setCurrentScale(scale);

            image.setCurrentHeight(original.getImageHeight());
            image.setCurrentWidth(original.getImageWidth());
            if (image.getStatus() == ModifiedState.UNMODIFIED) {
                checkAndUpdateModifiedState();
            }
        }
    }

    /**
     * Called by the blur layer on pan. It stores the offset as the shift that scaleAndMove and the
     * layer rebuilds read back.
     */
    @Override
    public void onPositionChanged(float xDiff, float yDiff) {
        if (image != null) {
            image.setInitialShift(xDiff, yDiff);
            if (image.getStatus() == ModifiedState.UNMODIFIED) {
                checkAndUpdateModifiedState();
            }
        }
    }
}
