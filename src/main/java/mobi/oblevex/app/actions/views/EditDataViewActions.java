/*
 * Shows card or address fragments, reads a Stripe Card or an Address back from them, and reports
 * errors, success and progress.
 */
package mobi.oblevex.app.actions.views;

import com.stripe.android.model.Card;

import io.realm.RealmResults;

import mobi.oblevex.app.beans.Address;
import mobi.oblevex.app.beans.ShippingAddress;

public interface EditDataViewActions extends BaseViewActions {

    void showCardFragment();

    void showAddressFragment(RealmResults<ShippingAddress> result);

    Card getCardFromFragment();

    Address getAddressFromFragment();

    void showStripeError(String message, int errorMessage, String detail);

    void success(boolean successful);

    void hideProgress();

    /**
     * Progress takes an int, unlike the boolean showProgress of other views.
     */
    void showProgress(int stringRes);
}
