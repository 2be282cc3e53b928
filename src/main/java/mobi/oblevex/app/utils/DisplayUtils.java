/*
 * Converts dp to pixels and derives grid and card sizes from the activity's screen width and the
 * app's dimension resources. The span-count methods work out how many fixed-size cells fit across
 * the padded width. The span-width methods split that same padded width by a given column count
 * and then subtract the per-item offsets.
 */
package mobi.oblevex.app.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.fragment.app.FragmentActivity;

import mobi.oblevex.app.R;

public class DisplayUtils {

    /**
     * Uses the system resources' density, so 16 dp at density 2.75 gives 44.0 px. The result is
     * not rounded.
     */
    public static float dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

        return dp * displayMetrics.density;
    }

    public static float dpToPx(float dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return dp * displayMetrics.density;
    }

    /**
     * Subtracts both outer offsets from the screen width, then divides by a cell plus its two side
     * offsets, truncating. Example: 1080px wide, 16px outer offset, 300px cells and 8px offsets
     * give 1048 / 316 = 3 columns.
     */
    public static int getGridSpanCount(Activity activity) {
        float screenWidth = getScreenWidth(activity);
        int cellWidth = activity.getResources().getDimensionPixelSize(R.dimen.album_thumbnail_size_default);

        return (int) (screenWidth - activity.getResources().getDimensionPixelSize(R.dimen.album_grid_offset_all) * 2)
                / (cellWidth + activity.getResources().getDimensionPixelSize(R.dimen.album_grid_offset) * 2);
    }

    public static int getAlbumGridSpanCount(Activity activity) {
        float screenWidth = getScreenWidth(activity);
        int cellWidth = activity.getResources().getDimensionPixelSize(R.dimen.photos_thumbnail_size_default);

        return (int) (screenWidth - activity.getResources().getDimensionPixelSize(R.dimen.album_inner_grid_offset_all) * 2)
                / (cellWidth + activity.getResources().getDimensionPixelSize(R.dimen.album_inner_grid_offset) * 2);
    }

    public static float getScreenWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.widthPixels;
    }

    public static float getScreenHeight(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.heightPixels;
    }

    public static float getScreenWidthDp(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return (displayMetrics.widthPixels /displayMetrics.density);
    }

    /**
     * Each column's share is computed in float and truncated only at the end, after the item and
     * card offsets on both sides are removed. Example: 1048px of padded width over 3 columns gives
     * 349.33px before those offsets.
     */
    public static int getGridSpanWidth(int spanCount, Activity activity) {
        return (int) ((getScreenWidth(activity) -
                activity.getResources().getDimensionPixelSize(R.dimen.album_grid_offset_all) * 2) / spanCount
                - activity.getResources().getDimensionPixelSize(R.dimen.album_grid_offset) * 2
                - activity.getResources().getDimensionPixelSize(R.dimen.album_grid_offset_card) * 2);
    }

    public static int getAlbumsTypeWidth(Activity activity) {
        return (int) (getScreenWidth(activity) -
                activity.getResources().getDimensionPixelSize(R.dimen.album_grid_offset_all) * 2);
    }

    //get photos width
    public static int getAlbumGridSpanWidth(int spanCount, Activity activity) {
        return (int) ((getScreenWidth(activity) -
                activity.getResources().getDimensionPixelSize(R.dimen.album_inner_grid_offset_all) * 2) / spanCount -
                activity.getResources().getDimensionPixelSize(R.dimen.album_inner_grid_offset) * 2);
    }

    public static int getCardProductHeight(Activity activity) {
        // The cast truncates before the integer halving, so 1080px with 16px margins gives (1080 -
        // 32) / 2 = 524.
        return (int) (getScreenWidth(activity) - 2 * activity.getResources().getDimensionPixelSize(R.dimen.margin)) / 2;
    }

    public static int getRotateBannerHeight(FragmentActivity activity) {
        // Example: a 1080px screen gives 1080 / 2.81 = 384.3, truncated to 384.
        return (int) (getScreenWidth(activity) / 2.81f);
    }
}
