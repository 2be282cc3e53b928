/*
 * The activity draws and forwards, while HomeViewModel decides. onCreate injects, wires the clicks
 * and the slide pager, then observes four streams from the model: the price to show, whether the
 * video plays, whether to jump to review, and a newly activated coupon. Only after that does it
 * call start and checkFirstRun. Video taps and completion go to the model, which answers through
 * the play stream. Next goes to MainPresenter, and the goAlbum and goReview callbacks open set-up
 * or review with the pre-order id.
 */
package mobi.oblevex.app.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerAdapter;

import com.viewpagerindicator.CirclePageIndicator;

import java.text.NumberFormat;

import javax.inject.Inject;

import butterknife.BindView;
import dagger.android.AndroidInjection;

import mobi.oblevex.app.R;
import mobi.oblevex.app.actions.views.MainViewActions;
import mobi.oblevex.app.models.wm.HomeViewModel;
import mobi.oblevex.app.presenters.MainPresenter;
import mobi.oblevex.app.ui.views.HeightWrappingViewPager;
import mobi.oblevex.app.ui.views.ScaledVideoView;
import mobi.oblevex.app.utils.PriceContainer;
import mobi.oblevex.app.utils.StringUtils;

/**
 * Home: the intro video, the price of the user's region, sample pictures, and the way into the
 * order flow. HomeViewModel supplies the prices, the video state and the activated coupon; the
 * presenter routes the next button.
 */
public class HomeActivity extends BaseActivity<MainPresenter> implements MainViewActions {

    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Drawables shown by the sample pager, in page order; their count is the pager's page count.
     */
    private static final int[] SLIDES = {R.drawable.home_slide_1, R.drawable.home_slide_2, R.drawable.home_slide_3};

    /**
     * Has to be set before initViewModel reads it; onCreate injects before anything else.
     */
    @Inject
    ViewModelProvider.Factory viewModelFactory;

    @BindView(R.id.help) View help;
    @BindView(R.id.price) TextView priceText;
    @BindView(R.id.price_2) TextView priceText2;
    @BindView(R.id.btn_next) TextView btnNext;
    @BindView(R.id.rating) TextView ratingText;
    @BindView(R.id.fade) View fade;
    @BindView(R.id.video_click) View videoClick;
    @BindView(R.id.play_icon) View playIcon;
    @BindView(R.id.vs_container) View videoContainer;
    @BindView(R.id.video) ScaledVideoView video;
    @BindView(R.id.scroll_view) ScrollView scrollView;
    @BindView(R.id.images_viewpager) HeightWrappingViewPager pagerImages;
    @BindView(R.id.indicator_images) CirclePageIndicator indicatorImages;

    private HomeViewModel model;

    @Override
    protected MainPresenter createPresenter() {
        return new MainPresenter(this);
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_home;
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
    protected void initViewModel() {
        model = new ViewModelProvider(this, viewModelFactory).get(HomeViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate, so viewModelFactory is ready for anything the
        // base runs there.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.app_name));

        // The clip is addressed as a raw resource of this package, and the container, play icon
        // and fade views are passed to the video along with it.
        video.setUri(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro_video), videoContainer, playIcon, fade);
        // At the end the model is told, and the video is paused without a tracking event.
        video.setOnCompletionListener(mp -> {
            model.onVideoFinished();
            playVideo(false, false);
        });
        videoClick.setOnClickListener(v -> model.onVideoClick());
        help.setOnClickListener(v -> startActivityForResult(
                new Intent(this, HelpActivity.class).putExtra("help_source", "Home"), 101));
        btnNext.setOnClickListener(v -> {
            trackFirebase("P1_Home_B_next", new Bundle());
            if (getPresenter() != null) getPresenter().onNextClick();
        });

        pagerImages.setAdapter(new SlidesAdapter());
        indicatorImages.setViewPager(pagerImages);

        model.getShowPrice().observe(this, price -> {
            if (price == null) return;
            // "PPU" shows a single-unit price; any other model, null included, shows the first
            // package.
            if ("PPU".equals(price.pricingModel)) updatePPU(price.currency, price.singlePrice, price.isFreeShipping);
            else updatePKG(price.currency, price.packagePrice, price.isFreeShipping);
        });
        model.getPlayVideo().observe(this, container -> {
            if (container != null) playVideo(container.play, container.track);
        });
        model.getGoReview().observe(this, go -> {
            // Review opens only when a pre-order id exists; otherwise the signal is ignored.
            if (go != null && go && !TextUtils.isEmpty(getPreOrder())) goReview();
        });
        model.getCoupon().observe(this, coupon -> {
            if (coupon != null) {
                Toast.makeText(this, getString(R.string.home_coupon_activated, coupon.getCoupon_code()), Toast.LENGTH_LONG).show();
            }
        });
        trackFirebase("P1_Home_L", new Bundle());
        // Called only after all four observers are attached.
        model.start();
        model.checkFirstRun();
    }

    /**
     * Left empty: errors leave the screen unchanged.
     */
    @Override
    public void showError(Throwable e) {
    }

    @Override
    public void updatePPU(String currency, int price, boolean isFreeShipping) {
        priceText.setText(getString(R.string.home_price_ppu, format(currency, price)));
        priceText2.setText(isFreeShipping ? R.string.home_shipping_free : R.string.home_shipping_paid);
    }

    @Override
    public void updatePKG(String currency, PriceContainer price, boolean isFreeShipping) {
        // With no pack sizes nothing is written, and the earlier text stays on screen.
        if (price == null || price.getPackSizes() == null || price.getPackSizes().isEmpty()) return;
        // For example, sizes [12, 24] with prices [4900, 8900] fill the string with 12 and 4900
        // formatted in the given currency.
        priceText.setText(getString(R.string.home_price_pkg, price.getPackSizes().get(0),
                format(currency, price.getPackPrices().get(0))));
        priceText2.setText(isFreeShipping ? R.string.home_shipping_free : R.string.home_shipping_paid);
    }

    private String format(String currency, int amount) {
        // Whole units only: in a locale that uses dollars, 25 prints as $25 instead of $25.00.
        NumberFormat formatter = NumberFormat.getCurrencyInstance(StringUtils.getLocale(currency));
        formatter.setMaximumFractionDigits(0);
        return formatter.format(amount);
    }

    @Override
    public void playVideo(boolean play, boolean sendTrackingEvent) {
        // Playing hides the play icon and the fade; pausing brings them back over the frame.
        if (play) {
            video.start();
            playIcon.setVisibility(View.GONE);
            fade.setVisibility(View.GONE);
        } else {
            video.pause();
            playIcon.setVisibility(View.VISIBLE);
            fade.setVisibility(View.VISIBLE);
        }
        // An event is tracked only when the caller asks for one, so the automatic pause at the end
        // of the clip records nothing.
        if (sendTrackingEvent) trackFirebase(play ? "P1_Home_B_play" : "P1_Home_B_pause", new Bundle());
    }

    /**
     * The way into the order flow: the wall set-up, where photos are added from the gallery.
     */
    @Override
    public void goAlbum() {
        // The pre-order id is carried on, and it is null when the extra was never set.
        startActivity(new Intent(this, SetupActivity.class).putExtra("pre_order", getPreOrder()), true);
    }

    @Override
    public void goReview() {
        startActivity(new Intent(this, ReviewImagesActivity.class).putExtra("pre_order", getPreOrder()), true);
    }

    @Override
    public String getPreOrder() {
        return getIntent().getStringExtra("pre_order");
    }

    /**
     * Pages are plain inflated views, so the page object itself is the key that isViewFromObject
     * compares.
     */
    private class SlidesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return SLIDES.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // attachToRoot is false because the page is added by hand below and removed again in
            // destroyItem.
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.image_fragment, container, false);
            ((ImageView) page.findViewById(R.id.image)).setImageResource(SLIDES[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that instantiateItem added, so the container holds only the pages
            // the pager keeps.
            container.removeView((View) object);
        }
    }
}
