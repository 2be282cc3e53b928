/*
 * Button that sets its typeface from an integer font type. The XML constructors read the type from
 * the CustomButton styleable, while the code-only constructor keeps the default of 3. setFont then
 * maps the number to a font asset loaded through FontUtils.
 */
package mobi.oblevex.app.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import mobi.oblevex.app.R;
import mobi.oblevex.app.utils.FontUtils;

public class CustomButton extends AppCompatButton {

    /**
     * There is no case for 3, so the default type selects Roboto-Regular.
     */
    private int type = 3;

    public CustomButton(Context context) {
        super(context);
        setFont();
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomButton);
        // Index 0 is the first attribute of the styleable, and 3 is returned when that attribute
        // is absent; recycle must follow once the value has been read.
        type = a.getInt(0, 3);
        a.recycle();
        setFont();
    }

    private void setFont() {
        // Values with no case of their own, including 3 and any negative number, fall to the
        // default branch; types 5 and 9 both select AvenirNextCyr-Bold.
        switch (type) {
            case 0:
                setTypeface(FontUtils.getTypeface("fonts/Roboto-Light.ttf", getContext()));
                break;
            case 1:
                setTypeface(FontUtils.getTypeface("fonts/Roboto-Medium.ttf", getContext()));
                break;
            case 2:
                setTypeface(FontUtils.getTypeface("fonts/Roboto-Black.ttf", getContext()));
                break;
            case 4:
                setTypeface(FontUtils.getTypeface("fonts/Roboto-Bold.ttf", getContext()));
                break;
            case 5:
                setTypeface(FontUtils.getTypeface("fonts/AvenirNextCyr-Bold.ttf", getContext()));
                break;
            case 6:
                setTypeface(FontUtils.getTypeface("fonts/AvenirNextCyr-Demi.ttf", getContext()));
                break;
            case 7:
                setTypeface(FontUtils.getTypeface("fonts/Roboto-Thin.ttf", getContext()));
                break;
            case 8:
                setTypeface(FontUtils.getTypeface("fonts/AvenirNextCyr-Medium.ttf", getContext()));
                break;
            case 9:
                setTypeface(FontUtils.getTypeface("fonts/AvenirNextCyr-Bold.ttf", getContext()));
                break;
            default:
                setTypeface(FontUtils.getTypeface("fonts/Roboto-Regular.ttf", getContext()));
                break;
        }
    }
}
