/*
 * Binds SocialActivity's Facebook button, Instagram WebView and title views by id after the base
 * binding, and clears them on unbind before the base fields. Each lookup throws if its id is
 * missing or has another type, and a second unbind throws IllegalStateException.
 */
package mobi.oblevex.app.ui.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;

import mobi.oblevex.app.R;

public class SocialActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SocialActivity target;

  @UiThread
  public SocialActivity_ViewBinding(SocialActivity target) {
    // Searches the window's decor view, so the content layout must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SocialActivity_ViewBinding(SocialActivity target, View source) {
    super(target, source);

    this.target = target;

    target.authButton = Utils.findRequiredViewAsType(source, R.id.authButton, "field 'authButton'", LoginButton.class);
    target.instagramLoginPage = Utils.findRequiredViewAsType(source, R.id.instagram_login_page, "field 'instagramLoginPage'", WebView.class);
    target.instagramLogout = Utils.findRequiredViewAsType(source, R.id.instagram_logout, "field 'instagramLogout'", TextView.class);
    target.instagramTitle = Utils.findRequiredViewAsType(source, R.id.instagram_title, "field 'instagramTitle'", TextView.class);
    target.fbTitle = Utils.findRequiredViewAsType(source, R.id.fb_title, "field 'fbTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    SocialActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first is what makes a repeated unbind fail at the check above.
    this.target = null;

    target.authButton = null;
    target.instagramLoginPage = null;
    target.instagramLogout = null;
    target.instagramTitle = null;
    target.fbTitle = null;

    super.unbind();
  }
}
