/*
 * Binds HelpActivity's intercom button, prices text and scroll view after the base binding, and
 * clears them in unbind. Only intercom is kept as a plain View; the other two are checked against
 * their declared types.
 */
package mobi.oblevex.app.ui.activities;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.Utils;

import mobi.oblevex.app.R;

public class HelpActivity_ViewBinding extends BaseActivity_ViewBinding {
  private HelpActivity target;

  public HelpActivity_ViewBinding(HelpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HelpActivity_ViewBinding(HelpActivity target, View source) {
    super(target, source);

    this.target = target;

    target.intercom = Utils.findRequiredView(source, R.id.intercom_btn, "field 'intercom'");
    target.prices = Utils.findRequiredViewAsType(source, R.id.prices, "field 'prices'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    HelpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of nulling the fields twice.
    this.target = null;

    target.intercom = null;
    target.prices = null;
    target.scrollView = null;

    super.unbind();
  }
}
