/*
 * Shows a thank-you screen whose title carries a name supplied by the presenter, with two buttons
 * for rating the app or sending mail. Each click is logged to Firebase and then forwarded to
 * SuccessPresenter, which calls back through goAppPlayMarketPage, sendMail and showThanks to act
 * on the screen. Pressing back opens the home screen and finishes this one instead of returning to
 * the previous screen.
 */
package mobi.oblevex.app.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import mobi.oblevex.app.R;
import mobi.oblevex.app.actions.views.SuccessViewActions;
import mobi.oblevex.app.presenters.SuccessPresenter;

public class SuccessActivity extends BaseActivity<SuccessPresenter> implements SuccessViewActions {

    private static final String TAG = SuccessActivity.class.getSimpleName();

    @BindView(R.id.click_store) LinearLayout bottomBar;
    @BindView(R.id.text_title_thanks) TextView titleName;
    @BindView(R.id.mail_btn) View btnMail;

    @Override
    protected SuccessPresenter createPresenter() {
        return new SuccessPresenter(this);
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_success;
    }

    @Override
    protected void resetView() {
        // Points the presenter back at this activity as its view.
        if (getPresenter() != null) getPresenter().setView(this);
    }

    @Override
    protected int getCheckedMenuItem() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        removeToolbarHomeIcon();
        setToolbarTitle(getString(R.string.success_bar_text));
        bottomBar.setOnClickListener(v -> processOnRateUsClick());
        btnMail.setOnClickListener(v -> processOnMailClick());
        trackFirebase("P5_Thx_L", new Bundle());
        // The presenter starts last, after the click listeners are attached and the screen-load
        // event is logged.
        if (getPresenter() != null) getPresenter().onCreate();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, HomeActivity.class), false);
        // Finishing here keeps this screen from being reached again with back.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);
        findCounter(menu);
        return true;
    }

    private void processOnRateUsClick() {
        trackFirebase("P5_Thx_B_rate", new Bundle());
        if (getPresenter() != null) getPresenter().onRateUsClick();
    }

    private void processOnMailClick() {
        trackFirebase("P5_Thx_B_mail", new Bundle());
        if (getPresenter() != null) getPresenter().onMailClick();
    }

    @Override
    protected boolean isDrawer() {
        return false;
    }

    @Override
    public void showError(Throwable throwable) {
    }

    @Override
    public void goAppPlayMarketPage() {
        rateApp();
    }

    @Override
    public void sendMail() {
        mailIntent();
    }

    @Override
    public void showThanks(String name) {
        titleName.setText(getString(R.string.success_title_text, name));
    }
}
