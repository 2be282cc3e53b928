/*
 * Connects CardBarFragment's edit button and card-number label to the views with matching ids in
 * an inflated layout, and nulls both fields again on unbind. Binding fails at once if either view
 * is missing or if the label is not a TextView. A second unbind throws IllegalStateException.
 */
package mobi.oblevex.app.ui.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.oblevex.app.R;

public class CardBarFragment_ViewBinding implements Unbinder {
    private CardBarFragment target;

    @UiThread
    public CardBarFragment_ViewBinding(CardBarFragment target, View source) {
        this.target = target;

        target.editClick = Utils.findRequiredView(source, R.id.btn_edit, "field 'editClick'");
        target.cardNumber = Utils.findRequiredViewAsType(source, R.id.card_number, "field 'cardNumber'", TextView.class);
    }

    @Override
    public void unbind() {
        CardBarFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editClick = null;
        target.cardNumber = null;
    }
}
