/*
 * Connects GalleryActivity's view fields to the views in its layout and later releases them. The
 * constructor first lets the BaseActivity binding do its part, then looks up each id under the
 * source view and stores the result in the matching field. unbind reverses this: it clears every
 * field before handing off to the base class. Construction must come before unbind, and unbind may
 * run only once per instance.
 */
package mobi.oblevex.app.ui.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import mobi.oblevex.app.R;

public class GalleryActivity_ViewBinding extends BaseActivity_ViewBinding {
  private GalleryActivity target;

  public GalleryActivity_ViewBinding(GalleryActivity target) {
    // Without an explicit root, views are searched in the window's decor view, which holds the
    // whole activity layout, so this form works only after the content view is set.
    this(target, target.getWindow().getDecorView());
  }

  public GalleryActivity_ViewBinding(GalleryActivity target, View source) {
    super(target, source);

    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    // bottomBar, btnNext, gotIt, hintWrapper, couponNotice and couponClose are stored as plain
    // Views, so no type check is done on them.
    target.bottomBar = Utils.findRequiredView(source, R.id.bar, "field 'bottomBar'");
    target.bottomBarWrapper = Utils.findRequiredViewAsType(source, R.id.bar_wrapper, "field 'bottomBarWrapper'", LinearLayout.class);
    target.btnNext = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext'");
    target.textCount = Utils.findRequiredViewAsType(source, R.id.text_count, "field 'textCount'", TextView.class);
    target.textCount2 = Utils.findRequiredViewAsType(source, R.id.text_count2, "field 'textCount2'", TextView.class);
    target.textCount3 = Utils.findRequiredViewAsType(source, R.id.text_count3, "field 'textCount3'", TextView.class);
    target.inviteBtn = Utils.findRequiredViewAsType(source, R.id.invite_btn, "field 'inviteBtn'", TextView.class);
    target.gotIt = Utils.findRequiredView(source, R.id.got_it, "field 'gotIt'");
    // hintWrapper is bound to camera_click and couponType to coupon_text, so these field names do
    // not follow their ids.
    target.hintWrapper = Utils.findRequiredView(source, R.id.camera_click, "field 'hintWrapper'");
    target.couponDate = Utils.findRequiredViewAsType(source, R.id.coupon_date, "field 'couponDate'", TextView.class);
    target.couponType = Utils.findRequiredViewAsType(source, R.id.coupon_text, "field 'couponType'", TextView.class);
    target.couponNotice = Utils.findRequiredView(source, R.id.coupon_notice, "field 'couponNotice'");
    target.couponClose = Utils.findRequiredView(source, R.id.coupon_close, "field 'couponClose'");
  }

  @Override
  public void unbind() {
    GalleryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabs = null;
    target.bottomBar = null;
    target.bottomBarWrapper = null;
    target.btnNext = null;
    target.textCount = null;
    target.textCount2 = null;
    target.textCount3 = null;
    target.inviteBtn = null;
    target.gotIt = null;
    target.hintWrapper = null;
    target.couponDate = null;
    target.couponType = null;
    target.couponNotice = null;
    target.couponClose = null;

    super.unbind();
  }
}
