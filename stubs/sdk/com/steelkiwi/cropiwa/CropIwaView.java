// Stand-in for the CropIwa image-crop library (com.steelkiwi.cropiwa.CropIwaView). It shows the
// image of a Uri in its child ImageView (child 0) under an overlay with a fixed square crop frame,
// centred over the image as displayed; crop() writes that square of the image to the save config's
// Uri. There are no gestures: the frame and the image stay where they are placed.
package com.steelkiwi.cropiwa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;
import com.steelkiwi.cropiwa.config.InitialPosition;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike the library, the crop area here cannot change once an image is loaded. In the library the
 * user can drag and pinch-zoom the image and, with dynamic crop, resize the frame.
 */
public class CropIwaView extends FrameLayout {

    /** Longest side of the bitmap shown on screen; the crop itself uses the full image. */
    private static final int MAX_SHOWN_SIDE = 2048;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OverlayConfig overlayConfig = new OverlayConfig();
    private final ImageConfig imageConfig = new ImageConfig();
    private ImageView imageView;
    private View overlayView;
    private ErrorListener errorListener;
    private CropSaveCompleteListener cropSaveCompleteListener;
    private Uri imageUri;
    /** The crop frame in image pixels; null until the image is loaded. */
    private Rect cropRect;
    private int loads;

    public CropIwaView(Context context) {
        super(context);
        init();
    }

    public CropIwaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropIwaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CropIwaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlayView = new OverlayView(getContext());
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public OverlayConfig configureOverlay() {
        return overlayConfig;
    }

    public ImageConfig configureImage() {
        return imageConfig;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setCropSaveCompleteListener(CropSaveCompleteListener cropSaveCompleteListener) {
        this.cropSaveCompleteListener = cropSaveCompleteListener;
    }

    /**
     * Loads the image off the main thread; a failure goes to the error listener.
     */
    public void setImageUri(final Uri uri) {
        final int load = ++loads;
        imageUri = uri;
        cropRect = null;
        imageView.setImageDrawable(null);
        overlayView.invalidate();
        new Thread(() -> {
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                decode(uri, bounds);
                if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IOException("Cannot read the image " + uri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SHOWN_SIDE) {
                    options.inSampleSize *= 2;
                }
                Bitmap shown = decode(uri, options);
                if (shown == null) throw new IOException("Cannot read the image " + uri);
                // The frame is always the largest centred square of the full-size image, found
                // from the bounds pass, not a region the user picks as in the library. A 3000x2000
                // image gives side 2000 and the rect (500, 0, 2500, 2000), in source pixels
                // whatever the inSampleSize.
                int side = Math.min(bounds.outWidth, bounds.outHeight);
                int left = (bounds.outWidth - side) / 2;
                int top = (bounds.outHeight - side) / 2;
                Rect frame = new Rect(left, top, left + side, top + side);
                mainHandler.post(() -> {
                    if (load != loads) return;
                    cropRect = frame;
                    imageView.setImageBitmap(shown);
                    overlayView.invalidate();
                });
            } catch (Exception | OutOfMemoryError e) {
                postError(e);
            }
        }, "CropIwa-load").start();
    }

    /**
     * Writes the frame's part of the image, off the main thread, then tells the save-complete
     * listener the written Uri; a failure goes to the error listener.
     */
    public void crop(final CropIwaSaveConfig config) {
        final Uri source = imageUri;
        final Rect frame = cropRect == null ? null : new Rect(cropRect);
        if (source == null || frame == null) {
            postError(new IllegalStateException("No image to crop"));
            return;
        }
        new Thread(() -> {
            try {
                Bitmap image = decode(source, new BitmapFactory.Options());
                if (image == null) throw new IOException("Cannot read the image " + source);
                if (frame.right > image.getWidth() || frame.bottom > image.getHeight()) {
                    throw new IOException("The image " + source + " changed size");
                }
                Bitmap cropped = Bitmap.createBitmap(image, frame.left, frame.top, frame.width(), frame.height());
                if (cropped != image) image.recycle();
                Uri destination = config.getDstUri();
                try (OutputStream out = openOutput(destination)) {
                    if (!cropped.compress(config.getCompressFormat(), config.getQuality(), out)) {
                        throw new IOException("Cannot write " + destination);
                    }
                } finally {
                    cropped.recycle();
                }
                mainHandler.post(() -> {
                    if (cropSaveCompleteListener != null) cropSaveCompleteListener.onCroppedRegionSaved(destination);
                });
            } catch (Exception | OutOfMemoryError e) {
                postError(e);
            }
        }, "CropIwa-crop").start();
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = uri.getScheme() == null || "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getPath())
                : getContext().getContentResolver().openInputStream(uri)) {
            if (in == null) throw new FileNotFoundException(uri.toString());
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) return new FileOutputStream(uri.getPath());
        OutputStream out = getContext().getContentResolver().openOutputStream(uri);
        if (out == null) throw new FileNotFoundException(uri.toString());
        return out;
    }

    private void postError(Throwable error) {
        mainHandler.post(() -> {
            if (errorListener != null) errorListener.onError(error);
        });
    }

    /**
     * The crop frame in this view's coordinates: the square over the middle of the image as it is
     * displayed; null without an image.
     */
    private RectF getFrameOnScreen() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null || cropRect == null) return null;
        RectF shown = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageView.getImageMatrix().mapRect(shown);
        shown.offset(imageView.getLeft() + imageView.getPaddingLeft(), imageView.getTop() + imageView.getPaddingTop());
        float side = Math.min(shown.width(), shown.height());
        return new RectF(shown.centerX() - side / 2, shown.centerY() - side / 2,
                shown.centerX() + side / 2, shown.centerY() + side / 2);
    }

    public interface ErrorListener {
        void onError(Throwable e);
    }

    public interface CropSaveCompleteListener {
        void onCroppedRegionSaved(Uri bitmapUri);
    }

    /**
     * Overlay settings, used once apply() is called.
     */
    public class OverlayConfig {

        private boolean dynamicCrop;
        private boolean shouldDrawGrid;
        private int borderColor = Color.WHITE;
        private int overlayColor = 0x99000000;
        private int borderStrokeWidth = 2;

        /**
         * Kept; this view has no gestures, so the frame is never resized.
         */
        public OverlayConfig setDynamicCrop(boolean dynamicCrop) {
            this.dynamicCrop = dynamicCrop;
            return this;
        }

        public OverlayConfig setShouldDrawGrid(boolean shouldDrawGrid) {
            this.shouldDrawGrid = shouldDrawGrid;
            return this;
        }

        public OverlayConfig setBorderColor(int borderColor) {
            this.borderColor = borderColor;
            return this;
        }

        public OverlayConfig setOverlayColor(int overlayColor) {
            this.overlayColor = overlayColor;
            return this;
        }

        public OverlayConfig setBorderStrokeWidth(int borderStrokeWidth) {
            this.borderStrokeWidth = borderStrokeWidth;
            return this;
        }

        public void apply() {
            overlayView.invalidate();
        }
    }

    /**
     * Image settings, used once apply() is called.
     */
    public class ImageConfig {

        private InitialPosition initialPosition = InitialPosition.CENTER_INSIDE;
        private float minScale;
        private float scale;

        public ImageConfig setImageInitialPosition(InitialPosition initialPosition) {
            this.initialPosition = initialPosition;
            return this;
        }

        /**
         * Kept; this view has no zoom gesture, so the image stays at its initial position.
         */
        public ImageConfig setMinScale(float minScale) {
            this.minScale = minScale;
            return this;
        }

        /**
         * Kept; this view has no zoom gesture, so the image stays at its initial position.
         */
        public ImageConfig setScale(float scale) {
            this.scale = scale;
            return this;
        }

        public void apply() {
            // Sets FIT_CENTER only for CENTER_INSIDE, the one placement this enum holds; the
            // library also offers CENTER_CROP, which fills the view.
            if (initialPosition == InitialPosition.CENTER_INSIDE) imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            overlayView.invalidate();
        }
    }

    private class OverlayView extends View {

        private final Paint overlayPaint = new Paint();
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        OverlayView(Context context) {
            super(context);
            borderPaint.setStyle(Paint.Style.STROKE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF frame = getFrameOnScreen();
            if (frame == null) return;
            overlayPaint.setColor(overlayConfig.overlayColor);
            canvas.drawRect(0, 0, getWidth(), frame.top, overlayPaint);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), overlayPaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, overlayPaint);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, overlayPaint);
            borderPaint.setColor(overlayConfig.borderColor);
            if (overlayConfig.shouldDrawGrid) {
                borderPaint.setStrokeWidth(1);
                for (int i = 1; i < 3; i++) {
                    float x = frame.left + frame.width() * i / 3;
                    float y = frame.top + frame.height() * i / 3;
                    canvas.drawLine(x, frame.top, x, frame.bottom, borderPaint);
                    canvas.drawLine(frame.left, y, frame.right, y, borderPaint);
                }
            }
            if (overlayConfig.borderStrokeWidth > 0) {
                borderPaint.setStrokeWidth(overlayConfig.borderStrokeWidth);
                canvas.drawRect(frame, borderPaint);
            }
        }
    }
}
