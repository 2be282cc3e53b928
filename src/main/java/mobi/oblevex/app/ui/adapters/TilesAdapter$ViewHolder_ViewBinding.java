/*
 * Binds the tile ImageView of a TilesAdapter.ViewHolder through ButterKnife and clears it again on
 * unbind.
 */
package mobi.oblevex.app.ui.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.oblevex.app.R;

public class TilesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TilesAdapter.ViewHolder target;

  public TilesAdapter$ViewHolder_ViewBinding(TilesAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws if the layout lacks R.id.tile or that view is not an ImageView; the quoted string
    // names the field in that error.
    target.tile = Utils.findRequiredViewAsType(source, R.id.tile, "field 'tile'", ImageView.class);
  }

  @Override
  public void unbind() {
    TilesAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tile = null;
  }
}
