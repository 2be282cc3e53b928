/*
 * Binds the tile ImageView of a MainTilesAdapter.ViewHolder by its id in the item view, and clears
 * that field again when unbound.
 */
package mobi.oblevex.app.ui.adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.oblevex.app.R;

public class MainTilesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MainTilesAdapter.ViewHolder target;

  @UiThread
  public MainTilesAdapter$ViewHolder_ViewBinding(MainTilesAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws IllegalStateException if the item view has no view with id image of type ImageView.
    target.tile = Utils.findRequiredViewAsType(source, R.id.image, "field 'tile'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainTilesAdapter.ViewHolder target = this.target;
    // Nulling the target first makes a second unbind call fail instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tile = null;
  }
}
