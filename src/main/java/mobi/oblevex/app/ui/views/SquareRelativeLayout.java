/*
 * Relative layout forced into a square whose side is the smaller of the two offered sizes. The
 * children are measured against that side exactly, and a three-layer background is rebuilt from it
 * on every measure pass.
 */
package mobi.oblevex.app.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import mobi.oblevex.app.R;

public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * The first two layers are inset on the right and bottom by the strip width, and the third
     * covers the full bounds. Unlike the image views, this layout sets no padding, so children can
     * extend over the uncovered strip.
     */
    private Drawable getLayerDrawable(int elevationSize) {
        Drawable drawableAdd = ContextCompat.getDrawable(getContext(), R.drawable.tile_bg_add);
        Drawable pattern = ContextCompat.getDrawable(getContext(), R.drawable.empty_pattern);
        Drawable front = ContextCompat.getDrawable(getContext(), R.drawable.white_square_bg);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {front, pattern, drawableAdd});
        layerDrawable.setLayerInset(1, 0, 0, elevationSize, elevationSize);
        layerDrawable.setLayerInset(0, 0, 0, elevationSize, elevationSize);
        return layerDrawable;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        int size = width > height ? height : width;
        // Measures the children in the square and takes it as this layout's size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));

        // Computed after super.onMeasure from the same side, so 400 px gives a 12 px strip.
        int elevationSize = (int) (0.03 * size);
        setBackgroundDrawable(getLayerDrawable(elevationSize));
    }
}
