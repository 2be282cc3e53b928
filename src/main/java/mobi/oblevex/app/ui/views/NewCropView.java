/*
 * Crop view that, after each of its constructors, gives its first child a white background when
 * that child is an ImageView. Because the check runs right after the parent constructor returns,
 * it only affects children that exist by then.
 */
package mobi.oblevex.app.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.steelkiwi.cropiwa.CropIwaView;

public class NewCropView extends CropIwaView {

    public NewCropView(Context context) {
        super(context);
        recolor();
    }

    public NewCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recolor();
    }

    public NewCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recolor();
    }

    public NewCropView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        recolor();
    }

    private void recolor() {
        // The loop visits every child, but only index 0 can match; with no children, or a first
        // child that is not an ImageView, nothing changes.
        for (int i = 0; i < getChildCount(); i++) {
            if (i == 0 && getChildAt(i) instanceof ImageView) {
                getChildAt(i).setBackgroundColor(Color.WHITE);
            }
        }
    }
}
