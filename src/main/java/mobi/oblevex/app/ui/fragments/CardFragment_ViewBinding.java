/*
 * Looks up the seven views CardFragment uses by id in its inflated layout and assigns them to the
 * fragment's fields, then nulls all of them on unbind. Each lookup fails at once if the view is
 * absent or has the wrong type, so a bind that succeeds leaves no field null.
 */
package mobi.oblevex.app.ui.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

import mobi.oblevex.app.R;
import mobi.oblevex.app.ui.views.CardBadgesView;

public class CardFragment_ViewBinding implements Unbinder {
    private CardFragment target;

    @UiThread
    public CardFragment_ViewBinding(CardFragment target, View source) {
        this.target = target;

        target.cardNumber = Utils.findRequiredViewAsType(source, R.id.et_number, "field 'cardNumber'", EditText.class);
        target.cardMonth = Utils.findRequiredViewAsType(source, R.id.et_expiration, "field 'cardMonth'", EditText.class);
        target.cardCvv = Utils.findRequiredViewAsType(source, R.id.et_cvv, "field 'cardCvv'", EditText.class);
        target.infoFocus = Utils.findRequiredView(source, R.id.info_focus, "field 'infoFocus'");
        target.tilExpiration = Utils.findRequiredViewAsType(source, R.id.til_expiration, "field 'tilExpiration'", TextInputLayout.class);
        target.tilCvv = Utils.findRequiredViewAsType(source, R.id.til_cvv, "field 'tilCvv'", TextInputLayout.class);
        target.cardBadgesView = Utils.findRequiredViewAsType(source, R.id.card_badges, "field 'cardBadgesView'", CardBadgesView.class);
    }

    @Override
    public void unbind() {
        CardFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so a later unbind fails at the null check
        // instead of clearing the fields twice.
        this.target = null;

        target.cardNumber = null;
        target.cardMonth = null;
        target.cardCvv = null;
        target.infoFocus = null;
        target.tilExpiration = null;
        target.tilCvv = null;
        target.cardBadgesView = null;
    }
}
