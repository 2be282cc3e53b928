/*
 * Connects MyOrderFragment's three view fields to the views with matching ids under the given
 * root, and clears them on unbind. A missing view, or one of the wrong type, throws during
 * binding, and the string names the field in that error. unbind may run only once, because a
 * second call finds target null and throws IllegalStateException.
 */
package mobi.oblevex.app.ui.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.oblevex.app.R;

public class MyOrderFragment_ViewBinding implements Unbinder {
  private MyOrderFragment target;

  @UiThread
  public MyOrderFragment_ViewBinding(MyOrderFragment target, View source) {
    this.target = target;

    target.albums = Utils.findRequiredViewAsType(source, R.id.albums, "field 'albums'", RecyclerView.class);
    target.textEmpty = Utils.findRequiredViewAsType(source, R.id.text_empty, "field 'textEmpty'", TextView.class);
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
  }

  @Override
  public void unbind() {
    MyOrderFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.albums = null;
    target.textEmpty = null;
    target.progress = null;
  }
}
