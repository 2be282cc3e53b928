/*
 * Static helpers that test whether a screen coordinate lies inside a view's on-screen rectangle
 * and convert density-independent pixels to pixels.
 */
package mobi.oblevex.app.ui.decorators.peekpop;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

public class DimensionUtil {

    public static boolean pointInViewBounds(View v, int xCoord, int yCoord) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int viewLeft = location[0];
        int viewTop = location[1];
        int viewWidth = v.getWidth();
        int viewHeight = v.getHeight();
        // Both edges are inclusive, so a point exactly at left + width still counts as inside. The
        // coordinates must be screen-absolute to match getLocationOnScreen.
        return xCoord >= viewLeft && xCoord <= viewLeft + viewWidth &&
                yCoord >= viewTop && yCoord <= viewTop + viewHeight;
    }

    public static int convertDpToPx(Context context, int dp) {
        // The int cast truncates, so 3 dp at density 1.5 gives 4.5 and returns 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics());
    }

}
