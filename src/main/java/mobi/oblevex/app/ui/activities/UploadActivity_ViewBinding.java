/*
 * Binds UploadActivity's annotated view fields to views looked up by id and clears them again on
 * unbind. The one-argument constructor searches the window's decor view, and the parent binding
 * handles BaseActivity's fields first. Each lookup is required, and the quoted field name
 * identifies which field failed when a view is absent.
 */
package mobi.oblevex.app.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import mobi.oblevex.app.R;

public class UploadActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Activity being bound; it is set to null on unbind, so a second unbind throws.
   */
  private UploadActivity target;

  public UploadActivity_ViewBinding(UploadActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UploadActivity_ViewBinding(UploadActivity target, View source) {
    super(target, source);

    this.target = target;

    target.circle1 = Utils.findRequiredView(source, R.id.circle_1, "field 'circle1'");
    target.circle2 = Utils.findRequiredView(source, R.id.circle_2, "field 'circle2'");
    target.circle3 = Utils.findRequiredView(source, R.id.circle_3, "field 'circle3'");
    target.circle4 = Utils.findRequiredView(source, R.id.circle_4, "field 'circle4'");
    target.uploadCounter = Utils.findRequiredViewAsType(source, R.id.upload_counter, "field 'uploadCounter'", TextView.class);
    target.uploadDesc = Utils.findRequiredViewAsType(source, R.id.upload_desc, "field 'uploadDesc'", TextView.class);
    target.currentImage = Utils.findRequiredViewAsType(source, R.id.preview, "field 'currentImage'", ImageView.class);
    target.animContainer = Utils.findRequiredView(source, R.id.anim_container, "field 'animContainer'");
    target.errorContainer = Utils.findRequiredView(source, R.id.error_container, "field 'errorContainer'");
    target.againButton = Utils.findRequiredView(source, R.id.again_btn, "field 'againButton'");
  }

  @Override
  public void unbind() {
    UploadActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so repeated unbind calls are detected;
    // super.unbind() runs last to release the base bindings.
    this.target = null;

    target.circle1 = null;
    target.circle2 = null;
    target.circle3 = null;
    target.circle4 = null;
    target.uploadCounter = null;
    target.uploadDesc = null;
    target.currentImage = null;
    target.animContainer = null;
    target.errorContainer = null;
    target.againButton = null;

    super.unbind();
  }
}
