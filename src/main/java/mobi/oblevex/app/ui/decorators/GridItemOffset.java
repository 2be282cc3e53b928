/*
 * Spaces items in a grid RecyclerView. Every item gets itemOffset on its left and right and twice
 * that below. Top-row items also get itemOffset plus an extra first gap above. Both sizes come
 * from dimension resource ids that the public constructors resolve to pixels.
 */
package mobi.oblevex.app.ui.decorators;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridItemOffset extends RecyclerView.ItemDecoration {
  private int first;
  private int itemOffset;
  private boolean title;
  private int rowCount;

  private GridItemOffset(int itemOffset, int first, int rowCount, boolean title) {
    this.itemOffset = itemOffset;
    this.first = first;
    this.rowCount = rowCount;
    this.title = title;
  }

  public GridItemOffset(Context context, int itemOffset, int first,
      int rowCount) {
    this(context.getResources()
            .getDimensionPixelSize(itemOffset),
        context.getResources()
            .getDimensionPixelSize(first), rowCount, false);
  }

  public GridItemOffset(Context context, int itemOffset, int first,
      int rowCount, boolean title) {
    this(context.getResources()
            .getDimensionPixelSize(itemOffset),
        context.getResources()
            .getDimensionPixelSize(first), rowCount, title);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    if (isTopRow(parent.getChildLayoutPosition(view))) {
      // With itemOffset 8 px and first 16 px, a top-row item gets (8, 24, 8, 16) and any other
      // item (8, 0, 8, 16).
      outRect.set(itemOffset, itemOffset + first, itemOffset, itemOffset * 2);
    }
    else {
      outRect.set(itemOffset, 0, itemOffset, itemOffset * 2);
    }
  }

  private boolean isTopRow(int position) {
    // With title set, only position 0 counts as the top row; otherwise every position below
    // rowCount does, for example 0 to 2 for rowCount 3.
    if (title) {
      return position == 0;
    }
    else {
      return position < rowCount;
    }
  }
}
