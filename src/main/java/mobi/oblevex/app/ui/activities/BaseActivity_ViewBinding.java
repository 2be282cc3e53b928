/*
 * Fills BaseActivity's drawer and coordinator fields from a root view and clears them on unbind.
 * The one-argument constructor searches the whole window through its decor view. Subclass bindings
 * run this constructor first and call this unbind after they have cleared their own fields.
 */
package mobi.oblevex.app.ui.activities;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.oblevex.app.R;

/**
 * ButterKnife binding for BaseActivity's views. Both are optional: only some layouts have a drawer
 * or a coordinator.
 */
public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    target.drawer = Utils.findOptionalViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    target.coordinator = Utils.findOptionalViewAsType(source, R.id.coordinator, "field 'coordinator'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseActivity target = this.target;
    // A second unbind throws, because the first one drops target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawer = null;
    target.coordinator = null;
  }
}
