/*
 * Connects AlbumsFacebookFragment's four view fields to the inflated layout. The constructor looks
 * up each view by id and assigns it, failing on a missing or wrongly typed view. unbind sets the
 * fields back to null and can succeed only once.
 */
package mobi.oblevex.app.ui.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;

import mobi.oblevex.app.R;

public class AlbumsFacebookFragment_ViewBinding implements Unbinder {
    private AlbumsFacebookFragment target;

    @UiThread
    public AlbumsFacebookFragment_ViewBinding(AlbumsFacebookFragment target, View source) {
        this.target = target;

        target.albums = Utils.findRequiredViewAsType(source, R.id.albums, "field 'albums'", RecyclerView.class);
        target.textEmpty = Utils.findRequiredViewAsType(source, R.id.text_empty, "field 'textEmpty'", TextView.class);
        target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
        target.authButton = Utils.findRequiredViewAsType(source, R.id.authButton, "field 'authButton'", LoginButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AlbumsFacebookFragment target = this.target;
        // A second unbind finds target already null and throws instead of clearing the fields
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.albums = null;
        target.textEmpty = null;
        target.progress = null;
        target.authButton = null;
    }
}
