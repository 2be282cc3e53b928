/*
 * Runs the photo picker screen: a tab pager holding an all-photos grid, one grid per device folder
 * and a Google Photos page, with a bottom bar for the selection count, price and free-shipping
 * line, a coupon countdown and a progress dialog. Most state lives in GalleryViewModel. onCreate
 * attaches an observer to each of its LiveData fields, then calls model.start. Each folder list
 * from DataRepo rebuilds the pager adapter and restyles the tabs. The presenter and the album
 * fragments call back through GalleryViewActions and the listener interfaces; clicks go on to the
 * model and are logged through the base class tracking helpers.
 */
package mobi.oblevex.app.ui.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.android.AndroidInjection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import mobi.oblevex.app.R;
import mobi.oblevex.app.actions.views.GalleryViewActions;
import mobi.oblevex.app.beans.AlbumActions;
import mobi.oblevex.app.beans.DateUtils;
import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.beans.PhotoFolder;
import mobi.oblevex.app.models.wm.GalleryViewModel;
import mobi.oblevex.app.presenters.GalleryPresenter;
import mobi.oblevex.app.repo.DataRepo;
import mobi.oblevex.app.ui.adapters.BasePhotoAdapter;
import mobi.oblevex.app.ui.fragments.AlbumInstagramFragment;
import mobi.oblevex.app.ui.fragments.AlbumsFacebookFragment;
import mobi.oblevex.app.ui.fragments.AlbumsGooglePhotosFragment;
import mobi.oblevex.app.ui.fragments.AlbumsGridFragment;
import mobi.oblevex.app.ui.fragments.SelectedFragment;
import mobi.oblevex.app.utils.DisplayUtils;
import mobi.oblevex.app.utils.FontUtils;
import mobi.oblevex.app.utils.ImagesProvider;
import mobi.oblevex.app.utils.PriceContainer;
import mobi.oblevex.app.utils.StringUtils;
import mobi.oblevex.app.utils.media.CursorKt;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryActivity extends BaseActivity<GalleryPresenter> implements GalleryViewActions,
        AlbumsGridFragment.FragmentEventsListener, AlbumsGooglePhotosFragment.FragmentEventsListener, SelectedFragment.FragmentEventsListener {

    private static final String TAG = GalleryActivity.class.getSimpleName();

    @BindView(R.id.hint_wrapper)
    View hintWrapper;
    @BindView(R.id.got_it)
    View gotIt;
    @BindView(R.id.text_count)
    TextView textCount;
    @BindView(R.id.text_count_2)
    TextView textCount2;
    @BindView(R.id.text_count_3)
    TextView textCount3;

    @BindView(R.id.btnNext)
    View btnNext;
    @BindView(R.id.wrapper)
    View bottomBar;

    @BindView(R.id.coupon_close_v)
    View couponClose;
    @BindView(R.id.coupon_notice_v)
    View couponNotice;
    @BindView(R.id.coupon_time_text)
    TextView couponDate;
    @BindView(R.id.coupon_type)
    TextView couponType;

    @BindView(R.id.tabs)
    TabLayout tabs;

    @BindView(R.id.viewpager)
    ViewPager viewPager;

    /**
     * Replaced by a new instance on every folder emission in setupViewPager, so tab positions are
     * only valid for the adapter that is current.
     */
    ViewPagerAdapter adapter;

    @BindView(R.id.bar_wrapper)
    LinearLayout bottomBarWrapper;

    @BindView(R.id.invite_btn)
    TextView inviteBtn;

    @Inject
    DataRepo repo;

    /**
     * Created lazily by their getters on first use and kept for the life of the activity, so
     * results and callbacks always reach the same instance.
     */
    private AlbumsFacebookFragment albumsFacebookFragment;
    private AlbumInstagramFragment albumInstagramFragment;
    private AlbumsGooglePhotosFragment albumsGooglePhotosFragment;

    /**
     * Source ids passed as ints: onPhotoClick compares the fragment position with SELECTED, and
     * showBottomBar maps a source to an analytics category.
     */
    public static final int DEVICE = 0;
    public static final int FACEBOOK = 1;
    public static final int INSTAGRAM = 2;
    public static final int GOOGLE = 3;
    public static final int ITREK = 4;
    public static final int DECOR = 5;
    public static final int SELECTED = 6;

    /**
     * Source retention means the annotation exists only for compile-time and lint checks on int
     * arguments; nothing about it survives at runtime.
     */
    @IntDef({DEVICE, FACEBOOK, INSTAGRAM, GOOGLE, ITREK, DECOR, SELECTED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Source{

    }

    /**
     * Set on the first scroll event so P2_Gallery_S is sent at most once per activity instance.
     */
    private boolean isImagesScrollLogged;

    /**
     * Reused by showProgress and dismiss; it stays referenced after dismissal so the next show can
     * tell whether one is already on screen.
     */
    private ProgressDialog dialog;
    /**
     * When true, the next setupViewPager opens tab 0 instead of the intent's tab, then clears the
     * flag so later rebuilds use the intent again.
     */
    private boolean isMyOrder;
    private GalleryViewModel model;
    /**
     * Held in a field so a newer coupon, the close button and onDestroy can cancel the running
     * countdown.
     */
    private CountDownTimer countDownTimerCouponFullScreen;

    @Override
    protected GalleryPresenter createPresenter() {
        return new GalleryPresenter(this);
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_gallery;
    }

    /**
     * Rebinds the presenter to this instance, so its view calls reach the current activity object.
     */
    @Override
    protected void resetView() {
        if (getPresenter() != null) {
            getPresenter().setView(this);
        }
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
        // Injection runs before super.onCreate, as dagger.android expects, so repo is already set
        // when it is observed further down.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        // The provider is scoped to this activity, so the same model survives a rotation. Each
        // observer below is tied to this lifecycle and gets the model's latest value when it
        // becomes active.
        model = new ViewModelProvider(this).get(GalleryViewModel.class);
        trackMixPanel("Gallery_A_displayed");
        trackFirebase("P2_Gallery_L", new Bundle());
        setToolbarTitle(getString(R.string.gallery_title));
        setToolbarHomeIcon(R.drawable.ic_back_v);
        if (getPresenter() != null) getPresenter().onCreate();

        btnNext.setOnClickListener(view -> {
            if (model != null) {
                model.onBtnNextClick();
            }
        });

        inviteBtn.setOnClickListener(v -> {
            if (getPresenter() != null) getPresenter().onBtnInviteClick();
        });

        // Screens wider than 320dp get 16sp, narrower ones 12sp; textCount3 keeps its layout size.
        textCount.setTextSize(DisplayUtils.getScreenWidthDp(this) > 320 ? 16f : 12f);
        textCount2.setTextSize(DisplayUtils.getScreenWidthDp(this) > 320 ? 16f : 12f);

        // Each emission rebuilds the whole pager. Old tab listeners are cleared before
        // setupWithViewPager so repeated emissions don't stack duplicate analytics listeners, and
        // the pager's own tab listener is added again by that call.
        repo.getFoldersLive().observe(this, folders -> {
            List<PhotoFolder> shown = CursorKt.getFilteredFolders(folders);
            // The filtered list goes to ImagesProvider in the same order used for the tabs, where
            // grid index i sits on tab i+1.
            ImagesProvider.getInstance().setDeviceFolders(shown);
            setupViewPager(shown);
            tabs.clearOnTabSelectedListeners();
            tabs.setupWithViewPager(viewPager);
            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    if (adapter != null) {

                        JSONObject prop = new JSONObject();

                        try {
                            prop.put("album", adapter.getAlbumName(tab.getPosition()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // getAlbumName returns the tab title, or an empty string when the position
                        // is past the title list.
                        Bundle bundle = new Bundle();
                        bundle.putString("album", adapter.getAlbumName(tab.getPosition()));
                        trackFirebase("P2_Gallery_B_album", bundle);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            int decorTab = 0;

            if (adapter != null) {
                decorTab = adapter.getTabPosition(getString(R.string.gallery_tab_decor));
                TabLayout.Tab aTab = tabs.getTabAt(decorTab);
            }

            // The TabLayout's first child is the strip that holds one view per tab. Each of those
            // tab views is handed to setTabFont, which restyles its TextView children.
            ViewGroup vg = (ViewGroup) tabs.getChildAt(0);

            int tabChildsCount = vg.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                ViewGroup vgTabChild = (ViewGroup) vg.getChildAt(i);
                setTabFont(vgTabChild);
            }
        });

        // Only a true value asks for storage permission; false and null are ignored.
        model.permissions.observe(this, state -> {
            if (state != null && state) {
                requestPermissions();
            }
        });

        model.needQuantity.observe(this, tiles -> {
            if (tiles != null) {
                showQuantityAware(tiles);
            }
        });


        model.showBottomBar.observe(this, container -> {
            if (container != null) {
                showBottomBar(container.counter, container.multiplePrice, container.singlePrice, container.currency, container.click, container.source, container.freeShipping);
            }
        });

        // showError accepts null and shows a generic text in that case.
        model.error.observe(this, throwable -> showError(throwable));

        model.progress.observe(this, show -> {
            if (show != null) {
                showProgress(show);
            }
        });

        model.hint.observe(this, hint -> {
            if (hint != null && hint) {
                showHint();
            }
        });

        // A back container closes the screen through onBackAction. Any other container goes to the
        // five-argument goReview, which logs the cart and finishes.
        model.navigation.observe(this, navigationContainer -> {
            if (navigationContainer != null) {
                if (navigationContainer.isBack()) {
                    onBackAction();
                } else {
                    goReview(navigationContainer.id, navigationContainer.size,
                            navigationContainer.singlePrice, navigationContainer.multiplePrice,
                            navigationContainer.currency);
                }
            }
        });

        model.userCoupon.observe(this, userCoupon -> {
            if (userCoupon != null) {
                // Remaining coupon time in milliseconds. Zero or less hides the notice without
                // starting a timer.
                long lasting = DateUtils.Companion.getCouponLasting(userCoupon.getExpiration_datetime());
                if (lasting > 0) {
                    couponNotice.setVisibility(View.VISIBLE);
                    couponClose.setVisibility(View.VISIBLE);

                    // Coupon types 2 and 5 share the percent string. A type not listed leaves the
                    // previous coupon text in place.
                    switch (userCoupon.getCoupon_type()) {
                        case 3:
                            couponType.setText(getString(R.string.dialog_off_tile, userCoupon.getMin_tiles(), userCoupon.getValue_off()));
                            break;
                        case 1:
                            NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(StringUtils.getLocale(userCoupon.getCurrency()));
                            defaultFormat.setMaximumFractionDigits(0);
                            // The value is divided by 100 before currency formatting with no
                            // fraction digits, so a value_off of 1500 shows as 15.
                            couponType.setText(getString(R.string.dialog_off_money, defaultFormat.format(userCoupon.getValue_off()/100)));
                            break;
                        case 2:
                            couponType.setText(getString(R.string.dialog_off_percent, userCoupon.getValue_off()));
                            break;
                        case 5:
                            couponType.setText(getString(R.string.dialog_off_percent, userCoupon.getValue_off()));
                            break;
                    }

                    // Ticks once per second for the remaining coupon lifetime in milliseconds.
                    // Hours are not wrapped at 24, so 3,723,000 ms shows "1 : 02 : 03" and 26
                    // hours shows "26 : 00 : 00". A new coupon replaces the running timer.
                    if (countDownTimerCouponFullScreen != null) countDownTimerCouponFullScreen.cancel();
                    countDownTimerCouponFullScreen = new CountDownTimer(lasting, 1000) {
                        public void onTick(long millisUntilFinished) {
                            String hms = String.format("%01d : %02d : %02d",
                                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1));

                            couponDate.setText(hms);
                        }
                        public void onFinish() {
                        }
                    }.start();
                    // The listener reads the timer field at click time, so it cancels whichever
                    // countdown is running then.
                    couponClose.setOnClickListener(v -> {
                        couponNotice.setVisibility(View.GONE);
                        countDownTimerCouponFullScreen.cancel();
                    });
                } else {
                    couponNotice.setVisibility(View.GONE);
                }
            } else {
                couponNotice.setVisibility(View.GONE);
            }
        });

        // Called only after every observer above is attached. It gets the pre-order id, the
        // flag_no_order flag and the android_itrek_groups_json remote config string;
        // onRequestPermissionsResult repeats the same call after a grant.
        model.start(getPreOrderId(), isNeedClean(), FirebaseRemoteConfig.getInstance().getString("android_itrek_groups_json"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no tick writes into the views of a destroyed activity.
        if (countDownTimerCouponFullScreen != null) countDownTimerCouponFullScreen.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);
        findCounter(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar back arrow takes the same route as onBackPressed when there is no
                // pre-order id: it logs and hands control to the model.
                goBack();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Refreshed when invalidateOptionsMenu runs, as showBottomBar does on every selection
        // change. The action view holds a count badge and an icon.
        MenuItem menuItem = menu.findItem(R.id.action_gallery);

        View actionView = menuItem.getActionView();

        TextView counter = actionView.findViewById(R.id.notify_count_g);
        ImageView imageView = actionView.findViewById(R.id.main_icon_g);
        RelativeLayout wrapperView = actionView.findViewById(R.id.menu_click_g);

        if (model != null && model.getSelectedImages() > 0) {
            int amount = model.getSelectedImages();
            // The badge is capped at two digits, so 150 selected photos show as 99.
            if (amount > 99) {
                amount = 99;
            }
            counter.setVisibility(View.VISIBLE);
            counter.setText(String.valueOf(amount));
            wrapperView.setEnabled(true);
            imageView.setImageResource(R.drawable.ic_gallery_a);
        } else {
            counter.setVisibility(View.GONE);
            wrapperView.setEnabled(false);
            imageView.setImageResource(R.drawable.ic_gallery_p);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // An overlay fragment in fragment_container is closed first, so back removes only it.
        // Otherwise, with no pre-order id (null or empty) the screen goes back through the model,
        // and with one it returns to review.
        if ( getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) {
            getSupportFragmentManager().beginTransaction().remove(
                    getSupportFragmentManager()
                            .findFragmentById(R.id.fragment_container))
                    .commit();
        } else {
            if (isDrawer() && drawer != null) {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    if (TextUtils.isEmpty(getPreOrderId())) {
                        goBack();
                    } else {
                        goReview();
                    }
                }
            } else if (TextUtils.isEmpty(getPreOrderId())) {
                goBack();
            } else {
                goReview();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the Facebook fragment, and only if its getter has already created it.
        if (albumsFacebookFragment != null) {
            albumsFacebookFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // 888 is the request code used by requestPermissions. With a grant, the model is
            // started again with the same arguments as in onCreate. A denial or an empty result
            // shows a dialog whose button asks again.
            case 888: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (model != null) {
                        model.start(getPreOrderId(), isNeedClean(), FirebaseRemoteConfig.getInstance().getString("android_itrek_groups_json"));
                    }
                } else {
                    showErrorPermissionDialog();
                }
            }
        }
    }

    /**
     * The only button requests the permission again, so every denial leads back to this dialog.
     */
    private void showErrorPermissionDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage(R.string.request_msg);

        alertDialogBuilder.setPositiveButton(R.string.request_btn, (dialog, which) -> requestPermissions());

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Logs the back event, then leaves navigation to the model. Nothing here finishes the
     * activity.
     */
    private void goBack() {
        trackFirebase("P2_Gallery_B_back", new Bundle());
        if (model != null) {
            model.goBack();
        }
    }

    /**
     * Logs the same back event as goBack, but opens review for the pre-order id and finishes.
     */
    private void goReview() {
        trackFirebase("P2_Gallery_B_back", new Bundle());
        onReviewAction(getPreOrderId());
    }

    private void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * A new non-cancelable dialog is made when none exists or the old one is no longer showing. A
     * dialog already on screen is left alone, so repeated calls don't stack dialogs. Any exception
     * while building or showing it is printed and dropped.
     */
    private void showProgress() {
        try {
            if (dialog != null) {
                if (!dialog.isShowing()) {
                    dialog = new ProgressDialog(GalleryActivity.this);
                    dialog.setMessage(getString(R.string.uploading_network));
                    dialog.setCancelable(false);
                    dialog.show();
                }
            } else {
                dialog = new ProgressDialog(GalleryActivity.this);
                dialog.setMessage(getString(R.string.uploading_network));
                dialog.setCancelable(false);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tab order is: index 0 is the all-photos grid (built with -1), then one grid per folder with
     * its list index, then Google Photos last. Three folders give five tabs, and Google Photos is
     * at index 4.
     */
    private void setupViewPager(List<PhotoFolder> folders) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Folder titles are upper-cased. The Google title is left as the resource gives it, so
        // setTabFont's contains test against that same string can match it.
        adapter.addFragment(AlbumsGridFragment.newInstance(-1), getString(R.string.gallery_tab_all).toUpperCase());

        if (folders != null && folders.size() > 0) {
            for (int i = 0; i < folders.size(); i++) {
                adapter.addFragment(AlbumsGridFragment.newInstance(i), folders.get(i).getName().toUpperCase());
            }
        }

        adapter.addFragment(getAlbumGooglePhotosFragment(), getString(R.string.gallery_tab_google));

        viewPager.setAdapter(adapter);
        // Keeps up to five pages on each side of the current one alive instead of rebuilding them
        // on swipe.
        viewPager.setOffscreenPageLimit(5);
        if (isMyOrder) {
            isMyOrder = false;
            viewPager.setCurrentItem(0);
        } else {
            // getCurrentTab defaults to 1, which is the first folder's grid when folders exist, or
            // the Google Photos page when there are none.
            viewPager.setCurrentItem(getCurrentTab());
        }
    }

    private AlbumsFacebookFragment getFacebookAlbumsFragment() {
        if (albumsFacebookFragment == null) {
            albumsFacebookFragment = new AlbumsFacebookFragment();
        }
        return albumsFacebookFragment;
    }

    private AlbumInstagramFragment getAlbumInstagramFragment() {
        if (albumInstagramFragment == null) {
            albumInstagramFragment = new AlbumInstagramFragment();
        }
        return albumInstagramFragment;
    }

    private AlbumsGooglePhotosFragment getAlbumGooglePhotosFragment() {
        if (albumsGooglePhotosFragment == null) {
            albumsGooglePhotosFragment = new AlbumsGooglePhotosFragment();
        }
        return albumsGooglePhotosFragment;
    }

    /**
     * Keeps fragments and titles in two parallel lists; addFragment appends to both, so index i is
     * the same tab in each. FragmentPagerAdapter reuses a fragment the manager already holds for a
     * position, so getItem runs only for positions it has not yet made.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        private ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        private void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        /**
         * Returns the first exact title match, and 0 when none matches, which is the all-photos
         * tab.
         */
        private int getTabPosition(String title) {
            for (int i = 0; i < fragmentTitleList.size(); i++) {
                if (fragmentTitleList.get(i).equals(title)) {
                    return i;
                }
            }
            return 0;
        }

        final String getAlbumName(final int position) {
            return fragmentTitleList.size() > position ? fragmentTitleList.get(position) : "";
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitleList.get(position);
        }
    }

    /**
     * For each tab view passed in, every direct TextView child gets the medium font and mixed
     * case. The one whose text contains the Google tab title also gets the Google Photos icon with
     * 3dp of padding.
     */
    private void setTabFont(ViewGroup... tabViews) {
        for (ViewGroup tabView : tabViews) {
            int i = 0;
            int len = tabView.getChildCount();
            while (i < len) {
                View vgTabChild = tabView.getChildAt(i);

                if (vgTabChild instanceof TextView) {
                    TextView textView = (TextView) vgTabChild;
                    textView.setTypeface(FontUtils.getTypeface("fonts/AvenirNextCyr-Medium.ttf", getContext()));
                    textView.setAllCaps(false);

                    if (textView.getText().toString().contains(getString(R.string.gallery_tab_google))) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_google_photos, 0, 0, 0);
                        textView.setCompoundDrawablePadding((int) DisplayUtils.dpToPx(3));
                    }

                }

                i++;
            }
        }
    }

    /**
     * The hint stays until its button is tapped, which hides it and tells the model so the hint is
     * not raised again.
     */
    private void showHint() {

        hintWrapper.setVisibility(View.VISIBLE);
        gotIt.setOnClickListener(v -> {
            hintWrapper.setVisibility(View.GONE);
            if (model != null) {
                model.hideHint();
            }
        });
    }

    /**
     * Reads the tab index from the album_source extra, the same key onReviewAction and goInvite
     * fill with the current page, and falls back to 1.
     */
    public int getCurrentTab() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("album_source")) {
            return getIntent().getExtras().getInt("album_source");
        }
        return 1;
    }

    @Override
    public void showError(Throwable e) {
        // Shows the throwable's toString, which is its class name plus message, or plain Error
        // when it is null.
        Toast.makeText(this, e != null ? e.toString() : "Error" , Toast.LENGTH_SHORT).show();
    }

    @Override
    public void deviceAlbumsLoaded(List<AlbumActions> albums) {
        // Album grids made before the albums were read show them once their views are made again.
        FragmentTransaction redraw = getSupportFragmentManager().beginTransaction();
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            if (page instanceof AlbumsGridFragment) redraw.detach(page).attach(page);
        }
        // Committing with state loss allowed lets the redraw go through even after the activity
        // state has been saved; such a transaction is simply not restored.
        redraw.commitAllowingStateLoss();
    }

    @Override
    public void facebookAlbumsLoaded(List<AlbumActions> albums) {
        // Moves to the UI thread and creates the Facebook fragment if needed, so the albums have
        // somewhere to go.
        runOnUiThread(() -> getFacebookAlbumsFragment().facebookAlbumsLoaded(albums));
    }

    @Override
    public void googleAlbumsLoaded(boolean state) {
    }

    @Override
    public boolean isNeedClean() {
        // True only when the launching intent set flag_no_order; it is passed to model.start as
        // the clean flag.
        return getIntent().getBooleanExtra("flag_no_order", false);
    }

    @Override
    public void onReviewAction(String preOrderId) {
        Intent intent = new Intent(this, ReviewImagesActivity.class);
        intent.putExtra("pre_order", preOrderId);
        // Passes the current page index so the tab can be restored from album_source later. finish
        // then drops the gallery from the back stack.
        intent.putExtra("album_source", viewPager.getCurrentItem());
        startActivity(intent, false);
        finish();
    }

    @Override
    public void showLowResAware(ImageActions photo, BasePhotoAdapter.ViewHolder vh, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle2);
        builder.setTitle(R.string.low_res_dialog_title);
        builder.setMessage(R.string.low_res_dialog);
        builder.setIcon(R.drawable.ic_warning_v);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.dialog_cancel, (dialog, which) -> vh.setIsRecyclable(true));
        builder.setPositiveButton(R.string.dialog_select, (dialog, which) -> {
            photo.setUnchecked(photo.isSelected());
            photo.setSelected(!photo.isSelected());
            vh.wrapperSelected.setVisibility(View.VISIBLE);
            vh.low.setVisibility(View.GONE);
            onPhotoClick(photo, position);
            vh.setIsRecyclable(true);
        });
        builder.setOnCancelListener(dialog -> vh.setIsRecyclable(true));
        AlertDialog dialog = builder.create();
        // Button colors are set once the dialog is shown, because AlertDialog builds its buttons
        // only then and getButton would return null earlier.
        dialog.setOnShowListener( dialogInterface -> {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.red_btn));
        });
        dialog.show();
    }

    @Override
    public void showQuantityAware(int tiles) {
        int mes;

        // 3 and 2 get their own messages; every other count, including 1, 0 and negatives, gets
        // the first message.
        if (tiles == 3) {
            mes = R.string.quantity_aware_3;
        } else if (tiles == 2) {
            mes = R.string.quantity_aware_2;
        } else {
            mes = R.string.quantity_aware_1;
        }

        Toast.makeText(this, mes, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProgress(boolean show) {
        // Showing runs on the caller's thread, while hiding is always posted to the UI thread.
        if (show) {
            showProgress();
        } else {
            runOnUiThread(() -> {
                dismiss();
            });
        }
    }

    @Override
    public void goReview(String id, int size, int singlePrice, PriceContainer multiplePrice, String currencyCode) {

        ArrayList<Bundle> parcelableArrayList = new ArrayList<>();

        if (multiplePrice == null || multiplePrice.getPackSizes() == null || multiplePrice.getPackPrices() == null) {
            Bundle firstItem = new Bundle();
            firstItem.putString(FirebaseAnalytics.Param.ITEM_NAME, "single unit tiles");
            firstItem.putLong(FirebaseAnalytics.Param.PRICE, singlePrice);
            firstItem.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode);
            firstItem.putLong(FirebaseAnalytics.Param.QUANTITY, size);
            parcelableArrayList.add(firstItem);
        } else {

            Bundle firstItem = new Bundle();
            firstItem.putString(FirebaseAnalytics.Param.ITEM_NAME, "base package");
            firstItem.putLong(FirebaseAnalytics.Param.PRICE, multiplePrice.getPackPrices().get(0));
            firstItem.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode);
            firstItem.putLong(FirebaseAnalytics.Param.QUANTITY, size > multiplePrice.getPackSizes().get(0) ? multiplePrice.getPackSizes().get(0) : size);
            parcelableArrayList.add(firstItem);

            // An extra-tile item needs a count above the first pack size and a second pack price.
            if (size > multiplePrice.getPackSizes().get(0) && multiplePrice.getPackPrices().size() > 1) {
                Bundle secondItem = new Bundle();
                secondItem.putString(FirebaseAnalytics.Param.ITEM_NAME, "extra tile");
                secondItem.putLong(FirebaseAnalytics.Param.PRICE, multiplePrice.getPackPrices().get(1));
                secondItem.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode);
                secondItem.putLong(FirebaseAnalytics.Param.QUANTITY, size - multiplePrice.getPackSizes().get(0));
                parcelableArrayList.add(secondItem);
            }
        }

        Bundle cart = new Bundle();
        cart.putParcelableArrayList("items", parcelableArrayList);

        trackFirebase("gallery_btn_add_to_cart", cart);

        JSONObject prop = new JSONObject();
        try {
            prop.put("tiles_number", size);
            // The total is the container's getSum when a price container exists, otherwise unit
            // price times count: 4 tiles at 15 give 60.
            prop.put("tiles_price", multiplePrice != null ? multiplePrice.getSum(size) : singlePrice * size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putInt("tiles_number", size);
        bundle.putInt("tiles_price", multiplePrice != null ? multiplePrice.getSum(size) : singlePrice * size);

        trackMixPanel("Gallery_A_continue_clicked", prop);
        trackFirebase("P2_Gallery_B_review", bundle);

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("TILES", size);
        trackAppsFlyer("ADD_TILES_TO_CART", eventValue);
        // Finishing is posted to the UI thread so it also works when this is called from another
        // thread.
        runOnUiThread(() -> {
            finish();
        });
    }

    @Override
    public void showBottomBar(int counter, PriceContainer multiplePrice, int singlePrice, String currency, boolean click, @GalleryActivity.Source int source, double freeShipping) {
        // Rebuilds the options menu so onPrepareOptionsMenu refreshes the selection badge.
        invalidateOptionsMenu();
        if (click) {
            Bundle bundle = new Bundle();

            if (multiplePrice != null && multiplePrice.getPackSizes() != null) {
                // Counts up to and including the first pack size are reported as the base package;
                // higher counts as extra tiles.
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, counter <= multiplePrice.getPackSizes().get(0) ? "base package" : "extra tile");
            } else {
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "tile");
            }

            long usedPrice;

            // The tier price is used only when at least two pack prices exist. Otherwise the unit
            // price is reported even for pack pricing.
            if (multiplePrice != null && multiplePrice.getPackSizes() != null && multiplePrice.getPackPrices() != null && multiplePrice.getPackPrices().size() > 1) {
                usedPrice = counter <= multiplePrice.getPackSizes().get(0) ? (long) multiplePrice.getPackPrices().get(0) : (long) multiplePrice.getPackPrices().get(1);
            } else {
                usedPrice = singlePrice;
            }

            bundle.putLong(FirebaseAnalytics.Param.PRICE, usedPrice);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);

            String sourceString;

            // DEVICE, FACEBOOK and INSTAGRAM get their own category names; every other source,
            // SELECTED included, is reported as google.
            if (source == DEVICE) {
                sourceString = "device";
            } else if (source == FACEBOOK) {
                sourceString = "facebook";
            } else if (source == INSTAGRAM) {
                sourceString = "instagram";
            } else {
                sourceString = "google";
            }

            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, sourceString);

            bundle.putLong(FirebaseAnalytics.Param.INDEX, counter);
            trackFirebase("select_content", bundle);
        }
        // Any count from zero up shows the bar; only a negative count hides it.
        bottomBar.setVisibility(counter >= 0 ? View.VISIBLE : View.GONE);

        // Amounts are formatted as currency for the locale StringUtils.getLocale gives for the
        // code, with no decimals.
        NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(StringUtils.getLocale(currency));
        defaultFormat.setMaximumFractionDigits(0);

        // Unit pricing: the first line picks a text for 0, 1 or more tiles, and the second line
        // always shows the unit price.
        if (multiplePrice == null || multiplePrice.getPackSizes() == null || multiplePrice.getPackPrices() == null) {
            if (counter == 0) {
                textCount.setText(getString(R.string.count_pattern_13));
                textCount2.setText(getString(R.string.count_pattern_11, defaultFormat.format(singlePrice)));
                textCount2.setVisibility(View.VISIBLE);
            } else if (counter == 1) {
                textCount.setText(getString(R.string.count_pattern_12, counter));
                textCount2.setText(getString(R.string.count_pattern_11, defaultFormat.format(singlePrice)));
                textCount2.setVisibility(View.VISIBLE);
            } else {
                textCount.setText(getString(R.string.count_pattern, counter));
                textCount2.setText(getString(R.string.count_pattern_11, defaultFormat.format(singlePrice)));
                textCount2.setVisibility(View.VISIBLE);
            }

            // The free-shipping line shows while the cart total is below the threshold. With a
            // unit price of 15 and a threshold of 50, 3 tiles (45) show it and 4 tiles (60) hide
            // it.
            if (counter * singlePrice < freeShipping) {
                textCount3.setVisibility(View.VISIBLE);
                textCount3.setText(getString(R.string.count_pattern_17, defaultFormat.format(freeShipping)));
            } else {
                textCount3.setVisibility(View.GONE);
                textCount3.setText(getString(R.string.count_pattern_17, defaultFormat.format(freeShipping)));
            }

        } else {

            // Below the first pack size, 0 tiles show the pack offer. Any other count shows how
            // many are still missing: pack size 10 with 7 chosen shows 3.
            if (counter < multiplePrice.getPackSizes().get(0)) {

                if (counter == 0) {
                    if (multiplePrice.getPackPrices().get(0) != null) {
                        textCount.setText(getString(R.string.count_pattern_14, multiplePrice.getPackSizes().get(0)));
                        textCount2.setText(getString(R.string.count_pattern_15, multiplePrice.getPackSizes().get(0), defaultFormat.format(multiplePrice.getPackPrices().get(0))));
                        textCount2.setVisibility(View.VISIBLE);
                    }
                } else {
                    textCount.setText(getString(R.string.count_pattern_16, multiplePrice.getPackSizes().get(0) - counter));
                    textCount2.setText(getString(R.string.count_pattern_15, multiplePrice.getPackSizes().get(0), defaultFormat.format(multiplePrice.getPackPrices().get(0))));
                    textCount2.setVisibility(View.VISIBLE);
                }
            } else {

                // At or above the pack size, the texts change only when a second price exists;
                // otherwise they keep what they showed before.
                if (multiplePrice.getPackPrices().size() > 1) {

                    if (counter == 1) {
                        textCount.setText(getString(R.string.count_pattern_12, counter));
                    } else {
                        textCount.setText(getString(R.string.count_pattern, counter));
                    }

                    if (multiplePrice.getPackPrices().get(1) != null) {
                        textCount2.setText(getString(R.string.count_pattern_10, defaultFormat.format(multiplePrice.getPackPrices().get(1))));
                        textCount2.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Pack pricing never shows the free-shipping line.
            textCount3.setVisibility(View.GONE);
        }
    }

    @Override
    public void swapThreads(List<AlbumActions> albums) {
        runOnUiThread(() -> {
            if (getPresenter() != null) {
                getPresenter().checkFb(albums);
            }
        });
    }

    @Override
    public void swapThreads(boolean albums) {
        runOnUiThread(() -> {
            if (getPresenter() != null) {
                getPresenter().checkInst(albums);
            }
        });
    }

    @Override
    public void requestPermissions() {
        // The request code must stay equal to the one onRequestPermissionsResult handles.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 888);
    }

    @Override
    public void goInvite(String preOrderId) {
        // Passes the same pre_order and album_source extras as onReviewAction, then finishes the
        // gallery.
        Intent intent = new Intent(this, InviteActivity.class);
        intent.putExtra("pre_order", preOrderId);
        intent.putExtra("album_source", viewPager.getCurrentItem());
        startActivity(intent, true);
        finish();
    }

    @Override
    public void populateReferralData(int invitesCount, String bestPack) {
        // A count of 1 uses the singular template and larger counts the plural. Zero, negative
        // counts or an empty pack name fall back to the zero text.
        if (invitesCount > 0 && !TextUtils.isEmpty(bestPack)) {
            inviteBtn.setText(getString(invitesCount == 1 ? R.string.invite_btn_template_1 : R.string.invite_btn_template_2, invitesCount, bestPack));
        } else {
            inviteBtn.setText(R.string.invite_btn_zero);
        }
    }

    @Override
    public String getPreOrderId() {
        // Null when the extra is absent. Callers test it with TextUtils.isEmpty, which treats null
        // and empty alike.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("pre_order")) {
            return getIntent().getExtras().getString("pre_order");
        }
        return null;
    }

    @Override
    public void instagramAlbumsLoaded(boolean state) {
        // Both Instagram callbacks hop to the UI thread and create the Instagram fragment on first
        // use.
        runOnUiThread(() -> getAlbumInstagramFragment().instagramAlbumsLoaded(state));
    }

    @Override
    public void onInstagramTokenSaved(boolean state) {
        runOnUiThread(() -> getAlbumInstagramFragment().instagramTokenSaved(state));
    }

    @Override
    public void onBackAction() {
        finish();
    }

    @Override
    public void onPhotoClick(ImageActions image, int fragmentPosition) {
        // The image's selected flag already holds the new state here, so it decides between select
        // and deselect events; the selected tab uses its own event names.
        if (fragmentPosition == SELECTED) {
            trackFirebase(image.isSelected() ? "P2_Gallery_Selected_B_tile_select" : "P2_Gallery_Selected_B_tile_deselect", new Bundle());
        } else {
            trackFirebase(image.isSelected() ? "P2_Gallery_B_tile_select" : "P2_Gallery_B_tile_deselect", new Bundle());
        }
        if (model != null) {
            model.onPhotoClick(fragmentPosition);
        }
    }

    @Override
    public void onLowClick(ImageActions image, BasePhotoAdapter.ViewHolder holder, int fragmentPosition) {
        showLowResAware(image, holder, fragmentPosition);
    }

    @Override
    public void onScrollEvent() {
        if (!isImagesScrollLogged) {
            isImagesScrollLogged = true;
            trackFirebase("P2_Gallery_S", new Bundle());
        }
    }

    @Override
    public void onDismiss() {
        getSupportFragmentManager().beginTransaction().remove(
                getSupportFragmentManager()
                        .findFragmentById(R.id.fragment_container))
                .commit();
    }

    @Override
    public void onNext() {
        // Goes through btnNext's click listener, so it reaches model.onBtnNextClick the same way a
        // real tap does.
        btnNext.performClick();
    }

    @Override
    public void onTrack(String action) {
        // Forwards the action name as a Firebase event with no parameters.
        trackFirebase(action, new Bundle());
    }
}
