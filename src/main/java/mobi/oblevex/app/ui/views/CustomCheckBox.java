/*
 * Checkbox that sets an AvenirNextCyr typeface from an integer font type. The XML constructors
 * read the type from the CustomCheckBox styleable, and the code-only constructor keeps the default
 * of 3. setFont then maps the number to a font asset through FontUtils.
 */
package mobi.oblevex.app.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import mobi.oblevex.app.R;
import mobi.oblevex.app.utils.FontUtils;

public class CustomCheckBox extends AppCompatCheckBox {

    private int type = 3;

    public CustomCheckBox(Context context) {
        super(context);
        setFont();
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomCheckBox);
        // Index 0 is the first attribute of the styleable; 3 is used when that attribute is
        // absent, and the array is recycled once the value has been read.
        type = a.getInt(0, 3);
        a.recycle();
        setFont();
    }

    private void setFont() {
        // Only 0, 1, 2 and 4 have their own case; 3 and every other value load
        // AvenirNextCyr-Regular.
        switch (type) {
            case 0:
                setTypeface(FontUtils.getTypeface("fonts/AvenirNextCyr-Light.ttf", getContext()));
                break;
            case 1:
                setTypeface(FontUtils.getTypeface("fonts/AvenirNextCyr-Medium.ttf", getContext()));
                break;
            case 2:
                setTypeface(FontUtils.getTypeface("fonts/AvenirNextCyr-Heavy.ttf", getContext()));
                break;
            case 4:
                setTypeface(FontUtils.getTypeface("fonts/AvenirNextCyr-Bold.ttf", getContext()));
                break;
            default:
                setTypeface(FontUtils.getTypeface("fonts/AvenirNextCyr-Regular.ttf", getContext()));
                break;
        }
    }
}
