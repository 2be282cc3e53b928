/*
 * Draws a line_divider drawable under the second-last and third-last attached children of a
 * RecyclerView, inset 16 dp from each side inside the parent's padding.
 */
package mobi.oblevex.app.ui.decorators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import mobi.oblevex.app.R;
import mobi.oblevex.app.utils.DisplayUtils;

public class ListDivider extends RecyclerView.ItemDecoration {
  private Drawable divider;

  public ListDivider(Context context) {
    divider = ContextCompat.getDrawable(context, R.drawable.line_divider);
  }

  @Override
  public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    int left = (int) (parent.getPaddingLeft() + DisplayUtils.dpToPx(16));
    int right =
        (int) (parent.getWidth() - parent.getPaddingRight() - DisplayUtils.dpToPx(16));

    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      // The indexes are of attached child views, not adapter positions, so which items get a line
      // depends on what is laid out; with fewer than two children nothing is drawn.
      if (i == childCount - 2 || i == childCount - 3) {
        View child = parent.getChildAt(i);

        RecyclerView.LayoutParams params =
            (RecyclerView.LayoutParams) child.getLayoutParams();

        // The line starts at the child's bottom margin edge and is as tall as the drawable's
        // intrinsic height.
        int top = child.getBottom() + params.bottomMargin;
        int bottom = top + divider.getIntrinsicHeight();

        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
      }
    }
  }
}
