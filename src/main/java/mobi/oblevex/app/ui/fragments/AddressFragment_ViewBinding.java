/*
 * Binds eighteen views of the AddressFragment layout to that fragment's fields by id and clears
 * all of them on unbind. The quoted field names appear only in the error thrown when a required
 * view is missing or has the wrong type.
 */
package mobi.oblevex.app.ui.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

import mobi.oblevex.app.R;

public class AddressFragment_ViewBinding implements Unbinder {
    /**
     * Non-null only between construction and the first unbind, so it also serves as the
     * already-unbound flag.
     */
    private AddressFragment target;

    @UiThread
    public AddressFragment_ViewBinding(AddressFragment target, View source) {
        this.target = target;

        // Typed lookups check the view against the given class, so changing a widget's type in the
        // layout fails at bind time rather than at first use.
        target.infoFocus = Utils.findRequiredViewAsType(source, R.id.info_focus, "field 'infoFocus'", LinearLayout.class);
        target.tvCountry = Utils.findRequiredViewAsType(source, R.id.tv_country, "field 'tvCountry'", TextView.class);
        target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
        // Ids and field names differ here (up_country becomes tvUpCountry), so renaming either
        // side means updating this mapping.
        target.tvUpCountry = Utils.findRequiredViewAsType(source, R.id.up_country, "field 'tvUpCountry'", TextView.class);
        target.tvUpState = Utils.findRequiredViewAsType(source, R.id.up_state, "field 'tvUpState'", TextView.class);
        target.firstName = Utils.findRequiredViewAsType(source, R.id.et_first_name, "field 'firstName'", EditText.class);
        target.lastName = Utils.findRequiredViewAsType(source, R.id.et_last_name, "field 'lastName'", EditText.class);
        target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
        target.addressLineOne = Utils.findRequiredViewAsType(source, R.id.et_line_1, "field 'addressLineOne'", EditText.class);
        target.addressLineTwo = Utils.findRequiredViewAsType(source, R.id.et_line_2, "field 'addressLineTwo'", EditText.class);
        target.city = Utils.findRequiredViewAsType(source, R.id.et_city, "field 'city'", EditText.class);
        target.zip = Utils.findRequiredViewAsType(source, R.id.et_zip, "field 'zip'", EditText.class);
        target.etState = Utils.findRequiredViewAsType(source, R.id.et_state, "field 'etState'", EditText.class);
        target.tilState = Utils.findRequiredViewAsType(source, R.id.til_state, "field 'tilState'", TextInputLayout.class);
        // Untyped lookups for the container fields only require that the id exists, not any
        // particular widget class.
        target.stateWrapper = Utils.findRequiredView(source, R.id.wrapper_state, "field 'stateWrapper'");
        // The id address feeds the addressWrapper field, not a field named address.
        target.addressWrapper = Utils.findRequiredView(source, R.id.address, "field 'addressWrapper'");
        target.addressBlock = Utils.findRequiredView(source, R.id.address_block, "field 'addressBlock'");
        target.countryWrapper = Utils.findRequiredView(source, R.id.country_wrapper, "field 'countryWrapper'");
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is copied into a local and the field is nulled first, so a repeated call
        // throws instead of clearing twice.
        AddressFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field assigned in the constructor is nulled so the fragment keeps no views after
        // unbind. A field added above needs a matching line here.
        target.infoFocus = null;
        target.tvCountry = null;
        target.tvState = null;
        target.tvUpCountry = null;
        target.tvUpState = null;
        target.firstName = null;
        target.lastName = null;
        target.email = null;
        target.addressLineOne = null;
        target.addressLineTwo = null;
        target.city = null;
        target.zip = null;
        target.etState = null;
        target.tilState = null;
        target.stateWrapper = null;
        target.addressWrapper = null;
        target.addressBlock = null;
        target.countryWrapper = null;
    }
}
