/*
 * Drives the invite screen, where the user sees their own referral code and credit, applies
 * someone else's code, or shares a referral link. Clicks, the keyboard Done key and back presses
 * are logged through trackFirebase and then handed to InvitePresenter. The presenter answers
 * through the InviteViewActions callbacks, such as populateReferralData, the progress and result
 * callbacks, startSharing and goGallery. Most callbacks wrap their work in runOnUiThread, so the
 * presenter may call them from any thread. A single ProgressDialog field is shared by showProgress
 * and dismiss, so only one progress dialog is open at a time.
 */
package mobi.oblevex.app.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;

import mobi.oblevex.app.R;
import mobi.oblevex.app.actions.views.InviteViewActions;
import mobi.oblevex.app.presenters.InvitePresenter;
import mobi.oblevex.app.utils.AppMetaData;
import mobi.oblevex.app.utils.KeyboardUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteActivity extends BaseActivity<InvitePresenter> implements InviteViewActions {

    private static final String TAG = InviteActivity.class.getSimpleName();

    /**
     * These fields are filled by InviteActivity_ViewBinding. focus is the apply_wrapper view: it
     * takes focus away from editCode before the keyboard is hidden, and showInvitingWrapper shows
     * or hides it.
     */
    @BindView(R.id.code) TextView codeText;
    @BindView(R.id.credit) TextView creditText;
    @BindView(R.id.edit_code) EditText editCode;
    @BindView(R.id.btn_apply) Button btnApply;
    @BindView(R.id.btn_share) Button btnShare;
    @BindView(R.id.apply_wrapper) View focus;

    /**
     * Holds the one progress dialog. showProgress will not replace it while it is showing, and
     * dismiss closes it.
     */
    private ProgressDialog dialog;

    /**
     * Kept only in source, so it has no effect at runtime. Its two constants are the values
     * showProgress(String) switches on to pick the dialog message.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProgressType {
        String APPLY = "APPLY";
        String SHARE = "SHARE";
    }

    @Override
    protected int getLayoutResId() { return R.layout.activity_invite;}

    @Override
    protected String getTagName() {
        return TAG;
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
    protected void resetView() {
        // Points the existing presenter back at this activity instance. When there is no
        // presenter, nothing happens.
        if (getPresenter() != null) getPresenter().setView(this);
    }

    @Override
    protected InvitePresenter createPresenter() {
        return new InvitePresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The referral balance comes from the private "pref_file" preferences and is 0 when
        // "user_referral_balance" was never stored.
        JSONObject pushData = new JSONObject();
        try {
            pushData.put("total_number_of_credit", getSharedPreferences("pref_file", MODE_PRIVATE)
                    .getInt("user_referral_balance", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        // The same stored balance is read again here and sent with the screen-load event.
        bundle.putInt("total_number_of_credit", getSharedPreferences("pref_file", MODE_PRIVATE)
                    .getInt("user_referral_balance", 0));
        trackFirebase("P2_IF_L", bundle);

        setToolbarTitle(getString(R.string.invite_title));
        setToolbarHomeIcon(null);

        // Logs an event every time the code field gains focus, not only the first time.
        editCode.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) trackFirebase("P2_IF_F_code", new Bundle());
        });

        editCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Apply is enabled for any non-empty text, including spaces only. For "   " the
                // button is enabled, but sendCode trims the text to "" and returns without doing
                // anything.
                btnApply.setEnabled(s.length() > 0);
            }
        });

        // The keyboard's Done action goes through the same path as the Apply button. Returning
        // true consumes it, and any other action is left to the default handling.
        editCode.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                sendCode();
                return true;

            }
            return false;
        });

        btnShare.setOnClickListener(v -> {
            // Focus moves to the wrapper before the keyboard is hidden, so the cursor leaves
            // editCode.
            focus.requestFocus();
            KeyboardUtils.hideKeyboard(InviteActivity.this);
            // Without a presenter the click is neither logged nor acted on.
            if (getPresenter() != null) {
                trackFirebase("P2_IF_B_share", new Bundle());
                getPresenter().onShareBtnClick();
            }
        });

        btnApply.setOnClickListener(v -> sendCode());

        if (getPresenter() != null) {
            getPresenter().onCreate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button uses the presenter's back handling and consumes the event.
            case android.R.id.home:
                if (getPresenter() != null) getPresenter().onBackBtnClick();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (getPresenter() != null) {
            trackFirebase("P2_IF_B_back", new Bundle());
            getPresenter().onBackBtnClick();
        }
    }

    /**
     * Sends the trimmed code, so "  AB12 " becomes "AB12". Blank input returns before any focus
     * change, logging or presenter call.
     */
    private void sendCode() {
        if (editCode.getText().toString().trim().length() == 0) return;
        focus.requestFocus();
        KeyboardUtils.hideKeyboard(InviteActivity.this);
        if (getPresenter() != null) {
            trackFirebase("P2_IF_B_code_apply", new Bundle());
            getPresenter().onApplyBtnClick(editCode.getText().toString().trim());
        }
    }

    private void dismiss() {
        // Does nothing when no dialog was created or it is already hidden.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    private void showProgress(@ProgressType String type) {
        // Returns while a dialog is showing, so a second request keeps the current dialog and its
        // message.
        if (dialog != null && dialog.isShowing()) return;
        dialog = new ProgressDialog(InviteActivity.this);
        // Any value other than SHARE or APPLY leaves the message unset. The dialog is not
        // cancelable, so the back key cannot close it; only dismiss can.
        switch (type) {
            case ProgressType.SHARE:
                dialog.setMessage(getString(R.string.invite_share_progress)); break;
            case ProgressType.APPLY:
                dialog.setMessage(getString(R.string.invite_apply_progress)); break;
        }
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void showError(final Throwable error) {
        runOnUiThread(() -> {
            // A null error shows nothing. Otherwise the error's message is shown as a short toast.
            if (error != null)
                Toast.makeText(InviteActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public String getPreOrderId() {
        // Returns the "pre_order" intent extra, or null when the intent has no extras or no such
        // key.
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("pre_order"))
            return getIntent().getExtras().getString("pre_order");
        return null;
    }

    @Override
    public void goGallery(final String orderId) {
        // Passes the order id on to MediaActivity, copies "album_source" from this intent (0 when
        // absent), and then finishes, so this screen is not left on the back stack.
        Intent intent = new Intent(InviteActivity.this, MediaActivity.class);
        intent.putExtra("pre_order", orderId);
        intent.putExtra("album_source", getIntent() != null ?
                getIntent().getIntExtra("album_source", 0)
                : 0);
        startActivity(intent, false);
        finish();
    }

    @Override
    public void populateReferralData(String code, int credit, String valid, boolean share) {
        // An empty or null code leaves codeText as it was.
        if (!TextUtils.isEmpty(code)) {
            codeText.setText(getString(R.string.invite_promo_template_code, code));
        }
        // When valid is empty, the line shows 0 credit with an empty validity part whatever credit
        // is. For example, credit 5 with valid "" shows 0, and credit 5 with a non-empty valid
        // shows 5 plus the validity text.
        creditText.setText(TextUtils.isEmpty(valid)
                ? getString(R.string.invite_promo_template_credit, 0, "")
                : getString(R.string.invite_promo_template_credit, credit,
                getString(R.string.invite_promo_template_valid, valid)));
        JSONObject pushData = new JSONObject();
        try {
            pushData.put("total_number_of_credit", credit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("total_number_of_credit", credit);
        // share picks which of two event names is logged with the credit.
        trackFirebase(share ? "P2_IF_T_share_w_credit" : "P2_IF_T_code_w_credit", bundle);
    }

    @Override
    public void startSharing(final String referralCode) {

        // A BranchUniversalObject is the object you tag with data that you want to share.
        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier(new AppMetaData(this).getInstallationUUID())
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setContentMetadata(new ContentMetadata().addCustomMetadata("referralCode", referralCode));

        // A LinkProperties is the properties associated with the link.
        LinkProperties linkProperties = new LinkProperties()
                .setChannel("direct")
                .setFeature("sharing")
                .setCampaign("inviting")
                .setStage("friends")
                .addControlParameter("date", Long.toString(Calendar.getInstance().getTimeInMillis()));

        // The share sheet opens only once the short-URL callback has run. Its preferred options,
        // copy style, "more" style and text are set through ShareSheetStyle.
        buo.generateShortUrl(this, linkProperties, (url, error) -> {
            buo.showShareSheet(InviteActivity.this, linkProperties,
                    new ShareSheetStyle(InviteActivity.this, "Get a free photo tile!", "Have you tried ObleVex? download the app with my link and you'll get a FREE photo tile off your first order. ")
                            .setCopyUrlStyle(ContextCompat.getDrawable(this, android.R.drawable.ic_menu_send), "Copy", "Added to clipboard")
                            .setMoreOptionStyle(ContextCompat.getDrawable(this, android.R.drawable.ic_menu_search), "More")
                            .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                            .addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
                            .addPreferredSharingOption(SharingHelper.SHARE_WITH.MESSAGE)
                            .addPreferredSharingOption(SharingHelper.SHARE_WITH.HANGOUT)
                            .setAsFullWidthStyle(true)
                            .setSharingTitle("Share with"),

                    new Branch.BranchLinkShareListener() {
                        @Override
                        public void onShareLinkDialogLaunched() {
                        }

                        @Override
                        public void onShareLinkDialogDismissed() {
                        }

                        @Override
                        public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error) {
                            JSONObject pushData = new JSONObject();
                            try {
                                pushData.put("referral_code", referralCode);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("referral_code", referralCode);
                            trackFirebase("P0_IF_T_code_by_deeplink", bundle);
                        }

                        @Override
                        public void onChannelSelected(String channelName) {
                            if (getPresenter() != null) getPresenter().checkEarning();
                        }
                    });
        });
    }

    @Override
    public void showResultDialog(final String result) {
        runOnUiThread(() -> {
            try {
                dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(InviteActivity.this);
                builder.setMessage(getString(R.string.invite_dialog_template, result));
                builder.setPositiveButton(android.R.string.ok, null);
                builder.create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void showProgress(boolean show, String type) {
        runOnUiThread(() -> {
            if (show) {
                showProgress(type);
            } else dismiss();
        });
    }

    @Override
    public void hideProgress() {
        runOnUiThread(this::dismiss);
    }

    @Override
    public void showErrorDialog(final String message) {
        runOnUiThread(() -> {
            try {
                dismiss();
                Toast.makeText(InviteActivity.this, TextUtils.isEmpty(message)
                        ? getString(R.string.invite_dialog_error) : message, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void showInvitingWrapper(boolean inviting) {
        focus.setVisibility(inviting ? View.VISIBLE : View.GONE);
    }

    @Override
    public void dropCode() {
        // Clearing the text triggers the TextWatcher, which turns the Apply button off again.
        runOnUiThread(() -> editCode.setText(""));
    }

    @Override
    public void logFailShare(int credit) {
        JSONObject pushData = new JSONObject();
        try {
            pushData.put("total_number_of_credit", credit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("total_number_of_credit", credit);
        trackFirebase("P2_IF_T_share_wo_credit", bundle);
    }

    @Override
    public void logFailApply(int credit) {
        JSONObject pushData = new JSONObject();
        try {
            pushData.put("total_number_of_credit", credit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("total_number_of_credit", credit);
        trackFirebase("P2_IF_T_code_wo_credit", bundle);
    }
}
