/*
 * Pairs each screen with a presenter that outlives configuration changes. onCreate binds the
 * views, then looks the presenter up in a StateMaintainer named by getTagName. A first visit
 * creates and stores a presenter; a later visit reuses the stored one and calls resetView so that
 * it points at the new activity. Start and resume reach the presenter after the framework call,
 * pause and stop before it, and onDestroy also releases the view bindings. When isDrawer is true
 * and the layout has a drawer, the navigation item for the social screen opens that screen.
 */
package mobi.oblevex.app.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import mobi.oblevex.app.R;
import mobi.oblevex.app.presenters.BasePresenter;
import mobi.oblevex.app.utils.StateMaintainer;

/**
 * Base of the presenter screens: binds the views, keeps the presenter across configuration
 * changes, forwards the lifecycle to it, and offers the drawer, toolbar and dialog helpers.
 */
public abstract class BaseActivity<P extends BasePresenter> extends RootActivity {

    /**
     * Key of the presenter inside the StateMaintainer that onCreate opens with getTagName.
     */
    private static final String PRESENTER_KEY = "presenter";

    /**
     * Filled by the view binding and left null when the layout lacks the id, which is why the
     * drawer code checks it first.
     */
    DrawerLayout drawer;
    ViewGroup coordinator;

    private P presenter;
    private Unbinder unbinder;

    /**
     * Called only when no stored presenter can be found; the result is stored right away.
     */
    protected abstract P createPresenter();

    protected abstract String getTagName();

    /**
     * Re-attaches this activity to a presenter kept from an earlier instance.
     */
    protected abstract void resetView();

    /**
     * The menu id that the drawer marks as the current screen; 0 marks nothing.
     */
    protected abstract int getCheckedMenuItem();

    protected abstract boolean isDrawer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding comes before the drawer lookup below, which reads the drawer field that the
        // binding fills.
        unbinder = ButterKnife.bind(this);

        StateMaintainer stateMaintainer = new StateMaintainer(getFragmentManager(), getTagName());
        // There are three cases: a first visit creates and stores a presenter; a later visit whose
        // store has lost it does the same; otherwise the kept presenter is reused.
        if (stateMaintainer.firstTimeIn()) {
            presenter = createPresenter();
            stateMaintainer.put(PRESENTER_KEY, presenter);
        } else {
            presenter = stateMaintainer.get(PRESENTER_KEY);
            if (presenter == null) {
                presenter = createPresenter();
                stateMaintainer.put(PRESENTER_KEY, presenter);
            } else {
                // This runs inside super.onCreate, so a subclass's own onCreate code already sees
                // the presenter reattached to this instance.
                resetView();
            }
        }

        if (isDrawer() && drawer != null) {
            NavigationView navigation = drawer.findViewById(R.id.nav_view);
            if (navigation != null) {
                // A value of 0 skips the check mark, so a screen that is not listed in the drawer
                // marks nothing.
                if (getCheckedMenuItem() != 0) navigation.setCheckedItem(getCheckedMenuItem());
                navigation.setNavigationItemSelectedListener(item -> {
                    drawer.closeDrawers();
                    // Only the social item acts, and only when it is not the current screen; every
                    // other choice just closes the drawer. Returning true shows the item as
                    // selected.
                    if (item.getItemId() != getCheckedMenuItem() && item.getItemId() == R.id.nav_social) {
                        startActivity(new Intent(this, SocialActivity.class), true);
                    }
                    return true;
                });
            }
        }
    }

    public P getPresenter() {
        return presenter;
    }

    public Context getContext() {
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) presenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) presenter.onResume();
    }

    @Override
    protected void onPause() {
        // The presenter winds down before the framework call, while the activity is still in its
        // earlier state, the reverse of start and resume.
        if (presenter != null) presenter.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (presenter != null) presenter.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A kept presenter gets a new model and subscriptions from setView in resetView, so its
        // current ones are released on every destroy.
        if (presenter != null) presenter.onDestroy();
        // Bindings are cleared after the presenter's onDestroy, so the views are still reachable
        // while the presenter releases its work.
        if (unbinder != null) unbinder.unbind();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow acts as back, so a subclass that overrides onBackPressed, as
        // the crop screen does, also decides what the arrow does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void removeToolbarHomeIcon() {
        // getSupportActionBar is null when the theme provides no action bar; nothing changes then.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    protected void changeDrawerIcon(@DrawableRes int resId) {
        setToolbarHomeIcon(resId);
    }

    /**
     * Opens the app's store page in the store app, or in the browser when there is no store app.
     */
    protected void rateApp() {
        try {
            // The package name selects the listing, so the same call fits any build of the app.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    protected void mailIntent() {
        // ACTION_SENDTO with a mailto address limits the chooser to mail apps; the app name is
        // used as the subject.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        startActivity(Intent.createChooser(intent, getString(R.string.support_email_chooser)));
    }

    protected void showErrorMemoryDialog() {
        showErrorDialog(R.string.error_memory);
    }

    protected void showErrorGeneralDialog() {
        showErrorDialog(R.string.error_general);
    }

    /**
     * Skipped once the activity is finishing, so that no dialog is attached to a window that is
     * closing.
     */
    private void showErrorDialog(int message) {
        if (isFinishing()) return;
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
