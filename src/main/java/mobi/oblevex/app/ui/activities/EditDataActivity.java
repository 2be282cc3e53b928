/*
 * Hosts either the address form or the card form in one container, with EditDataPresenter driving
 * the flow. onCreate records the screen event, sets the title for the chosen mode, disables next,
 * and then hands the mode to the presenter through requestData. The presenter fills the container
 * through showAddressFragment or showCardFragment. It reads the entered data through
 * getAddressFromFragment or getCardFromFragment, and either closes the screen through success or
 * reports a problem through showStripeError. showNextAddress and setPaymentEnable both toggle the
 * same next button.
 */
package mobi.oblevex.app.ui.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.stripe.android.model.Card;

import io.realm.RealmResults;

import mobi.oblevex.app.R;
import mobi.oblevex.app.actions.views.EditDataViewActions;
import mobi.oblevex.app.beans.Address;
import mobi.oblevex.app.beans.ShippingAddress;
import mobi.oblevex.app.presenters.EditDataPresenter;
import mobi.oblevex.app.ui.fragments.AddressFragment;
import mobi.oblevex.app.ui.fragments.CardFragment;
import mobi.oblevex.app.utils.KeyboardUtils;

/**
 * Entry of the shipping address (extra "data_type" true) or of a payment card (false), opened from
 * the review screen. Next is enabled only while the form holds valid data.
 */
public class EditDataActivity extends BaseActivity<EditDataPresenter>
        implements EditDataViewActions, AddressFragment.Listener, CardFragment.Listener {

    private static final String TAG = EditDataActivity.class.getSimpleName();

    private TextView btnNext;
    private TextView errorNote;
    private AddressFragment addressFragment;
    private CardFragment cardFragment;
    private ProgressDialog dialog;

    @Override
    protected EditDataPresenter createPresenter() {
        return new EditDataPresenter(this);
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_edit_data;
    }

    @Override
    protected void resetView() {
        if (getPresenter() != null) getPresenter().setView(this);
    }

    @Override
    protected int getCheckedMenuItem() {
        return 0;
    }

    @Override
    protected boolean isDrawer() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra counts as address mode.
        boolean isAddress = getIntent().getBooleanExtra("data_type", true);
        trackFirebase(isAddress ? "P3_Address_L" : "P3_Payment_L", new Bundle());
        setToolbarTitle(getString(isAddress ? R.string.add_address_title : R.string.add_card_title));
        setToolbarHomeIcon(R.drawable.ic_back_v);

        btnNext = findViewById(R.id.btn_next);
        errorNote = findViewById(R.id.error_note);
        // Next starts disabled, before any form is shown.
        showNextAddress(false);
        btnNext.setOnClickListener(v -> {
            // The keyboard is hidden and an earlier error cleared before each attempt.
            KeyboardUtils.hideKeyboard(this);
            errorNote.setVisibility(View.GONE);
            if (getPresenter() != null) getPresenter().onNextClick();
        });
        if (getPresenter() != null) {
            getPresenter().onCreate();
            getPresenter().requestData(isAddress);
        }
    }

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(this);
        // overridePendingTransition applies to the finish that default back performs, so it has to
        // follow super.
        super.onBackPressed();
        overridePendingTransition(R.anim.fast_slide_left, R.anim.stay);
    }

    @Override
    public void showAddressFragment(RealmResults<ShippingAddress> result) {
        // Only the first stored address pre-fills the form; a null or empty result passes null to
        // the fragment.
        addressFragment = AddressFragment.newInstance(result != null && !result.isEmpty() ? new Address(result.get(0)) : null);
        // replace removes any form already in the container, so a repeated call leaves only the
        // new fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.data_container, addressFragment).commit();
    }

    @Override
    public void showCardFragment() {
        cardFragment = CardFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.data_container, cardFragment).commit();
    }

    @Override
    public Card getCardFromFragment() {
        // Null until showCardFragment has run, as in address mode.
        return cardFragment != null ? cardFragment.getCard() : null;
    }

    @Override
    public Address getAddressFromFragment() {
        return addressFragment != null ? addressFragment.getAddress() : null;
    }

    /**
     * Shows the server's message when there is one, else the given text; the detail, if any,
     * follows it.
     */
    @Override
    public void showStripeError(String message, int errorMessage, String detail) {
        // For example, an empty message with the detail "x" shows the errorMessage string, then a
        // space, then "x".
        String text = !TextUtils.isEmpty(message) ? message : getString(errorMessage);
        errorNote.setText(TextUtils.isEmpty(detail) ? text : text + " " + detail);
        errorNote.setVisibility(View.VISIBLE);
    }

    @Override
    public void success(boolean successful) {
        if (successful) {
            // Only a success closes the screen with RESULT_OK; false leaves the form open for
            // another try.
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.fast_slide_left, R.anim.stay);
        }
    }

    @Override
    public void showProgress(int stringRes) {
        // Only one dialog shows at a time: a call made while one is showing is ignored, and the
        // first text stays.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(this);
            dialog.setMessage(getString(stringRes));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void hideProgress() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    @Override
    public void showError(Throwable e) {
        // A null error, or one without a message, falls back to the network error text.
        showStripeError(e != null ? e.getMessage() : null, R.string.network_error, null);
    }

    @Override
    public void showNextAddress(boolean show) {
        btnNext.setEnabled(show);
        // The button is dimmed to 30% while disabled.
        btnNext.setAlpha(show ? 1f : 0.3f);
    }

    @Override
    public void setPaymentEnable(boolean isEnable) {
        showNextAddress(isEnable);
    }

    /**
     * Left empty: neither this callback nor startGeocoder changes anything on this screen.
     */
    @Override
    public void stat(String addressID, boolean isTouched) {
    }

    @Override
    public void startGeocoder(boolean start) {
    }
}
