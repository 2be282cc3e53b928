/*
 * Connects InviteActivity's six view fields to views looked up by id under a root view, after the
 * base class binding runs. unbind clears those fields so the views can be released.
 */
package mobi.oblevex.app.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import mobi.oblevex.app.R;

public class InviteActivity_ViewBinding extends BaseActivity_ViewBinding {
  private InviteActivity target;

  public InviteActivity_ViewBinding(InviteActivity target) {
    // With no root given, lookups search the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public InviteActivity_ViewBinding(InviteActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the field name is
    // used in the error.
    target.codeText = Utils.findRequiredViewAsType(source, R.id.code, "field 'codeText'", TextView.class);
    target.creditText = Utils.findRequiredViewAsType(source, R.id.credit, "field 'creditText'", TextView.class);
    target.editCode = Utils.findRequiredViewAsType(source, R.id.edit_code, "field 'editCode'", EditText.class);
    target.btnApply = Utils.findRequiredViewAsType(source, R.id.btn_apply, "field 'btnApply'", Button.class);
    target.btnShare = Utils.findRequiredViewAsType(source, R.id.btn_share, "field 'btnShare'", Button.class);
    target.focus = Utils.findRequiredView(source, R.id.apply_wrapper, "field 'focus'");
  }

  @Override
  public void unbind() {
    InviteActivity target = this.target;
    // A second unbind throws, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.codeText = null;
    target.creditText = null;
    target.editCode = null;
    target.btnApply = null;
    target.btnShare = null;
    target.focus = null;

    // Fields are cleared first, and then the base class releases its own bindings.
    super.unbind();
  }
}
