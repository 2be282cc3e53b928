/*
 * Square image view with an edge strip whose layout depends on a boolean styleable attribute read
 * at inflation. onMeasure takes the smaller offered size as the side and pads the content on the
 * left and bottom by 3 percent of it. It then sets one of two layered backgrounds: a white square
 * with a tile layer drawn over it, or a white square alone.
 */
package mobi.oblevex.app.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import mobi.oblevex.app.R;

public class SquareTile extends AppCompatImageView {

    /**
     * Set only by the constructors that take attributes; a view built from code alone keeps false.
     */
    private boolean isTile;

    public SquareTile(Context context) {
        super(context);
    }

    public SquareTile(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttr(context, attrs);
    }

    public SquareTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttr(context, attrs);
    }

    private void applyAttr(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SquareTile);
        // Index 0 is the first attribute of the SquareTile styleable. The typed array is recycled
        // right after this single read.
        isTile = typedArray.getBoolean(0, false);
        typedArray.recycle();
    }

    private Drawable getLayerDrawable(int elevationSize) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.tile_bg_3);
        Drawable front = ContextCompat.getDrawable(getContext(), R.drawable.white_square_bg);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {front, drawable});
        // The white square is inset on the top and right while the padding is on the left and
        // bottom; the second layer fills the full bounds.
        layerDrawable.setLayerInset(0, 0, elevationSize, elevationSize, 0);
        return layerDrawable;
    }

    private Drawable getSingleLayerDrawable(int elevationSize) {
        Drawable front = ContextCompat.getDrawable(getContext(), R.drawable.white_square_bg);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {front});
        // The single layer is inset on the left and bottom, matching the padding set in onMeasure.
        layerDrawable.setLayerInset(0, elevationSize, 0, 0, elevationSize);
        return layerDrawable;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        int size = width > height ? height : width;
        setMeasuredDimension(size, size);

        // A 200 px side gives a 6 px strip, since 0.03 × 200 = 6.
        int elevationSize = (int) (0.03 * size);
        setPadding(elevationSize, 0, 0, elevationSize);
        if(isTile) {
            setBackgroundDrawable(getLayerDrawable(elevationSize));
        } else {
            setBackgroundDrawable(getSingleLayerDrawable(elevationSize));
        }
    }

}
