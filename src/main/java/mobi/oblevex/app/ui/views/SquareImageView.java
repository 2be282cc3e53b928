/*
 * Square image view with a background strip along its right and bottom edges that can also overlay
 * an edit icon on its image. onMeasure picks the side, takes 3 percent of it as the strip width,
 * pads the content by that width and builds the layered background. setImageDrawable adds the icon
 * over each new image only while the flag set through setSquare is false.
 */
package mobi.oblevex.app.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import mobi.oblevex.app.R;
import mobi.oblevex.app.utils.DisplayUtils;

public class SquareImageView extends AppCompatImageView {

    /**
     * Read only in setImageDrawable, so changing it does not rewrap an image that is already set.
     */
    private boolean square;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSquare(boolean square) {
        this.square = square;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // A null drawable is ignored and the current image stays.
        if(drawable == null) {
            return;
        }
        Drawable wrapperDrawable;
        if(!square) {
            wrapperDrawable = ContextCompat.getDrawable(getContext(), R.drawable.edit_icon_wrapper);
            if(wrapperDrawable != null) {
                // Places the edit icon in the bottom-right corner of the image
                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {drawable, wrapperDrawable});
                // Insets are measured from the image's intrinsic bounds. For a 100 px image, a 24
                // px icon and 1 px per dp, the insets are left 70, top 72, right 6 and bottom 4.
                // That leaves the icon at 24 by 24, 6 px from the right and 4 px from the bottom.
                layerDrawable.setLayerInset(1,
                        drawable.getIntrinsicWidth() - wrapperDrawable.getIntrinsicWidth() - (int) DisplayUtils.dpToPx(6),
                        drawable.getIntrinsicHeight() - wrapperDrawable.getIntrinsicHeight() - (int) DisplayUtils.dpToPx(4),
                        (int) DisplayUtils.dpToPx(6),
                        (int) DisplayUtils.dpToPx(4));
                super.setImageDrawable(layerDrawable);
            } else {
                // Without the icon resource the image is shown unwrapped.
                super.setImageDrawable(drawable);
            }
        } else {
            super.setImageDrawable(drawable);
        }
    }

    /**
     * Layers are drawn in array order: layer 0, the white square, is inset on its right and bottom
     * by the strip width, and layer 1 is drawn over it across the full bounds.
     */
    private Drawable getLayerDrawable(int elevationSize) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.tile_bg_2);
        Drawable front = ContextCompat.getDrawable(getContext(), R.drawable.white_square_bg);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {front, drawable});
        layerDrawable.setLayerInset(0, 0, 0, elevationSize, elevationSize);
        return layerDrawable;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        int size = width > height ? height : width;
        setMeasuredDimension(size, size);

        // The strip is 3 percent of the side, truncated, so 300 px gives 9 px. Padding by that
        // amount keeps the image off the strip, and a new background is built on every measure
        // pass.
        int elevationSize = (int) (0.03 * size);
        setPadding(0, 0, elevationSize, elevationSize);
        setBackgroundDrawable(getLayerDrawable(elevationSize));
    }
}
