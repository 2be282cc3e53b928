/*
 * Adds a left gap before the first item and a right gap after the last item of a list; the
 * one-argument constructor uses the same gap for both.
 */
package mobi.oblevex.app.ui.decorators;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ListSideOffset extends RecyclerView.ItemDecoration {
  private int space;
  private int space2;

  public ListSideOffset(int space) {
    this.space = space;
    this.space2 = space;
  }

  public ListSideOffset(int space, int space2) {
    this.space = space;
    this.space2 = space2;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    // Because of the else, a list with a single item gets only the left gap.
    if (parent.getChildLayoutPosition(view) == 0) outRect.left = space;
    else if (parent.getChildLayoutPosition(view) == parent.getAdapter()
        .getItemCount() - 1) outRect.right = space2;
  }
}
