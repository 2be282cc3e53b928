/*
 * Image view measured as a square, with the side taken as the smaller of the width and height its
 * parent offers; the base measurement is not called.
 */
package mobi.oblevex.app.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareSimpleImageView extends AppCompatImageView {

    public SquareSimpleImageView(Context context) {
        super(context);
    }

    public SquareSimpleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareSimpleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // An offer of 480 by 320 measures as 320 by 320 whatever the spec modes.
        int size = width > height ? height : width;
        setMeasuredDimension(size, size);
    }
}
