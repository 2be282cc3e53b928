/*
 * Looks up HomeActivity's views by id under a root view, stores them in the activity's fields, and
 * releases them in unbind. In the constructor the base class binds its own views first. In unbind
 * the base class is unbound last, after the thirteen fields here are set to null.
 */
package mobi.oblevex.app.ui.activities;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.viewpagerindicator.CirclePageIndicator;

import mobi.oblevex.app.R;
import mobi.oblevex.app.ui.views.HeightWrappingViewPager;
import mobi.oblevex.app.ui.views.ScaledVideoView;

public class HomeActivity_ViewBinding extends BaseActivity_ViewBinding {
  private HomeActivity target;

  public HomeActivity_ViewBinding(HomeActivity target) {
    // The one-argument form searches the whole window, so it works only after the activity's
    // content view is set.
    this(target, target.getWindow().getDecorView());
  }

  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredView fails with the quoted field name when an id is missing from the layout, so
    // each of these views must exist.
    target.help = Utils.findRequiredView(source, R.id.help, "field 'help'");
    target.priceText = Utils.findRequiredViewAsType(source, R.id.price, "field 'priceText'", TextView.class);
    target.priceText2 = Utils.findRequiredViewAsType(source, R.id.price_2, "field 'priceText2'", TextView.class);
    // btnNext is checked as a TextView here, while GalleryActivity_ViewBinding binds its btnNext
    // as a plain View.
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", TextView.class);
    target.ratingText = Utils.findRequiredViewAsType(source, R.id.rating, "field 'ratingText'", TextView.class);
    target.fade = Utils.findRequiredView(source, R.id.fade, "field 'fade'");
    target.videoClick = Utils.findRequiredView(source, R.id.video_click, "field 'videoClick'");
    target.playIcon = Utils.findRequiredView(source, R.id.play_icon, "field 'playIcon'");
    // videoContainer is bound to vs_container, so the field name does not follow the id.
    target.videoContainer = Utils.findRequiredView(source, R.id.vs_container, "field 'videoContainer'");
    target.video = Utils.findRequiredViewAsType(source, R.id.video, "field 'video'", ScaledVideoView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.pagerImages = Utils.findRequiredViewAsType(source, R.id.images_viewpager, "field 'pagerImages'", HeightWrappingViewPager.class);
    target.indicatorImages = Utils.findRequiredViewAsType(source, R.id.indicator_images, "field 'indicatorImages'", CirclePageIndicator.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // A null target means unbind already ran, so a second call throws rather than silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.help = null;
    target.priceText = null;
    target.priceText2 = null;
    target.btnNext = null;
    target.ratingText = null;
    target.fade = null;
    target.videoClick = null;
    target.playIcon = null;
    target.videoContainer = null;
    target.video = null;
    target.scrollView = null;
    target.pagerImages = null;
    target.indicatorImages = null;

    super.unbind();
  }
}
