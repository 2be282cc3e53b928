/*
 * Binds the list_tiles RecyclerView of a TilesFragment's root view into its listTiles field, then
 * clears the field on unbind; unbind throws IllegalStateException on a second call because the
 * target has already been set to null.
 */
package mobi.oblevex.app.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.oblevex.app.R;

public class TilesFragment_ViewBinding implements Unbinder {
  private TilesFragment target;

  public TilesFragment_ViewBinding(TilesFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the layout has no view with this id or it is not a
    // RecyclerView.
    target.listTiles = Utils.findRequiredViewAsType(source, R.id.list_tiles, "field 'listTiles'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TilesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listTiles = null;
  }
}
