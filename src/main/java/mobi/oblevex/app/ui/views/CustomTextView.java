/*
 * Text view that sets its typeface from an integer font type covering Roboto, AvenirNextCyr and
 * Montserrat assets. The XML constructors read the type from the CustomTextView styleable, and the
 * code-only constructor keeps the default of 3. setFont then maps the number to an asset path
 * loaded through FontUtils. Numbers 0 to 16 have their own case except 3, which with any other
 * value falls to Roboto-Regular.
 */
package mobi.oblevex.app.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import mobi.oblevex.app.R;
import mobi.oblevex.app.utils.FontUtils;

public class CustomTextView extends AppCompatTextView {

    /**
     * With no case for 3, this default gives Roboto-Regular until an XML attribute selects another
     * type.
     */
    private int type = 3;

    public CustomTextView(Context context) {
        super(context);
        setFont();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context,
                                 AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        // Index 0 is the first attribute of the styleable; 3 is used when that attribute is
        // absent, and the array must be recycled after the value is read.
        type = a.getInt(0, 3);
        a.recycle();
        setFont();
    }

    private void setFont() {
        // Types 5 and 9 load the same AvenirNextCyr-Bold file, and type 16 is the only one that
        // loads an .otf file rather than a .ttf.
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
            case 10:
                setTypeface(FontUtils.getTypeface("fonts/Roboto-Italic.ttf", getContext()));
                break;
            case 11:
                setTypeface(FontUtils.getTypeface("fonts/Montserrat-Bold.ttf", getContext()));
                break;
            case 12:
                setTypeface(FontUtils.getTypeface("fonts/Montserrat-Medium.ttf", getContext()));
                break;
            case 13:
                setTypeface(FontUtils.getTypeface("fonts/Montserrat-MediumItalic.ttf", getContext()));
                break;
            case 14:
                setTypeface(FontUtils.getTypeface("fonts/Montserrat-SemiBold.ttf", getContext()));
                break;
            case 15:
                setTypeface(FontUtils.getTypeface("fonts/Montserrat-Regular.ttf", getContext()));
                break;
            case 16:
                setTypeface(FontUtils.getTypeface("fonts/Montserrat-ExtraBold.otf", getContext()));
                break;
            default:
                setTypeface(FontUtils.getTypeface("fonts/Roboto-Regular.ttf", getContext()));
                break;
        }
    }
}
