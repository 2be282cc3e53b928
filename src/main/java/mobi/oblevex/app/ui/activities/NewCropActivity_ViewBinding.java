/*
 * Connects NewCropActivity's cropView field to the crop_view view, by default found under the
 * window's decor view, after the base binding runs. unbind clears the field.
 */
package mobi.oblevex.app.ui.activities;

import android.view.View;

import butterknife.internal.Utils;

import mobi.oblevex.app.R;
import mobi.oblevex.app.ui.views.NewCropView;

public class NewCropActivity_ViewBinding extends BaseActivity_ViewBinding {
  private NewCropActivity target;

  public NewCropActivity_ViewBinding(NewCropActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NewCropActivity_ViewBinding(NewCropActivity target, View source) {
    super(target, source);

    this.target = target;

    // Throws if crop_view is missing or is not a NewCropView.
    target.cropView = Utils.findRequiredViewAsType(source, R.id.crop_view, "field 'cropView'", NewCropView.class);
  }

  @Override
  public void unbind() {
    NewCropActivity target = this.target;
    // A second unbind throws, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cropView = null;

    super.unbind();
  }
}
