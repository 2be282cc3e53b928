/*
 * Connects SelectedFragment's ten view fields to the views with matching ids under the given root,
 * and nulls them all on unbind. Each lookup throws if the id is missing, and the typed lookups
 * also throw if the view has a different type; the quoted string names the field in that error.
 */
package mobi.oblevex.app.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.oblevex.app.R;

public class SelectedFragment_ViewBinding implements Unbinder {
  private SelectedFragment target;

  @UiThread
  public SelectedFragment_ViewBinding(SelectedFragment target, View source) {
    this.target = target;

    target.albums = Utils.findRequiredViewAsType(source, R.id.albums, "field 'albums'", RecyclerView.class);
    target.textEmpty = Utils.findRequiredViewAsType(source, R.id.text_empty, "field 'textEmpty'", TextView.class);
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    // bottom_bar, like progress, is bound as a plain View, so any widget type is accepted for it.
    target.bottomBar = Utils.findRequiredView(source, R.id.bottom_bar, "field 'bottomBar'");
    target.bottomBarWrapper = Utils.findRequiredViewAsType(source, R.id.bar_wrapper, "field 'bottomBarWrapper'", LinearLayout.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", TextView.class);
    target.textCount = Utils.findRequiredViewAsType(source, R.id.text_count, "field 'textCount'", TextView.class);
    target.textCount2 = Utils.findRequiredViewAsType(source, R.id.text_count2, "field 'textCount2'", TextView.class);
    target.textCount3 = Utils.findRequiredViewAsType(source, R.id.text_count3, "field 'textCount3'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.my_toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    SelectedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, which is what makes a second unbind throw
    // IllegalStateException.
    this.target = null;

    target.albums = null;
    target.textEmpty = null;
    target.progress = null;
    target.bottomBar = null;
    target.bottomBarWrapper = null;
    target.btnNext = null;
    target.textCount = null;
    target.textCount2 = null;
    target.textCount3 = null;
    target.toolbar = null;
  }
}
