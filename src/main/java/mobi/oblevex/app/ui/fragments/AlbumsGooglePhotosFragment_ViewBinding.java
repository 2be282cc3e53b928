/*
 * Binds the views of AlbumsGooglePhotosFragment by id from its inflated layout. ButterKnife.bind
 * in onCreateView returns it as the fragment's Unbinder. The constructor fills the fields, and
 * unbind sets them back to null in onDestroyView.
 */
package mobi.oblevex.app.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.oblevex.app.R;

public class AlbumsGooglePhotosFragment_ViewBinding implements Unbinder {
  private AlbumsGooglePhotosFragment target;

  public AlbumsGooglePhotosFragment_ViewBinding(AlbumsGooglePhotosFragment target, View source) {
    this.target = target;

    // The required lookups throw when an id is missing from the layout, and the AsType form also
    // checks the view's class, so a layout mismatch fails at bind time, not later as a null.
    target.albums = Utils.findRequiredViewAsType(source, R.id.albums, "field 'albums'", RecyclerView.class);
    target.textEmpty = Utils.findRequiredViewAsType(source, R.id.textEmpty, "field 'textEmpty'", TextView.class);
    target.googleButton = Utils.findRequiredViewAsType(source, R.id.googleButton, "field 'googleButton'", Button.class);
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    target.googleWrapper = Utils.findRequiredView(source, R.id.googleButtonWrapper, "field 'googleWrapper'");
  }

  @Override
  public void unbind() {
    AlbumsGooglePhotosFragment target = this.target;
    // unbind works only once; a second call throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.albums = null;
    target.textEmpty = null;
    target.googleButton = null;
    target.progress = null;
    target.googleWrapper = null;
  }
}
