/*
 * Binds the albums grid, empty text and progress views of AlbumsGridFragment by id when
 * ButterKnife.bind runs, and sets them back to null when the fragment calls unbind in
 * onDestroyView.
 */
package mobi.oblevex.app.ui.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.oblevex.app.R;

public class AlbumsGridFragment_ViewBinding implements Unbinder {
  private AlbumsGridFragment target;

  public AlbumsGridFragment_ViewBinding(AlbumsGridFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing, and the typed ones also check the view class.
    target.albums = Utils.findRequiredViewAsType(source, R.id.albums, "field 'albums'", RecyclerView.class);
    target.textEmpty = Utils.findRequiredViewAsType(source, R.id.textEmpty, "field 'textEmpty'", TextView.class);
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
  }

  @Override
  public void unbind() {
    AlbumsGridFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.albums = null;
    target.textEmpty = null;
    target.progress = null;
  }
}
