/*
 * Fills SuccessActivity's three view fields from a layout root and clears them again on unbind,
 * with the super calls handling the base activity's bindings. Each lookup is required, so an id
 * missing from the layout fails when binding rather than leaving a null field.
 */
package mobi.oblevex.app.ui.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import mobi.oblevex.app.R;

public class SuccessActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SuccessActivity target;

  @UiThread
  public SuccessActivity_ViewBinding(SuccessActivity target) {
    // The default source is the window's decor view, so lookups search the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SuccessActivity_ViewBinding(SuccessActivity target, View source) {
    super(target, source);

    this.target = target;

    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.click_store, "field 'bottomBar'", LinearLayout.class);
    target.titleName = Utils.findRequiredViewAsType(source, R.id.text_title_thanks, "field 'titleName'", TextView.class);
    target.btnMail = Utils.findRequiredView(source, R.id.mail_btn, "field 'btnMail'");
  }

  @Override
  public void unbind() {
    SuccessActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomBar = null;
    target.titleName = null;
    target.btnMail = null;

    super.unbind();
  }
}
