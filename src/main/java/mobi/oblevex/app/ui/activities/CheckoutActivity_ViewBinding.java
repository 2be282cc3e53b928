/*
 * Binds CheckoutActivity's address and card containers, its next button and its two note texts on
 * top of the base drawer and coordinator. The base constructor runs first, then each of the five
 * views is looked up as required. A layout that lacks any of these ids therefore fails at bind
 * time instead of leaving a field null. unbind clears these five fields and then hands on to the
 * base unbind, which clears the drawer and coordinator.
 */
package mobi.oblevex.app.ui.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import mobi.oblevex.app.R;

/**
 * ButterKnife binding for CheckoutActivity's views.
 */
public class CheckoutActivity_ViewBinding extends BaseActivity_ViewBinding {
  private CheckoutActivity target;

  @UiThread
  public CheckoutActivity_ViewBinding(CheckoutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CheckoutActivity_ViewBinding(CheckoutActivity target, View source) {
    super(target, source);

    // Kept apart from the base's own target, so each level's unbind checks and clears its own
    // reference.
    this.target = target;

    target.addressContainer = Utils.findRequiredViewAsType(source, R.id.address_container, "field 'addressContainer'", FrameLayout.class);
    target.cardContainer = Utils.findRequiredViewAsType(source, R.id.card_container, "field 'cardContainer'", FrameLayout.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", TextView.class);
    target.deliveryNote = Utils.findRequiredViewAsType(source, R.id.delivery_note, "field 'deliveryNote'", TextView.class);
    target.errorNote = Utils.findRequiredViewAsType(source, R.id.error_note, "field 'errorNote'", TextView.class);
  }

  @Override
  public void unbind() {
    CheckoutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addressContainer = null;
    target.cardContainer = null;
    target.btnNext = null;
    target.deliveryNote = null;
    target.errorNote = null;

    // Runs last, so a repeated unbind throws here at this level before the base is reached.
    super.unbind();
  }
}
