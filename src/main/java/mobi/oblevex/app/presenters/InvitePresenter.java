/*
 * Runs the referral screen. Referral code, balance and invited flag are read from preferences on
 * create and shown with a long valid date. Sharing is checked with the code and this
 * installation's UUID, and an entered invitation code is applied together with the user's own
 * code. Each model answer updates expiration and balance in preferences, re-reads the balance and
 * refreshes the view. Applying also marks the user as invited.
 */
package mobi.oblevex.app.presenters;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import mobi.oblevex.app.actions.models.InviteModelActions;
import mobi.oblevex.app.actions.presenters.InvitePresenterActions;
import mobi.oblevex.app.actions.views.InviteViewActions;
import mobi.oblevex.app.beans.json.ShareResponse;
import mobi.oblevex.app.models.InviteModelController;
import mobi.oblevex.app.utils.AppMetaData;
import mobi.oblevex.app.utils.StringUtils;

public class InvitePresenter extends BasePresenter<InviteViewActions, InviteModelActions>
        implements InvitePresenterActions.ViewActions, InvitePresenterActions.ModelActions {

    /**
     * Read from preferences in onCreate. It decides whether the view shows its inviting section.
     */
    private boolean invited;
    private String referralCode;
    private int referralBalance;
    private String validDate;
    /**
     * Kept only to hand back to the gallery when leaving this screen.
     */
    private String preOrderId;

    public InvitePresenter(InviteViewActions view) {
        super(view);
    }

    @Override
    protected InviteModelActions createModelInstance() {
        return new InviteModelController(this);
    }

    @Override
    public void onCreate() {
        if (getView() != null) {
            preOrderId = getView().getPreOrderId();
            SharedPreferences prefs = getContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE);
            invited = prefs.getBoolean("user_referral_invited", false);
            referralCode = prefs.getString("user_referral_code", "");
            referralBalance = prefs.getInt("user_referral_balance", 0);
            validDate = StringUtils.getLongValidDate(getContext());
            getView().populateReferralData(referralCode, referralBalance, validDate, false);
            getView().showInvitingWrapper(invited);
        }
    }

    @Override
    public void onBackBtnClick() {
        if (getView() != null) getView().goGallery(preOrderId);
    }

    @Override
    public void onShareBtnClick() {
        if (getView() != null) getView().startSharing(referralCode);
    }

    @Override
    public void onApplyBtnClick(String invitation) {
        if (getView() != null && getModel() != null) {
            // The tag tells the view which action's progress to show. On failure, the done
            // callbacks call hideProgress.
            getView().showProgress(true, "APPLY");
            getModel().applyCode(referralCode, invitation);
        }
    }

    @Override
    public void checkEarning() {
        if (getView() != null && getModel() != null) {
            getView().showProgress(true, "SHARE");
            // Sends the referral code with the installation UUID from AppMetaData. The answer
            // arrives in onCheckingDone.
            getModel().checkEarning(referralCode, new AppMetaData(getContext()).getInstallationUUID());
        }
    }

    @Override
    public void onError(Throwable error) {
        if (getView() != null) getView().showError(error);
    }

    @Override
    public void onCheckingDone(ShareResponse response) {
        if (getView() != null) {
            if (response != null && response.isSuccess()) {
                // Expiration and balance are written in two separate edits. Each apply updates the
                // in-memory preferences at once, so the read just below already sees the new
                // balance.
                getContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE).
                        edit().
                        putString("user_referral_expiration", response.expiration_date).
                        apply();
                getContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE).
                        edit().
                        putInt("user_referral_balance", response.balance).
                        apply();
                // The balance is read back from preferences, not taken from the response, so the
                // field and the stored value stay equal.
                referralBalance = getContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE).getInt("user_referral_balance", 0);
                validDate = StringUtils.getLongValidDate(getContext());
                // True here and false after applying is the only difference in the data sent to
                // the view by the two success paths.
                getView().populateReferralData(referralCode, referralBalance, validDate, true);
                getView().showResultDialog(validDate);
            } else {
                getView().hideProgress();
                // The balance logged is the one held before this check, because it was not updated
                // on failure.
                getView().logFailShare(referralBalance);
                // An error is shown only when the response carries a non-empty message. A null
                // response just hides progress and logs.
                if (response != null && !TextUtils.isEmpty(response.message)) {
                    getView().showError(new Throwable(response.message));
                }
            }
        }
    }

    @Override
    public void onApplyingDone(ShareResponse response) {
        if (getView() != null) {
            if (response != null && response.isSuccess()) {
                getContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE).edit()
                        .putString("user_referral_expiration", response.expiration_date)
                        .apply();
                getContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE).edit()
                        .putInt("user_referral_balance", response.balance)
                        .apply();
                // Persisting the flag makes the next onCreate pass true to showInvitingWrapper.
                getContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE).edit()
                        .putBoolean("user_referral_invited", true)
                        .apply();
                referralBalance = getContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE).getInt("user_referral_balance", 0);
                validDate = StringUtils.getLongValidDate(getContext());
                getView().populateReferralData(referralCode, referralBalance, validDate, false);
                getView().showResultDialog(validDate);
                getView().dropCode();
            } else {
                getView().hideProgress();
                getView().logFailApply(referralBalance);
                // A null response passes a null message to the dialog.
                getView().showErrorDialog(response != null ? response.message : null);
            }
        }
    }
}
