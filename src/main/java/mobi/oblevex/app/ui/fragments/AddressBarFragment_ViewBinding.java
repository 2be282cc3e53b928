/*
 * ButterKnife binding for AddressBarFragment. The constructor looks up each view in the inflated
 * layout by id and assigns it to the fragment's field, and unbind nulls those fields again. A
 * missing id makes the lookup throw, and the quoted field name appears in the message.
 */
package mobi.oblevex.app.ui.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.oblevex.app.R;

public class AddressBarFragment_ViewBinding implements Unbinder {
    private AddressBarFragment target;

    @UiThread
    public AddressBarFragment_ViewBinding(AddressBarFragment target, View source) {
        this.target = target;

        target.emptyWrapper = Utils.findRequiredView(source, R.id.empty_wrapper, "field 'emptyWrapper'");
        target.fullWrapper = Utils.findRequiredView(source, R.id.full_wrapper, "field 'fullWrapper'");
        target.addClick = Utils.findRequiredView(source, R.id.add_click, "field 'addClick'");
        // The typed lookup also checks that the view is a TextView, so a widget type change in the
        // layout fails here.
        target.addressLine = Utils.findRequiredViewAsType(source, R.id.address_line, "field 'addressLine'", TextView.class);
        target.editClick = Utils.findRequiredView(source, R.id.btn_edit, "field 'editClick'");
    }

    @Override
    @CallSuper
    public void unbind() {
        AddressBarFragment target = this.target;
        // Clearing target before the fields makes a second unbind throw instead of silently
        // running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.emptyWrapper = null;
        target.fullWrapper = null;
        target.addClick = null;
        target.addressLine = null;
        target.editClick = null;
    }
}
