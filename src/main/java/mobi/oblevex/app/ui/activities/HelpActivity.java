/*
 * Shows the help screen and lets the user enter a promo code. It reports the screen opening, chat
 * clicks, the first scroll and back presses to analytics, tagged with the screen that opened it.
 * User actions go to HelpPresenter, which calls back through the HelpViewActions methods to show
 * progress or errors, fill in price text, apply a promo or close the screen. Each presenter call
 * is guarded by a null check, so actions are ignored while no presenter is attached. Applying a
 * promo from the dialog finishes with RESULT_OK, while goBack finishes with RESULT_CANCELED.
 */
package mobi.oblevex.app.ui.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.StringDef;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.NumberFormat;

import mobi.oblevex.app.R;
import mobi.oblevex.app.actions.views.HelpViewActions;
import mobi.oblevex.app.beans.json.ValidateCodeResponse;
import mobi.oblevex.app.presenters.HelpPresenter;
import mobi.oblevex.app.utils.KeyboardUtils;
import mobi.oblevex.app.utils.PriceContainer;
import mobi.oblevex.app.utils.StringUtils;

public class HelpActivity extends BaseActivity<HelpPresenter> implements HelpViewActions {

    private static final String TAG = HelpActivity.class.getSimpleName();

    @BindView(R.id.intercom_btn)
    View intercom;

    @BindView(R.id.prices)
    TextView prices;

    @BindView(R.id.scroll_view)
    ScrollView scrollView;

    /**
     * Set on the first scroll event, so the scroll analytics event is sent at most once per
     * activity instance.
     */
    private boolean isHelpScrollLogged;

    /**
     * The caller's help_source extra, defaulting to Source.HOME; it is built into the screen-level
     * analytics event names.
     */
    private String source;

    /**
     * Only one progress dialog is kept; showProgress builds a new one only when none is showing,
     * and dismiss closes it.
     */
    private ProgressDialog dialog;
    /**
     * The promo dialog last built by showPromoDialog; its button listeners read this field.
     */
    private AlertDialog alertDialog;

    @Override
    protected HelpPresenter createPresenter() {
        return new HelpPresenter(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_help;
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    protected boolean isDrawer() {
        return false;
    }

    @Override
    protected int getCheckedMenuItem() {
        return 0;
    }

    /**
     * Points the existing presenter back at this instance, so its callbacks reach this activity.
     */
    @Override
    protected void resetView() {
        if (getPresenter() != null) {
            getPresenter().setView(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives null, which TextUtils.isEmpty treats like an empty string, so both
        // fall back to Source.HOME.
        source = getIntent().getStringExtra("help_source");
        if (TextUtils.isEmpty(source)) {
            source = Source.HOME;
        }
        // With source "Gallery" these send "Gallery_A_help_displayed" and "P[Gallery]_Help_L".
        trackMixPanel(source + "_A_help_displayed");
        trackFirebase(String.format("P[%s]_Help_L", source), new Bundle());

        setToolbarTitle(getString(R.string.help_title));
        setToolbarHomeIcon(null);

        intercom.setOnClickListener(view -> {
            trackFirebase(String.format("P[%s]_Help_B_chat", source), new Bundle());
            trackMixPanel(source + "_A_help_chat_clicked");
            trackMixPanelPeople("Clicked chat", "true");
            if (getPresenter() != null) {
                getPresenter().onIntercomClick();
            }
        });

        // The listener stays registered for the activity's lifetime, but the flag limits the
        // P[source]_Help_S event to the first scroll.
        scrollView.getViewTreeObserver()
                .addOnScrollChangedListener(() -> {
                    if (!isHelpScrollLogged) {
                        isHelpScrollLogged = true;
                        trackFirebase(String.format("P[%s]_Help_S", source), new Bundle());
                    }
                });

        FirebaseRemoteConfig.getInstance().getBoolean("coupons_enabled");

        // The presenter is started last, after the views are bound and the listeners are set.
        if (getPresenter() != null) {
            getPresenter().onCreate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow and hardware back both go to onBackBtnClick, so the presenter
        // alone decides whether the screen closes.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (getPresenter() != null) {
                    getPresenter().onBackBtnClick();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back does not close the activity by itself; here
        // the view methods that finish it are goBack and usePromo.
        if (getPresenter() != null) {
            getPresenter().onBackBtnClick();
        }
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * If a progress dialog is already showing, the call does nothing and the new message is not
     * applied. The user cannot cancel the dialog.
     */
    private void showProgress(@StringRes int message) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(this);
            dialog.setMessage(getString(message));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void showProgress() {
        showProgress(R.string.checking_promo);
    }

    @Override
    public void showError(Throwable throwable) {
    }

    @Override
    public void goBack() {
        // Logs the back event, then finishes with RESULT_CANCELED, unlike the RESULT_OK that
        // usePromo sets.
        trackFirebase(String.format("P[%s]_Help_B_back", source), new Bundle());
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void showPromoDialog() {
        trackFirebase("help_btn_coupon", new Bundle());
        trackFirebase("coupon_al", new Bundle());
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.PromoDialogStyle);
        LinearLayout promoView = (LinearLayout) getLayoutInflater().inflate(R.layout.promo_dialog, coordinator, false);
        final EditText promoEt = promoView.findViewById(R.id.et_promo);
        final TextInputLayout til = promoView.findViewById(R.id.til_promo);
        // Any edit clears the error set by the apply button, so the message disappears as soon as
        // the user types.
        promoEt.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        til.setError(null);
                    }
                });
        dialogBuilder.setView(promoView);
        // The buttons are added with null listeners only so that they exist. Their real listeners
        // are set in the show listener, because a dialog-level button handler always closes the
        // dialog, while this way an empty code keeps it open.
        dialogBuilder.setPositiveButton(R.string.btn_accept, null);
        dialogBuilder.setNegativeButton(R.string.btn_cancel, null);
        alertDialog = dialogBuilder.create();
        // Resize mode lets the dialog window shrink when the soft keyboard opens, so the input
        // field is not covered.
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // getButton returns the buttons only once the dialog is shown, so styling and click
        // handling are set up here.
        alertDialog.setOnShowListener(
                dialogInterface -> {
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                            .setTextColor(ContextCompat.getColor(this, R.color.silver2));
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                            .setOnClickListener(
                                    v -> {
                                        trackFirebase("coupon_btn_cancel", new Bundle());
                                        alertDialog.dismiss();
                                    });
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                            .setOnClickListener(
                                    v -> {
                                        trackFirebase("coupon_btn_apply", new Bundle());
                                        // The trimmed text is checked and sent, so " abc " is
                                        // confirmed as "abc", and a code made only of spaces shows
                                        // promo_error instead.
                                        if (!TextUtils.isEmpty(promoEt.getText()
                                                .toString()
                                                .trim())) {
                                            KeyboardUtils.hideKeyboard(this, promoEt);
                                            if (getPresenter() != null) {
                                                getPresenter().confirmPromo(promoEt.getText()
                                                        .toString()
                                                        .trim());
                                            }
                                            // The dialog closes as soon as the code is handed to
                                            // the presenter, without waiting for its result.
                                            alertDialog.dismiss();
                                        } else {
                                            til.setError(getString(R.string.promo_error));
                                        }
                                    });
                });
        alertDialog.show();
    }

    @Override
    public void showProgress(boolean show, int message) {
        if (show) {
            // A message of 0 means no resource was given, so the checking_promo text is used
            // instead.
            if (message != 0) {
                showProgress(message);
            } else {
                showProgress();
            }
        } else {
            // Dismissal is posted to the UI thread, so hiding progress can be requested from a
            // background thread.
            runOnUiThread(this::dismiss);
        }
    }

    @Override
    public void showErrorDialog(ValidateCodeResponse validateCodeResponse) {
        AlertDialog.Builder errorDialog = new AlertDialog.Builder(this, R.style.PromoDialogStyle);
        // Falls back to default_error_promo when the response is null or carries an empty
        // error_message.
        if (validateCodeResponse != null && !TextUtils.isEmpty(validateCodeResponse.error_message)) {
            errorDialog.setMessage(validateCodeResponse.error_message);
        } else {
            errorDialog.setMessage(getString(R.string.default_error_promo));
        }
        errorDialog.setCancelable(true);
        errorDialog.setPositiveButton(android.R.string.ok, null);
        AlertDialog alert = errorDialog.create();
        alert.show();
    }

    @Override
    public void usePromo(boolean fromDialog) {
        // Only a promo applied from the dialog closes the screen with RESULT_OK; otherwise nothing
        // changes here.
        if (fromDialog) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void updatePPU(String defaultCountryLocale, int ppuPrice, boolean isProductPrice) {
        String priceText;
        // The formatter shows no decimals, so with a US English locale a ppuPrice of 25 becomes
        // "$25". help_text_1_2_sp replaces help_text_1_2 when isProductPrice is false.
        NumberFormat instance =
                NumberFormat.getCurrencyInstance(StringUtils.getLocale(defaultCountryLocale));
        instance.setMaximumFractionDigits(0);
        if (isProductPrice) {
            priceText = getString(R.string.help_text_1_2, instance.format(ppuPrice));
        } else {
            priceText = getString(R.string.help_text_1_2_sp, instance.format(ppuPrice));
        }
        prices.setText(priceText);
    }

    @Override
    public void updatePKG(
            String defaultCountryLocale, PriceContainer priceContainer, boolean isProductPrice) {
        String priceText;
        NumberFormat instance =
                NumberFormat.getCurrencyInstance(StringUtils.getLocale(defaultCountryLocale));
        instance.setMaximumFractionDigits(0);
        // The text is updated only when there are at least two pack prices. With fewer prices, or
        // a null container or list, the previous text stays.
        if (priceContainer != null &&
                priceContainer.getPackPrices() != null &&
                priceContainer.getPackPrices()
                        .size() > 1) {
            if (isProductPrice) {
                // The arguments are the first pack size formatted with flag true, the first price,
                // the first pack size again with flag false, and the second price.
                priceText = getString(R.string.help_text_1_1,
                        StringUtils.getNumber(this,
                                priceContainer.getPackSizes()
                                        .get(0),
                                true),
                        instance.format(priceContainer.getPackPrices()
                                .get(0)),
                        StringUtils.getNumber(this,
                                priceContainer.getPackSizes()
                                        .get(0),
                                false),
                        instance.format(priceContainer.getPackPrices()
                                .get(1)));
            } else {
                priceText = getString(R.string.help_text_1_1_sp,
                        StringUtils.getNumber(this,
                                priceContainer.getPackSizes()
                                        .get(0),
                                true),
                        instance.format(priceContainer.getPackPrices()
                                .get(0)),
                        StringUtils.getNumber(this,
                                priceContainer.getPackSizes()
                                        .get(0),
                                false),
                        instance.format(priceContainer.getPackPrices()
                                .get(1)));
            }
            prices.setText(priceText);
        }
    }

    /**
     * SOURCE retention keeps these values only for compile-time checks of strings passed where
     * Source is expected; at runtime help_source is an ordinary String.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ Source.HOME, Source.SETUP, Source.GALLERY, Source.REVIEW, Source.SUCCESS,
            Source.UPLOAD })
    public @interface Source {
        String HOME = "Home";
        String SETUP = "Wall_setup";
        String GALLERY = "Gallery";
        String REVIEW = "Review";
        String SUCCESS = "X4";
        String UPLOAD = "X5";
    }
}
