/*
 * Looks up the review screen's views by id and stores them in ReviewImagesActivity's fields, then
 * clears those fields on unbind. The constructor lets the base binding fill the inherited fields
 * first and then resolves each id under the given root view. Unbind nulls this class's fields
 * before handing over to the base unbind, so teardown runs in reverse order of setup. An instance
 * can be unbound only once, because the target reference it keeps is what marks the binding as
 * live.
 */
package mobi.oblevex.app.ui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import mobi.oblevex.app.R;

public class ReviewImagesActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Activity whose fields are bound; null after unbind, which is how a repeated unbind is
   * detected.
   */
  private ReviewImagesActivity target;

  /**
   * Uses the window's decor view as root, so ids are searched across the whole window content; the
   * content layout must already be set, or the required lookups below fail.
   */
  @UiThread
  public ReviewImagesActivity_ViewBinding(ReviewImagesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReviewImagesActivity_ViewBinding(ReviewImagesActivity target, View source) {
    // Inherited fields are bound before this class's own.
    super(target, source);

    this.target = target;

    // Each findRequiredViewAsType call throws if the id is absent under source or the view has
    // another type, and the quoted field name is what the error message reports. A layout change
    // that drops or retypes any of these ids therefore breaks the screen at bind time rather than
    // later.
    target.images = Utils.findRequiredViewAsType(source, R.id.list_photos, "field 'images'", RecyclerView.class);
    target.textEmpty = Utils.findRequiredViewAsType(source, R.id.text_no_images, "field 'textEmpty'", TextView.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.button_next, "field 'next'", TextView.class);
    // Plain findRequiredView is used where the field is typed View, so only the view's presence is
    // checked, not its class.
    target.nextWrapper = Utils.findRequiredView(source, R.id.button_next_wrapper, "field 'nextWrapper'");
    target.firstLine = Utils.findRequiredViewAsType(source, R.id.first_line, "field 'firstLine'", TextView.class);
    target.secondLine = Utils.findRequiredViewAsType(source, R.id.second_line, "field 'secondLine'", TextView.class);
    target.shippingLine = Utils.findRequiredViewAsType(source, R.id.shipping_line, "field 'shippingLine'", TextView.class);
    target.firstPrice = Utils.findRequiredViewAsType(source, R.id.first_price, "field 'firstPrice'", TextView.class);
    target.secondPrice = Utils.findRequiredViewAsType(source, R.id.second_price, "field 'secondPrice'", TextView.class);
    target.shippingPrice = Utils.findRequiredViewAsType(source, R.id.shipping_price, "field 'shippingPrice'", TextView.class);
    target.progress = Utils.findRequiredView(source, R.id.progress_bar, "field 'progress'");
    target.gotIt = Utils.findRequiredView(source, R.id.button_gotit, "field 'gotIt'");
    target.hintWrapper = Utils.findRequiredView(source, R.id.message_wrapper, "field 'hintWrapper'");
    target.promoLine = Utils.findRequiredViewAsType(source, R.id.promo_line, "field 'promoLine'", TextView.class);
    target.promoPrice = Utils.findRequiredViewAsType(source, R.id.promo_price, "field 'promoPrice'", TextView.class);
    target.promoPriceMinus = Utils.findRequiredViewAsType(source, R.id.promo_price_minus, "field 'promoPriceMinus'", TextView.class);
    target.promoLine2 = Utils.findRequiredViewAsType(source, R.id.promo_line2, "field 'promoLine2'", TextView.class);
    target.promoPrice2 = Utils.findRequiredViewAsType(source, R.id.promo_price2, "field 'promoPrice2'", TextView.class);
    target.promoPriceMinus2 = Utils.findRequiredViewAsType(source, R.id.promo_price_minus2, "field 'promoPriceMinus2'", TextView.class);
    target.textCard = Utils.findRequiredViewAsType(source, R.id.btn_card, "field 'textCard'", TextView.class);
    target.textAddress = Utils.findRequiredViewAsType(source, R.id.btn_address, "field 'textAddress'", TextView.class);
    target.freeShippingNote = Utils.findRequiredViewAsType(source, R.id.free_shipping_note, "field 'freeShippingNote'", TextView.class);
    target.creditBar = Utils.findRequiredViewAsType(source, R.id.credit_bar, "field 'creditBar'", TextView.class);
    target.iconCard = Utils.findRequiredViewAsType(source, R.id.icon_card, "field 'iconCard'", ImageView.class);
    target.iconAddress = Utils.findRequiredViewAsType(source, R.id.icon_address, "field 'iconAddress'", ImageView.class);
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'bottomBar'", ViewGroup.class);
    target.expandBtn = Utils.findRequiredView(source, R.id.expand, "field 'expandBtn'");
    target.expandWrapper = Utils.findRequiredView(source, R.id.expanded_wrapper, "field 'expandWrapper'");
    target.expandIcon = Utils.findRequiredViewAsType(source, R.id.expand_icon, "field 'expandIcon'", ImageView.class);
    target.expandName = Utils.findRequiredViewAsType(source, R.id.expand_name, "field 'expandName'", TextView.class);
    target.expandTotal = Utils.findRequiredViewAsType(source, R.id.expand_total, "field 'expandTotal'", TextView.class);
    target.expandOld = Utils.findRequiredViewAsType(source, R.id.expand_old, "field 'expandOld'", TextView.class);
    target.fade = Utils.findRequiredView(source, R.id.fade, "field 'fade'");
    target.couponDate = Utils.findRequiredViewAsType(source, R.id.coupon_date, "field 'couponDate'", TextView.class);
    target.couponType = Utils.findRequiredViewAsType(source, R.id.coupon_prefix, "field 'couponType'", TextView.class);
    target.couponNotice = Utils.findRequiredView(source, R.id.coupon_notice, "field 'couponNotice'");
  }

  /**
   * Throws IllegalStateException on a second call, because target is already null by then.
   */
  @Override
  public void unbind() {
    ReviewImagesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that the guard above catches any repeat call.
    this.target = null;

    // Every field set in the constructor is nulled here so the binding drops its view references;
    // a field added to the constructor needs a matching line here.
    target.images = null;
    target.textEmpty = null;
    target.next = null;
    target.nextWrapper = null;
    target.firstLine = null;
    target.secondLine = null;
    target.shippingLine = null;
    target.firstPrice = null;
    target.secondPrice = null;
    target.shippingPrice = null;
    target.progress = null;
    target.gotIt = null;
    target.hintWrapper = null;
    target.promoLine = null;
    target.promoPrice = null;
    target.promoPriceMinus = null;
    target.promoLine2 = null;
    target.promoPrice2 = null;
    target.promoPriceMinus2 = null;
    target.textCard = null;
    target.textAddress = null;
    target.freeShippingNote = null;
    target.creditBar = null;
    target.iconCard = null;
    target.iconAddress = null;
    target.bottomBar = null;
    target.expandBtn = null;
    target.expandWrapper = null;
    target.expandIcon = null;
    target.expandName = null;
    target.expandTotal = null;
    target.expandOld = null;
    target.fade = null;
    target.couponDate = null;
    target.couponType = null;
    target.couponNotice = null;

    // Base fields are released last, mirroring the constructor's order.
    super.unbind();
  }
}
