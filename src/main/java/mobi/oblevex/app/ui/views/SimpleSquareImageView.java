/*
 * Image view whose measured size is a square with a side equal to the smaller of the two sizes its
 * parent offers; the base ImageView then places the image inside that square.
 */
package mobi.oblevex.app.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SimpleSquareImageView extends AppCompatImageView {

    public SimpleSquareImageView(Context context) {
        super(context);
    }

    public SimpleSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // The spec modes are ignored, so an offer of 300 by 500 measures as 300 by 300.
        int size = width > height ? height : width;
        setMeasuredDimension(size, size);
    }
}
