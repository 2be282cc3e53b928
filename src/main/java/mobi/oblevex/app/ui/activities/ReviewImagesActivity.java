/*
 * Shows the tiles of a pre-order in a horizontal list, works out and displays the price breakdown,
 * and lets the user add a promo code, coupon or credit before going on to checkout or upload. A
 * presenter reaches the screen through the ReviewImagesViewActions methods, while a view model
 * feeds progress, errors, coupon offers, validated promos and a countdown coupon through LiveData
 * observers registered in onCreate. Pricing lives in shared fields: fillPrice writes quantity, the
 * totals and the unit prices, and usePromo, useCredit, dropCredit and removePromo change valueOff
 * and freeOrder. The getters, goCheckout and goUpload read those fields back. fillPrice reads
 * valueOff and freeOrder, so the displayed totals reflect a discount change only after fillPrice
 * runs again.
 */
package mobi.oblevex.app.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.textfield.TextInputLayout;

import dagger.android.AndroidInjection;

import io.intercom.android.sdk.Intercom;
import io.realm.RealmResults;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import mobi.oblevex.app.R;
import mobi.oblevex.app.actions.views.ReviewImagesViewActions;
import mobi.oblevex.app.beans.CreditCard;
import mobi.oblevex.app.beans.DateUtils;
import mobi.oblevex.app.beans.DbImage;
import mobi.oblevex.app.beans.ImageReplica;
import mobi.oblevex.app.beans.PreOrder;
import mobi.oblevex.app.beans.ProductPrice;
import mobi.oblevex.app.beans.ShippingAddress;
import mobi.oblevex.app.beans.json.ValidateCodeResponse;
import mobi.oblevex.app.models.wm.ReviewImagesViewModel;
import mobi.oblevex.app.presenters.ReviewImagesPresenter;
import mobi.oblevex.app.repo.net.UserCoupon;
import mobi.oblevex.app.ui.adapters.PopupAdapter;
import mobi.oblevex.app.ui.adapters.ReviewAdapter;
import mobi.oblevex.app.ui.decorators.ListSideOffset;
import mobi.oblevex.app.ui.fragments.Listener;
import mobi.oblevex.app.ui.fragments.SetupEditDialog;
import mobi.oblevex.app.utils.AppMetaData;
import mobi.oblevex.app.utils.DisplayUtils;
import mobi.oblevex.app.utils.KeyboardUtils;
import mobi.oblevex.app.utils.PriceContainer;
import mobi.oblevex.app.utils.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewImagesActivity extends BaseActivity<ReviewImagesPresenter> implements ReviewImagesViewActions, Listener {
    private static final String TAG = ReviewImagesActivity.class.getSimpleName();
    private LinearLayoutManager layoutManager;
    /**
     * Request code for the crop screen; onActivityResult acts only on this code, so results for
     * DATA_REQUEST go to the superclass alone.
     */
    private static final int CROP_REQUEST = 2002;
    private static final int DATA_REQUEST = 2003;
    @BindView(R.id.list_photos)
    RecyclerView images;
    private ReviewImagesViewModel model;
    @BindView(R.id.btn_address)
    TextView textAddress;
    @BindView(R.id.btn_card)
    TextView textCard;
    @BindView(R.id.icon_address)
    ImageView iconAddress;
    @BindView(R.id.icon_card)
    ImageView iconCard;
    @BindView(R.id.first_line)
    TextView firstLine;
    @BindView(R.id.first_price)
    TextView firstPrice;
    @BindView(R.id.second_line)
    TextView secondLine;
    @BindView(R.id.second_price)
    TextView secondPrice;
    @BindView(R.id.shipping_line)
    TextView shippingLine;
    @BindView(R.id.shipping_price)
    TextView shippingPrice;
    @BindView(R.id.promo_line)
    TextView promoLine;
    @BindView(R.id.promo_price)
    TextView promoPrice;
    @BindView(R.id.promo_line2)
    TextView promoLine2;
    @BindView(R.id.promo_price2)
    TextView promoPrice2;
    @BindView(R.id.credit_bar)
    TextView creditBar;
    @BindView(R.id.promo_price_minus2)
    TextView promoPriceMinus2;
    @BindView(R.id.promo_price_minus)
    TextView promoPriceMinus;
    /**
     * Code accepted by usePromo and cleared by removePromo; it is returned by getCoupon, re-sent
     * by fireConfirmPromo and passed to checkout as promo_code.
     */
    private String validatedPromo;
    @BindView(R.id.expanded_wrapper)
    View expandWrapper;
    @BindView(R.id.expand_total)
    TextView expandTotal;
    @BindView(R.id.expand_old)
    TextView expandOld;
    @BindView(R.id.expand)
    View expandBtn;
    @BindView(R.id.expand_name)
    TextView expandName;
    @BindView(R.id.fade)
    View fade;
    @BindView(R.id.expand_icon)
    ImageView expandIcon;
    @BindView(R.id.free_shipping_note)
    TextView freeShippingNote;
    /**
     * Products amount at which shipping becomes free; fillPrice uses it to count how many more
     * tiles are needed to reach it.
     */
    private double shippingPriceForFree;
    private String currency;
    /**
     * Products plus shipping before any discount; valueOff is subtracted only for the on-screen
     * total, not here, so getAmount and checkout receive the undiscounted figure.
     */
    private double total;
    private double shippingTotal;
    private double productsTotal;
    /**
     * Discount in whole currency units; usePromo replaces it, useCredit adds to it, and dropCredit
     * and removePromo reset it to zero.
     */
    private double valueOff;
    /**
     * Number of tiles in the order, summed over each image's count by fillPrice.
     */
    private int quantity;
    private AlertDialog alertDialog;
    /**
     * Under per-unit pricing this is the price per tile. Under package pricing it is the second
     * package price, and multiplePrice holds the first; per-unit pricing sets multiplePrice to
     * zero.
     */
    private int singlePrice;
    private int multiplePrice;
    private ProgressDialog dialog;
    private ListPopupWindow menu;
    /**
     * Both start true and are set by showAddress according to whether a saved card or address
     * exists; the next button compares them before moving on.
     */
    private boolean enableByCard = true;
    private boolean enableByAddress = true;
    @BindView(R.id.bottom_bar)
    ViewGroup bottomBar;
    @BindView(R.id.next)
    TextView next;
    /**
     * While true, enableByCardOrCoupon accepts the order without a card and the next button passes
     * a true flag to the presenter; the package-pricing path of fillPrice resets it to false.
     */
    private boolean enableByItrek = false;
    private int iTrekQuantity;
    /**
     * Id of the countdown coupon while it still has time left; it is null when there is no coupon
     * or it has expired, and it is passed to the presenter when the next button is tapped.
     */
    private Integer couponId;
    private CountDownTimer countDownTimer;
    @BindView(R.id.coupon_notice)
    View couponNotice;
    @BindView(R.id.coupon_type)
    TextView couponType;
    @BindView(R.id.coupon_date)
    TextView couponDate;
    @BindView(R.id.view_empty_list)
    TextView textEmpty;
    @BindView(R.id.hint_wrapper)
    View hintWrapper;
    @BindView(R.id.got_it)
    View gotIt;
    @BindView(R.id.nextWrapper)
    View nextWrapper;
    @BindView(R.id.progress)
    View progress;
    @Inject
    ViewModelProvider.Factory viewModelFactory;
    /**
     * Makes sure the Review_A_displayed event is sent only once, even though showAddress can be
     * called many times.
     */
    private boolean isCreateLogged;
    /**
     * Number of tiles covered by free-order credit. When it is positive, shipping is priced at
     * zero and a card is not required as long as quantity does not exceed it.
     */
    private int freeOrder;
    private boolean isTilesScrollLogged;

    @NotNull
    @Override
    protected ReviewImagesPresenter createPresenter() {
        return new ReviewImagesPresenter(this);
    }

    @NotNull
    @Override
    protected String getTagName() {
        return TAG;
    }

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
    protected int getLayoutResId() {
        return R.layout.activity_review;
    }

    @Override
    public void onBackPressed() {
        if (getPresenter() != null) {
            getPresenter().onBackBtnClick();
        }
    }

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        // Injection runs before super.onCreate so that viewModelFactory is already set when the
        // view model is created just below.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        model = new ViewModelProvider(this, viewModelFactory).get(ReviewImagesViewModel.class);
        // A container with show set opens the progress dialog, using its string resource if one is
        // given and the checking-promo text if not; show unset closes the dialog. The work is
        // posted to the UI thread.
        model.getProgress().observe(this, container -> {
            if (container != null) {
                runOnUiThread(() -> {
                    if (container.getShow()) {
                        if (container.getRes() != null) {
                            showProgress(container.getRes());
                        } else {
                            showProgress();
                        }
                    } else {
                        dismiss();
                    }
                });
            }
        });
        model.getError().observe(this, error -> {
            if (error != null) {
                showErrorDialog(error);
            }
        });
        model.getCoupon().observe(this, coupon -> {
            if (coupon != null) {
                showCouponDialog(coupon);
            }
        });
        // A validated promo is applied with a free-order count of zero, which replaces any
        // freeOrder value that useCredit had added. The presenter is then asked to reset the price
        // so the new discount reaches the totals.
        model.getValidated().observe(this, container -> {
            if (container != null) {
                usePromo(container.getCode(), container.getOff(), 0);
                if (getPresenter() != null) {
                    getPresenter().needResetPrice();
                }
            }
        });
        // The countdown coupon is shown only while its remaining lifetime is positive. Type 1 is a
        // money discount whose value_off is divided by 100 before formatting, types 2 and 5 are
        // percentages, and type 3 is a free-tile offer. Any other type leaves the previous coupon
        // text in place.
        model.getCounter().observe(this, coupon -> {
            if (coupon != null) {
                long lasting = DateUtils.Companion.getCouponLasting(coupon.getExpiration_datetime());
                if (lasting > 0) {
                    couponId = coupon.getId();
                    couponNotice.setVisibility(View.VISIBLE);
                    switch (coupon.getCoupon_type()) {
                        case 1:
                            NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(StringUtils.getLocale(coupon.getCurrency()));
                            currencyFormatter.setMaximumFractionDigits(0);
                            couponType.setText(getString(R.string.dialog_off_money, currencyFormatter.format(coupon.getValue_off() / 100)));
                            break;
                        case 2:
                            couponType.setText(getString(R.string.dialog_off_percent, coupon.getValue_off()));
                            break;
                        case 3:
                            couponType.setText(getString(R.string.dialog_off_tile, coupon.getMin_tiles(), coupon.getValue_off()));
                            break;
                        case 5:
                            couponType.setText(getString(R.string.dialog_off_percent, coupon.getValue_off()));
                            break;
                    }
                    // Shows the remaining coupon time as H : MM : SS, ticking every second. A new
                    // coupon replaces the running timer.
                    if (countDownTimer != null) countDownTimer.cancel();
                    countDownTimer = new CountDownTimer(lasting, 1000) {

                        public void onTick(long millisUntilFinished) {
                            // Hours are not wrapped into days. For example, 3,725,000 ms is 3,725
                            // s, which gives 1 hour, 62 − 60 = 2 minutes and 3725 % 60 = 5
                            // seconds, so the text reads "1 : 02 : 05".
                            String hms = String.format("%01d : %02d : %02d",
                                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1));
                            couponDate.setText(hms);
                        }

                        // Nothing happens on finish, so the last tick's text remains and the
                        // notice stays visible until another counter value arrives.
                        public void onFinish() {

                        }
                    }.start();
                } else {
                    couponId = null;
                    couponNotice.setVisibility(View.GONE);
                }
            } else {
                couponId = null;
                couponNotice.setVisibility(View.GONE);
            }
        });
        // Starting state of the promo rows: the first row is an underlined blue link that asks the
        // presenter to open the promo entry, and the credit row stays hidden until useCredit.
        // removePromo brings back this same state.
        setToolbarTitle(getString(R.string.review_title));
        setToolbarHomeIcon(R.drawable.ic_back_v);
        promoLine2.setVisibility(View.GONE);
        promoPrice2.setVisibility(View.GONE);
        promoPriceMinus2.setVisibility(View.GONE);
        promoLine.setVisibility(View.VISIBLE);
        promoLine.setText(R.string.price_promo_code);
        promoLine.setPaintFlags(promoLine.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        promoLine.setTextColor(ContextCompat.getColor(this, R.color.blue_promo));
        promoLine.setOnClickListener(v -> {
            if (getPresenter() != null) {
                getPresenter().onPromoClick();
            }
        });
        promoPrice.setVisibility(View.VISIBLE);
        promoPriceMinus.setVisibility(View.GONE);
        next.setOnClickListener(v -> {
            // A first order with neither address nor card goes on to checkout, which takes both.
            if (enableByCardOrCoupon() == enableByAddress) {
                if (getPresenter() != null) {
                    // The flag is true for an iTrek order or when the free-order credit covers
                    // every tile. For example, freeOrder 5 with quantity 3 gives true, and
                    // quantity 6 gives false.
                    getPresenter().onNextBtnClick(enableByItrek || (freeOrder > 0 && quantity <= freeOrder), couponId);
                }
            } else {
                // If the card or coupon check passes, the address must be what is missing.
                // Otherwise the card message is shown.
                Toast.makeText(this, enableByCardOrCoupon() ? R.string.checkout_address_error : R.string.checkout_card_error, Toast.LENGTH_SHORT).show();
            }
        });
        {
            // The horizontal tile list gets 8dp side offsets. The scroll listener logs P3_Review_S
            // only on the first scroll for this activity instance.
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            images.setLayoutManager(layoutManager);
            int spaceInPixels = (int) DisplayUtils.dpToPx(8);
            images.addItemDecoration(new ListSideOffset(spaceInPixels));
            images.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (!isTilesScrollLogged) {
                        isTilesScrollLogged = true;
                        trackFirebase("P3_Review_S", new Bundle());
                    }
                }
            });
        }
        trackFirebase("P3_Review_L", new Bundle());
        if (getPresenter() != null) {
            // The spinner stays visible until showEmptyText hides it, which happens when the
            // presenter delivers the pre-order through showPreOrder.
            progress.setVisibility(View.VISIBLE);
            getPresenter().onCreate();
        }
        Intercom.client().handlePushMessage();
        // Tapping the dimmed overlay collapses the price details just like the expand button does.
        // The icon is rotated 0° when expanded and 180° when collapsed.
        fade.setOnClickListener(v -> {
            expandWrapper.setVisibility(View.GONE);
            fade.setVisibility(View.GONE);
            expandIcon.setRotation(180);
            trackMixPanel("Review_A_total_price_collapsed");
            trackFirebase("P3_Review_B_total_price_collapse", new Bundle());
        });
        expandBtn.setOnClickListener(
                v -> {
                    if (expandWrapper.getVisibility() == View.GONE) {
                        expandWrapper.setVisibility(View.VISIBLE);
                        fade.setVisibility(View.VISIBLE);
                        expandIcon.setRotation(0);
                        trackMixPanel("Review_A_total_price_expanded");
                        trackFirebase("P3_Review_B_total_price_expand", new Bundle());
                    } else {
                        expandWrapper.setVisibility(View.GONE);
                        fade.setVisibility(View.GONE);
                        expandIcon.setRotation(180);
                        trackMixPanel("Review_A_total_price_collapsed");
                        trackFirebase("P3_Review_B_total_price_collapse", new Bundle());
                    }
                }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);
        // Calls findCounter on the inflated help menu; it is inherited from BaseActivity.
        findCounter(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (getPresenter() != null) {
                getPresenter().onBackBtnClick();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The coupon timer is cancelled here so it does not keep ticking and updating couponDate
        // after the activity is gone.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Restores the list scroll position that goCrop stored under list_position. A RESULT_OK
        // carrying flag_no_order closes this screen. Any other RESULT_OK asks the presenter to add
        // the cropped image. Non-OK results only restore the scroll position.
        if ((resultData != null) && (requestCode == CROP_REQUEST)) {
            Parcelable state;
            if (resultData.getExtras() != null) {
                state = resultData.getExtras().getParcelable("list_position");
            } else {
                state = null;
            }
            boolean failed = resultData.getExtras() != null && resultData.getExtras().getBoolean("flag_no_order");
            if ((layoutManager != null) && (state != null)) {
                layoutManager.onRestoreInstanceState(state);
            }
            if (resultCode == Activity.RESULT_OK) {
                if (!failed) {
                    if (getPresenter() != null) {
                        getPresenter().addCroppedImage();
                    }
                } else {
                    goBackWithErase();
                }
            }
        }
    }

    /**
     * Swaps between the tile list and the empty-list text and always hides the loading spinner; a
     * NullPointerException from these views is caught and ignored.
     */
    private void showEmptyText(boolean isEmpty) {
        try {
            images.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            progress.setVisibility(View.GONE);
            textEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        } catch (NullPointerException ex) {

        }
    }

    // A card is not required when the free-order credit covers every tile
    private boolean enableByCardOrCoupon() {
        // Worked cases: with freeOrder 0 the answer is enableByCard. With freeOrder 4 and quantity
        // 5 it is enableByCard again. With freeOrder 4 and quantity 4 it is true whether or not a
        // card exists.
        if (enableByItrek) {
            return true;
        } else {
            if (freeOrder <= 0) {
                return enableByCard;
            } else {
                if (quantity > freeOrder) {
                    return !enableByCard ? false : true;
                } else {
                    return true;
                }
            }
        }
    }

    @Override
    public void showPreOrder(@NonNull PreOrder order, List<ProductPrice> prices) {
        // A new adapter is built on each call, and tile edit and add taps are sent to the
        // presenter. With no images only the empty text is shown, and the price fields keep their
        // earlier values.
        if (order.getImages().size() > 0) {
            ReviewAdapter adapter = new ReviewAdapter(order, new ReviewAdapter.Listener() {
                @Override
                public void onEditClick(int position) {
                    if (getPresenter() != null) {
                        trackFirebase("P3_Review_B_tile_tap", new Bundle());
                        getPresenter().onBottomMenuClick(position);
                    }
                }

                @Override
                public void onAddClick(boolean menuOnly) {
                    if (getPresenter() != null) {
                        getPresenter().onAddBtnClick(menuOnly);
                    }
                }
            });
            images.setAdapter(adapter);
            fillPrice(order, prices);
            showEmptyText(false);
        } else {
            showEmptyText(true);
        }
    }

    private void fillPrice(@NonNull PreOrder order, List<ProductPrice> prices) {
        // Sums the copy count of every image, so two images with counts 3 and 1 give quantity 4.
        // The currency and pricing model come from the first price entry, so prices must not be
        // empty, or get(0) throws.
        int q = 0;
        if (order != null) {
            for (DbImage image : order.getImages()) {
                q += image.getCount();
            }
        }
        quantity = q;
        currency = prices.get(0).getCurrency();
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(StringUtils.getLocale(currency));
        currencyFormatter.setMaximumFractionDigits(0);
        // Per-unit pricing: amount is price × count, so 10 × 4 = 40. Shipping is looked up on the
        // discounted amount, here 40 − valueOff, and is zero whenever freeOrder is positive. The
        // total is amount + shipping.
        if (prices.get(0).getPricingModel().equals("PPU")) {
            singlePrice = StringUtils.getPricePerItem(prices);
            firstLine.setText(getString(R.string.review_summary_3, q, currencyFormatter.format(singlePrice)));
            double amount = singlePrice * q;
            firstPrice.setText(currencyFormatter.format(amount));
            secondLine.setVisibility(View.GONE);
            secondPrice.setVisibility(View.GONE);
            double shipping = freeOrder > 0 ? 0 : StringUtils.getShippingPriceByCount(prices, amount - valueOff);
            shippingPrice.setText(shipping == 0 ? getString(R.string.price_shipping_free_2) : currencyFormatter.format(shipping));
            shippingLine.setText(getDeliveryDate());
            total = amount + shipping;
            shippingTotal = shipping;
            productsTotal = amount;
            multiplePrice = 0;
            next.setText(getString(R.string.btn_order_2));
            // The large total shows the discounted amount. The old total is shown next to it only
            // when a discount applies, and the large total then turns pink.
            expandTotal.setText(currencyFormatter.format(total - valueOff));
            expandOld.setText(valueOff > 0 ? currencyFormatter.format(total) : "");
            expandTotal.setTextColor(ContextCompat.getColor(ReviewImagesActivity.this, valueOff > 0 ? R.color.pink_dark : R.color.black));
            if (freeOrder <= 0) {
                if (shippingTotal == 0) {
                    freeShippingNote.setVisibility(View.INVISIBLE);
                } else {
                    freeShippingNote.setVisibility(View.VISIBLE);
                    shippingPriceForFree = StringUtils.getShippingPriceForFree(prices);
                    // Counts the tiles still needed for free shipping. For example, a threshold of
                    // 60, products 40, discount 5 and price 10 give (60 − 35) / 10 = 2.5, which
                    // rounds up to 3 tiles.
                    int tileCount = (int) Math.ceil((shippingPriceForFree - (productsTotal - valueOff)) / singlePrice);
                    String text = getResources().getQuantityString(R.plurals.tiles_to_free_shipping, tileCount, tileCount);
                    freeShippingNote.setText(text);
                }
            } else {
                // With free-order credit the note shows how many free tiles are left. For example,
                // freeOrder 5 and quantity 3 give 2; once quantity reaches freeOrder the note is
                // hidden but keeps its space.
                if (quantity < freeOrder) {
                    freeShippingNote.setVisibility(View.VISIBLE);
                    int leftCount = freeOrder - quantity;
                    String text = getResources().getQuantityString(R.plurals.tiles_of_free_order, leftCount, leftCount);
                    freeShippingNote.setText(text);
                } else {
                    freeShippingNote.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // Package pricing: the first package price covers up to the first package size. Tiles
            // beyond that size are priced by getAdditionalSum. If the container is not valid, the
            // price lines and totals keep their earlier values and only the note below is updated.
            PriceContainer container = StringUtils.getPricePerPackage(prices);
            if (container.isValid()) {
                double amount;
                double first;
                if (q <= container.getPackSizes().get(0)) {
                    firstLine.setText(R.string.review_summary_1);
                    iTrekQuantity = 0;
                    enableByItrek = false;
                    first = container.getPackPrices().get(0);
                    firstPrice.setText(currencyFormatter.format(first));
                    secondLine.setVisibility(View.GONE);
                    secondPrice.setVisibility(View.GONE);
                    amount = 0;
                } else {
                    first = container.getPackPrices().get(0);
                    amount = container.getAdditionalSum(q);
                    firstLine.setText(R.string.review_summary_1);
                    // One extra tile gets its own wording. Otherwise the line shows the number of
                    // extra tiles and the average price per extra tile; with a package of 15 and q
                    // = 18 that is 3 tiles at amount / 3.
                    if (q == container.getPackSizes().get(0) + 1) {
                        secondLine.setText(getString(R.string.price_line_more_single, currencyFormatter.format(amount)));
                    } else {
                        secondLine.setText(getString(R.string.price_line_more, q - container.getPackSizes().get(0), currencyFormatter.format(amount / (q - container.getPackSizes().get(0)))));
                    }
                    firstPrice.setText(currencyFormatter.format(first));
                    secondPrice.setText(currencyFormatter.format(amount));
                    secondLine.setVisibility(View.VISIBLE);
                    secondPrice.setVisibility(View.VISIBLE);
                }
                // Unlike per-unit pricing, shipping here is looked up on the undiscounted products
                // amount, first + amount.
                double shipping = freeOrder > 0 ? 0 : StringUtils.getShippingPriceByCount(prices, first + amount);
                shippingPrice.setText(shipping == 0 ? getString(R.string.price_shipping_free_2) : currencyFormatter.format(shipping));
                shippingLine.setText(getDeliveryDate());
                total = first + amount + shipping;
                shippingTotal = shipping;
                productsTotal = first + amount;
                // Reads the second package price, so getPackPrices must hold at least two entries
                // or get(1) throws.
                singlePrice = container.getPackPrices().get(1);
                multiplePrice = container.getPackPrices().get(0);
                next.setText(getString(R.string.btn_order_2));
                expandTotal.setText(currencyFormatter.format(total - valueOff));
                expandOld.setText(valueOff > 0 ? currencyFormatter.format(total) : "");
                expandTotal.setTextColor(ContextCompat.getColor(ReviewImagesActivity.this, valueOff > 0 ? R.color.pink_dark : R.color.black));
            }
            // Package pricing never shows the tiles-to-free-shipping count; only the remaining
            // free-order tiles can appear.
            if (freeOrder <= 0) {
                freeShippingNote.setVisibility(View.INVISIBLE);
            } else {
                if (quantity < freeOrder) {
                    freeShippingNote.setVisibility(View.VISIBLE);
                    int leftCount = freeOrder - quantity;
                    String text = getResources().getQuantityString(R.plurals.tiles_of_free_order, leftCount, leftCount);
                    freeShippingNote.setText(text);
                } else {
                    freeShippingNote.setVisibility(View.INVISIBLE);
                }
            }
        }
        // The title for one tile uses a separate string. The first six characters are bold, and
        // the pink colour runs from the first occurrence of review_expand_3 to the end, so the
        // chosen text must contain that string.
        String txt = getString(R.string.review_expand, q);
        if (q == 1) {
            txt = getString(R.string.review_expand_2);
        }
        SpannableString spannableString = new SpannableString(txt);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ReviewImagesActivity.this, R.color.pink_dark)), txt.indexOf(getString(R.string.review_expand_3)), txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        expandName.setText(spannableString);
    }

    private String getDeliveryDate() {
        // The promised delivery date is today plus five days, formatted with the weekday and date
        // but no year.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, 5);
        return getString(R.string.price_delivery, android.text.format.DateUtils.formatDateTime(this, cal.getTimeInMillis(),
                android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_NO_YEAR | android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY));
    }

    @Override
    public void resetPrice(@NonNull PreOrder order, List<ProductPrice> prices) {
        fillPrice(order, prices);
    }

    @Override
    public void goBack() {
        trackFirebase("P3_Review_B_back", new Bundle());
        // Closes any progress dialog before finishing so it does not outlive the activity window.
        showProgress(false, 0);
        finish();
    }

    @Override
    public void showDropDialog() {
        // Asks before leaving the review; only the abort button calls goBack, and cancel or
        // dismissing the dialog keeps the user here.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(R.string.abort_review);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.setPositiveButton(R.string.dialog_abort, (dialog, id) -> goBack());
        builder.create().show();
    }

    @Override
    public void showError(Throwable t) {
        // Posted to the UI thread because the caller may be on another thread; the progress dialog
        // is closed before the message appears.
        runOnUiThread(() -> {
            dismiss();
            showError(t.getMessage());
        });
    }

    private void goBackWithErase() {
        finish();
    }

    @Override
    public void showDeleteDialog(int position) {
        // Both buttons report the choice to the presenter, with false for cancel and true for
        // delete. Dismissing by back press or an outside tap reports nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(R.string.delete_image);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.dialog_cancel, (dialog, id) -> {
            if (getPresenter() != null) {
                getPresenter().proceedDeletion(position, false);
            }
        });
        builder.setPositiveButton(R.string.dialog_delete, (dialog, id) -> {
            if (getPresenter() != null) {
                getPresenter().proceedDeletion(position, true);
            }
        });
        builder.create().show();
    }

    private void dismiss() {
        // Safe to call when no dialog was ever created or it is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showProgress(@StringRes int message) {
        // Only one progress dialog exists at a time. If one is showing, a new request is ignored
        // even if its message differs, and the dialog cannot be cancelled by the user.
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

    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.PromoDialogStyle);
        // Falls back to the default promo error text when the message is null or empty. The second
        // button opens the support chat.
        builder.setMessage(message == null || TextUtils.isEmpty(message) ? getString(R.string.default_error_promo) : message);
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(R.string.review_action_talk, (dialog, id) -> startIntercom());
        builder.create().show();
    }

    private void showCouponDialog(UserCoupon coupon) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("coupon_type", coupon.getCoupon_type());
            obj.put("coupon_code", coupon.getCoupon_code());
            obj.put("duration_days", coupon.getDuration_days());
            obj.put("duration_hours", coupon.getDuration_hours());
            obj.put("duration_minutes", coupon.getDuration_minutes());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // The dialog background is made transparent so the custom layout draws its own shape.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.dialog_coupon_info);
        AlertDialog couponDialog = builder.create();
        Window window = couponDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        couponDialog.show();
        // Views are looked up after show() because the content set by layout id is only in place
        // once the dialog has been shown; before that findViewById can return null.
        ImageView pic = couponDialog.findViewById(R.id.coupon_pic);
        TextView line1 = couponDialog.findViewById(R.id.text_line_1);
        TextView line2 = couponDialog.findViewById(R.id.text_line_2);
        if (pic != null && line1 != null) {
            SpannableString spannable;
            switch (coupon.getCoupon_type()) {
                case 1:
                    NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(StringUtils.getLocale(coupon.getCurrency()));
                    currencyFormatter.setMaximumFractionDigits(0);
                    spannable = new SpannableString(getString(R.string.dialog_off_money, currencyFormatter.format(coupon.getValue_off() / 100)));
                    // Pink colouring starts at the fourth character of the formatted text and runs
                    // to its end.
                    spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.pink_dark)), 3, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    line1.setText(spannable);
                    pic.setImageResource(R.drawable.coupon_ill);
                    break;
                case 2:
                case 5:
                    spannable = new SpannableString(getString(R.string.dialog_off_percent, coupon.getValue_off()));
                    spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.pink_dark)), 3, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    line1.setText(spannable);
                    pic.setImageResource(R.drawable.discount_coupon_ill);
                    break;
                case 3:
                    spannable = new SpannableString(getString(R.string.dialog_off_tile, coupon.getMin_tiles(), coupon.getValue_off()));
                    // The coloured part starts after the digits of min_tiles plus 8 characters.
                    // For example, min_tiles 10 has two digits, so the span starts at index 10.
                    spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.pink_dark)), coupon.getMin_tiles().toString().length() + 8, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    line1.setText(spannable);
                    pic.setImageResource(R.drawable.gift_coupon_ill);
                    break;
            }
        }
        if (line2 != null) {
            SpannableString validity = null;
            // Only the largest non-zero unit is shown, days before hours before minutes, with
            // singular wording for exactly 1. If all three are zero, line2 keeps its layout text.
            if (coupon.getDuration_days() > 0) {
                if (coupon.getDuration_days() > 1) {
                    validity = new SpannableString(getString(R.string.dialog_valid_days, coupon.getDuration_days()));
                } else {
                    validity = new SpannableString(getString(R.string.dialog_valid_day, coupon.getDuration_days()));
                }
            } else if (coupon.getDuration_hours() > 0) {
                if (coupon.getDuration_hours() > 1) {
                    validity = new SpannableString(getString(R.string.dialog_valid_hrs, coupon.getDuration_hours()));
                } else {
                    validity = new SpannableString(getString(R.string.dialog_valid_hr, coupon.getDuration_hours()));
                }
            } else if (coupon.getDuration_minutes() > 0) {
                if (coupon.getDuration_minutes() > 1) {
                    validity = new SpannableString(getString(R.string.dialog_valid_minutes, coupon.getDuration_minutes()));
                } else {
                    validity = new SpannableString(getString(R.string.dialog_valid_minute, coupon.getDuration_minutes()));
                }
            }
            if (validity != null) {
                validity.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.pink_dark)), 9, validity.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                line2.setText(validity);
            }
        }
        View btnYeah = couponDialog.findViewById(R.id.btn_yeah);
        if (btnYeah != null) {
            btnYeah.setOnClickListener(v -> {
                couponDialog.dismiss();
                // Only free-tile coupons (type 3) go on to check whether the order already has
                // enough tiles.
                if (coupon.getCoupon_type() == 3) {
                    checkMinForBenefit(coupon.getMin_tiles(), coupon.getValue_off());
                }
            });
        }
        View btnClose = couponDialog.findViewById(R.id.btn_close);
        if (btnClose != null) {
            btnClose.setOnClickListener(v -> couponDialog.dismiss());
        }
    }

    // Tells the user how many tiles are still missing to get the coupon's free tiles
    private void checkMinForBenefit(Integer minTiles, int bonus) {
        // For example, minTiles 10 and bonus 2 give required 12. Quantity 9 shows the message with
        // 3, quantity 11 shows the single-tile message, and quantity 12 or more shows no dialog.
        if (minTiles == null) {
            return;
        }
        int required = minTiles + bonus;
        if (quantity < required) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            if (required - quantity == 1) {
                builder.setMessage(R.string.add_review_1);
            } else {
                builder.setMessage(getString(R.string.add_review_2, required - quantity));
            }
            builder.setCancelable(true);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.create().show();
        }
    }

    @Override
    public void renewAdapter() {
        // Redraws every tile without replacing the adapter; does nothing before showPreOrder has
        // set one.
        if ((images != null) && (images.getAdapter() != null)) {
            images.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void goAlbums(String preOrderId, boolean firstTime) {
        Bundle b = new Bundle();
        // The analytics content type tells whether this was the first add; the screen then simply
        // finishes.
        b.putString("content_type", firstTime ? "first" : "last");
        trackFirebase("tiles_review_btn_add_tile", b);
        finish();
    }

    private void showPopupMenu(View anchor, boolean creditCard, PopupAdapter.Listener listener) {
        // The popup is pulled up by the menu-margin dimension plus 16dp. It is shifted left by its
        // own content width minus 40dp, so its right side lines up near the anchor. The window is
        // kept in the field menu so onMenuClick can dismiss it.
        PopupAdapter adapter = new PopupAdapter(anchor.getContext(), listener, creditCard);
        int offset = (int) anchor.getContext().getResources().getDimension(R.dimen.checkout_popup_menu_margin_top) + (int) DisplayUtils.dpToPx(16);
        int horizontalOffset = (int) DisplayUtils.dpToPx(40);
        int width = measureContentWidth(adapter, anchor.getContext()) - horizontalOffset;
        menu = new ListPopupWindow(anchor.getContext());
        menu.setVerticalOffset(-offset);
        menu.setAdapter(adapter);
        menu.setAnchorView(anchor);
        menu.setHorizontalOffset(-width);
        menu.setModal(false);
        menu.setContentWidth(measureContentWidth(adapter, anchor.getContext()));
        menu.setOnDismissListener(listener::onDismiss);
        menu.show();
    }

    /**
     * Measures every adapter row with unspecified specs and returns the widest one. A row view is
     * reused only while the view type stays the same, and an empty adapter gives 0.
     */
    private int measureContentWidth(PopupAdapter adapter, Context context) {
        ViewGroup measureParent = null;
        int maxWidth = 0;
        View itemView = null;
        int itemType = 0;
        final int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int positionType = adapter.getItemViewType(i);
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }
            if (measureParent == null) {
                measureParent = new FrameLayout(context);
            }
            itemView = adapter.getView(i, itemView, measureParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            final int itemWidth = itemView.getMeasuredWidth();
            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }
        return maxWidth;
    }

    @Override
    public void goCrop(String preOrderId, int position, @NonNull ImageReplica file) {
        trackFirebase("tiles_review_btn_edit_tile", new Bundle());
        // Devices on API 16 or higher use NewCropActivity, and older ones use CropActivity. The
        // list scroll state goes along so onActivityResult can restore it.
        Intent intent = new Intent(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? NewCropActivity.class : CropActivity.class);
        intent.putExtra("file_uri", file);
        intent.putExtra("image_position", position);
        intent.putExtra("pre_order", preOrderId);
        if (layoutManager != null) {
            intent.putExtra("list_position", layoutManager.onSaveInstanceState());
        }
        startActivityForResult(intent, CROP_REQUEST);
        overridePendingTransition(R.anim.fast_slide_right, R.anim.stay);
    }

    @Override
    public void goCheckout(String preOrderId) {
        trackFirebase("tiles_review_btn_checkout", new Bundle());
        // Checkout receives the undiscounted totals together with the promo code, plus the unit
        // prices chosen by fillPrice. The AppsFlyer purchase event is sent before the jump, and
        // this screen then finishes.
        Intent intent = new Intent(this, CheckoutActivity.class);
        intent.putExtra("pre_order", preOrderId);
        intent.putExtra("amount_order", total);
        intent.putExtra("amount_shipping", shippingTotal);
        intent.putExtra("amount_product", productsTotal);
        intent.putExtra("currency", currency);
        intent.putExtra("price_extra", singlePrice);
        intent.putExtra("price_base", multiplePrice);
        intent.putExtra("quantity", quantity);
        intent.putExtra("promo_code", validatedPromo);
        Map<String, Object> map = new HashMap<>();
        map.put("af_revenue", total);
        map.put("af_quantity", quantity);
        map.put("af_currency", currency);
        trackAppsFlyer("af_purchase", map);
        startActivity(intent, true);
        finish();
    }

    @Override
    public void showSizeAware(int min, int mb) {
        // Uses the shorter text when mb is 1; otherwise both min and mb are formatted into the
        // message.
        Toast.makeText(this, (mb == 1) ? getString(R.string.review_toast_1, min) : getString(R.string.review_toast_2, min, mb), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPromoDialog(long userId) {
        trackFirebase("tile_review_btn_coupon", new Bundle());
        trackFirebase("coupon_al", new Bundle());
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.PromoDialogStyle);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with the coordinator view as parent but not attached, so the root gets layout
        // parameters; the dialog attaches it through setView.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.promo_dialog, coordinator, false);
        EditText text = view.findViewById(R.id.et_promo);
        TextInputLayout til = view.findViewById(R.id.til_promo);
        // Typing clears the field error that an empty submit set.
        text.addTextChangedListener(new TextWatcher() {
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
        builder.setView(view);
        builder.setPositiveButton(R.string.btn_accept, null);
        builder.setNegativeButton(R.string.btn_cancel, null);

        // The window resizes for the soft keyboard so the entry field stays visible.
        alertDialog = builder.create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // The button handlers are replaced once the dialog is shown, so an empty or blank entry
        // keeps the dialog open with an error instead of closing it. A non-empty code is trimmed
        // and sent to the view model along with the current totals and quantity.
        alertDialog.setOnShowListener(dialog -> {
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(ReviewImagesActivity.this, R.color.silver2));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> {
                trackFirebase("coupon_btn_cancel", new Bundle());
                alertDialog.dismiss();
            });
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                trackFirebase("coupon_btn_apply", new Bundle());
                if (!TextUtils.isEmpty(text.getText().toString().trim())) {
                    KeyboardUtils.hideKeyboard(ReviewImagesActivity.this, text);
                    model.activateCoupon(text.getText().toString().trim(), true, shippingTotal, productsTotal, quantity, userId);
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("coupon_code", text.getText().toString().trim());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    alertDialog.dismiss();
                } else {
                    til.setError(getString(R.string.promo_error));
                }
            });
        });
        alertDialog.show();
    }

    @Override
    public void showProgress(boolean show, int id) {
        // An id of 0 selects the default checking-promo message. Hiding is posted to the UI
        // thread; showing runs on the calling thread.
        if (show) {
            if (id != 0) {
                showProgress(id);
            } else {
                showProgress();
            }
        } else {
            runOnUiThread(this::dismiss);
        }
    }

    @Override
    public void showErrorDialog(ValidateCodeResponse rsp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.PromoDialogStyle);
        // Uses the response's error text when there is one and the default promo error otherwise.
        builder.setMessage(rsp != null && !TextUtils.isEmpty(rsp.error_message) ? rsp.error_message : getString(R.string.default_error_promo));
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(R.string.review_action_talk, (dialog, id) -> startIntercom());
        builder.create().show();
    }

    @Override
    public void usePromo(String promo, double value, Integer freeOrder) {
        // The code is also saved under current_promo_code in the pref_file preferences. valueOff
        // is replaced rather than added to, and a null freeOrder becomes 0. The promo row then
        // turns into plain text with no click action.
        validatedPromo = promo;
        SharedPreferences sharedPref = getSharedPreferences("pref_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("current_promo_code", promo);
        editor.apply();
        valueOff = value;
        this.freeOrder = freeOrder != null ? freeOrder : 0;
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(StringUtils.getLocale(currency));
        currencyFormatter.setMaximumFractionDigits(0);
        promoPrice.setText(currencyFormatter.format(value));
        next.setText(getString(R.string.btn_order_2));
        promoLine.setText(getString(R.string.template_promo, promo));
        promoLine.setVisibility(View.VISIBLE);
        promoPrice.setVisibility(View.VISIBLE);
        promoLine.setTextColor(ContextCompat.getColor(ReviewImagesActivity.this, R.color.primary_text));
        promoLine.setOnClickListener(null);
        promoLine.setPaintFlags(promoLine.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        promoPriceMinus.setVisibility(View.VISIBLE);
    }

    @Override
    public void useCredit(double value, int quantity) {
        // Credit adds to both the discount and the free-tile count, so two calls with 10 each take
        // valueOff from 0 to 20.
        valueOff += value;
        freeOrder += quantity;
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(StringUtils.getLocale(currency));
        currencyFormatter.setMaximumFractionDigits(0);
        promoPrice2.setText(currencyFormatter.format(value));
        next.setText(getString(R.string.btn_order_2));
        promoLine2.setText(getResources().getQuantityString(R.plurals.used_credit, quantity, quantity));
        promoLine2.setVisibility(View.VISIBLE);
        promoPrice2.setVisibility(View.VISIBLE);
        promoLine2.setTextColor(ContextCompat.getColor(ReviewImagesActivity.this, R.color.primary_text));
        promoLine2.setOnClickListener(null);
        promoLine2.setPaintFlags(promoLine.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        promoPriceMinus2.setVisibility(View.VISIBLE);
    }

    @Override
    public void dropCredit() {
        // Both fields go to zero, including any part of them that usePromo set. The first promo
        // row is left as it is.
        valueOff = 0;
        freeOrder = 0;
        promoLine2.setVisibility(View.GONE);
        promoPrice2.setVisibility(View.GONE);
        promoPriceMinus2.setVisibility(View.GONE);
        promoPrice2.setText("");
    }

    @Override
    public void showAddress(@Nullable Pair<RealmResults<ShippingAddress>, RealmResults<CreditCard>> pair) {
        JSONObject obj = new JSONObject();
        if ((pair == null) || (pair.first == null) || (pair.first.size() == 0)) {
            try {
                obj.put("has_shipping_address", "false");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            textAddress.setText(R.string.review_add_address_btn_long);
            iconAddress.setImageResource(R.drawable.bounds);
            iconAddress.setOnClickListener(v -> {
                trackFirebase("P3_Review_B_add_address", new Bundle());
                if (getPresenter() != null) {
                    getPresenter().onAddressBtnClick();
                }
            });
            textAddress.setOnClickListener(v -> {
                trackFirebase("P3_Review_B_add_address", new Bundle());
                if (getPresenter() != null) {
                    getPresenter().onAddressBtnClick();
                }
            });
            enableByAddress = false;
        } else {
            try {
                obj.put("has_shipping_address", "true");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            textAddress.setText(pair.first.get(0).displayAddress());
            iconAddress.setImageResource(R.drawable.ic_edit);
            iconAddress.setOnClickListener(v -> {
                trackFirebase("P3_Review_B_edit_address", new Bundle());
                if (getPresenter() != null) {
                    getPresenter().onAddressBtnClick();
                }
            });
            textAddress.setOnClickListener(null);
            enableByAddress = true;
        }
        if ((pair == null) || (pair.second == null) || (pair.second.size() == 0)) {
            try {
                obj.put("has_cc", "false");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            textCard.setText(R.string.price_add_credit_card);
            iconCard.setImageResource(R.drawable.bounds);
            iconCard.setOnClickListener(v -> {
                trackFirebase("P3_Review_B_add_card", new Bundle());
                trackMixPanel("Review_A_add_cc_clicked");
                if (getPresenter() != null) {
                    getPresenter().onCardBtnClick();
                }
            });
            textCard.setOnClickListener(v -> {
                trackFirebase("P3_Review_B_add_card", new Bundle());
                trackMixPanel("Review_A_add_cc_clicked");
                if (getPresenter() != null) {
                    getPresenter().onCardBtnClick();
                }
            });
            enableByCard = false;
        } else {
            // Falls back to the word "Card" when the vendor is empty, then formats the vendor and
            // the last digits with the card pattern.
            String number = String.format(getString(R.string.card_number_pattern), !TextUtils.isEmpty(pair.second.get(0).getVendor()) ? pair.second.get(0).getVendor() : "Card", pair.second.get(0).getLastDigits());
            try {
                obj.put("has_cc", "true");
                obj.put("displayed_payment", number);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            textCard.setText(number);
            iconCard.setImageResource(R.drawable.ic_edit);
            iconCard.setOnClickListener(v -> {
                trackFirebase("tile_review_btn_remove_cred_card", new Bundle());
                if (getPresenter() != null) {
                    getPresenter().onCardBtnClick();
                }
            });
            textCard.setOnClickListener(null);
            enableByCard = true;
        }
        if (!isCreateLogged) {
            isCreateLogged = true;
            trackMixPanel("Review_A_displayed", obj);
        }
    }

    @Override
    public String getPreOrderId() {
        // Returns null when the launching intent has no pre_order extra.
        if ((getIntent().getExtras() != null) && getIntent().getExtras().containsKey("pre_order")) {
            return getIntent().getExtras().getString("pre_order");
        }
        return null;
    }

    @Override
    public void startEditData(boolean pickCard) {
        Intent intent = new Intent(this, EditDataActivity.class);
        // data_type carries whether the card should be picked. The result comes back under
        // DATA_REQUEST, which onActivityResult leaves to the superclass.
        intent.putExtra("data_type", pickCard);
        startActivityForResult(intent, DATA_REQUEST);
        overridePendingTransition(R.anim.fast_slide_right, R.anim.stay);
    }

    @Override
    public void showContextmenu(final boolean address) {
        // The address menu anchors on the address icon and the card menu on the card icon. For the
        // address, option id 0 is logged as edit and any other id as delete; every card option is
        // logged as delete.
        showPopupMenu(address ? iconAddress : iconCard, !address, new PopupAdapter.Listener() {
            @Override
            public void onMenuClick(int id) {
                if (getPresenter() != null) {
                    menu.dismiss();
                    trackFirebase(address ? (id == 0 ? "P3_Review_M_address_B_edit" : "P3_Review_M_address_B_delete") : "P3_Review_M_card_B_delete", new Bundle());
                    getPresenter().onContextMenuClick(address, id);
                }
            }

            @Override
            public void onDismiss() {
                trackFirebase(address ? "P3_Review_M_address_B_dismiss" : "P3_Review_M_card_B_dismiss", new Bundle());
            }
        });
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public int getAmount() {
        // Converts the undiscounted total to hundredths and truncates toward zero, so 45.5 becomes
        // 4550.
        return (int) (total * 100);
    }

    @Override
    public int getShippingAmount() {
        return (int) (shippingTotal * 100);
    }

    @Override
    public void showError(String s) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(s);
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }

    @Override
    public int getProductsAmount() {
        return (int) (productsTotal * 100);
    }

    @Override
    public void goUpload() {
        // The same order figures go to Mixpanel as JSON and to Firebase as a Bundle. A positive
        // iTrekQuantity logs a trial start instead of a purchase. The upload screen then opens and
        // this one finishes.
        JSONObject obj = new JSONObject();
        try {
            obj.put("tiles_number", quantity);
            obj.put("tiles_price", productsTotal);
            obj.put("shipping_price", shippingTotal);
            obj.put("total_price", total);
            obj.put("currency", currency);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("tiles_number", quantity);
        bundle.putDouble("tiles_price", productsTotal);
        bundle.putDouble("shipping_price", shippingTotal);
        bundle.putDouble("total_price", total);
        bundle.putString("currency", currency);
        trackMixPanel("Review_A_place_order_clicked", obj);
        trackFirebase("P3_Review_B_confirm", bundle);
        trackMixPanelCharge(total, null);
        trackMixPanelIncrement("orders", 1);
        if (iTrekQuantity > 0) {
            Map<String, Object> map = new HashMap<>();
            map.put("af_price", total);
            map.put("af_currency", currency);
            trackAppsFlyer("af_start_trial", map);
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("af_revenue", total);
            map.put("af_quantity", quantity);
            map.put("af_currency", currency);
            trackAppsFlyer("af_purchase", map);
        }
        startActivity(new Intent(this, UploadActivity.class), true);
        finish();
    }

    @Override
    public void showBottomMenu(int adapterPosition) {
        trackFirebase("P3_review_M_tile_L", new Bundle());
        // Choices made in the sheet come back through onItemClicked, which switches on
        // SetupEditDialog's option constants.
        SetupEditDialog dialog = SetupEditDialog.Companion.newInstance(adapterPosition);
        dialog.show(getSupportFragmentManager(), dialog.getTag());
    }

    @Override
    public void validatePromo(String code) {
        if (getPresenter() != null) {
            // Sends the code with the current totals, currency and quantity and a false flag; the
            // promo dialog uses activateCoupon with true instead.
            getPresenter().confirmPromo(code, shippingTotal, productsTotal, currency, quantity, false);
        }
    }

    @Override
    public void sendErrorPromo(ValidateCodeResponse response, String promo) {
        // Records the installation id, the rejected code and the server message for crash reports,
        // then puts the promo row back to its starting state.
        Crashlytics.setUserIdentifier(new AppMetaData(this).getInstallationUUID());
        Crashlytics.log("Failed promocode: " + promo);
        Crashlytics.log("Error message: " + (response != null ? response.error_message : ""));
        removePromo();
    }

    private void removePromo() {
        // Restores the state set in onCreate: an underlined blue link that opens promo entry, with
        // no code, discount or free-order count.
        promoLine.setVisibility(View.VISIBLE);
        promoLine.setText(R.string.price_promo_code);
        promoLine.setPaintFlags(promoLine.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        promoLine.setTextColor(ContextCompat.getColor(ReviewImagesActivity.this, R.color.blue_promo));
        promoLine.setOnClickListener(v -> {
            if (getPresenter() != null) {
                getPresenter().onPromoClick();
            }
        });
        promoPrice.setVisibility(View.VISIBLE);
        promoPriceMinus.setVisibility(View.GONE);
        validatedPromo = null;
        valueOff = 0;
        freeOrder = 0;
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(StringUtils.getLocale(currency));
        currencyFormatter.setMaximumFractionDigits(0);
        promoPrice.setText("");
        next.setText(getString(R.string.btn_order_2));
    }

    @Override
    public void fireConfirmPromo() {
        if (getPresenter() != null) {
            // Checks the currently held code again against the current totals; getCoupon returns
            // null when no promo is in use.
            getPresenter().confirmPromo(getCoupon(), shippingTotal, productsTotal, currency, quantity, false);
        }
    }

    @Override
    public String getCoupon() {
        return validatedPromo;
    }

    @Override
    public int getQuantity() {
        return quantity;
    }

    @Override
    public double getShippingTotal() {
        return shippingTotal;
    }

    @Override
    public void showCreditMessage(String msg) {
        // Reuses the free-shipping note to show the given credit message, overriding whatever
        // fillPrice put there.
        freeShippingNote.setText(msg);
        freeShippingNote.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCreditBar(int count, String msg, List<ProductPrice> prices) {
        // Uses a local per-tile price, not the field, so singlePrice stays untouched. It is taken
        // from the per-unit price or the second package price, and is 0 if the package data is not
        // valid. For example, count 3 at 10 shows 30.
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(StringUtils.getLocale(prices.get(0).getCurrency()));
        currencyFormatter.setMaximumFractionDigits(0);
        int singlePrice = 0;
        if (prices.get(0).getPricingModel().equals("PPU")) {
            singlePrice = StringUtils.getPricePerItem(prices);
        } else {
            PriceContainer container = StringUtils.getPricePerPackage(prices);
            if (container.isValid()) {
                singlePrice = container.getPackPrices().get(1);
            }
        }
        creditBar.setText(getString(R.string.review_credit_bar, currencyFormatter.format(count * singlePrice)));
    }

    @Override
    public void showCreditBarMessage(String msg) {
        creditBar.setText(msg);
    }

    @Override
    public double getProductsTotal() {
        return productsTotal;
    }

    @Override
    public void showHint() {
        hintWrapper.setVisibility(View.VISIBLE);
        gotIt.setOnClickListener(v -> {
            hintWrapper.setVisibility(View.GONE);
            if (getPresenter() != null) {
                getPresenter().hideHint();
            }
        });
    }

    @Override
    public void validateCoupon(long id) {
        // Passes the current countdown coupon, which may be null, along with products plus
        // shipping, the quantity and the id.
        model.validateCoupon(model.getCounter().getValue(), shippingTotal + productsTotal, quantity, id);
    }

    @Override
    public void onItemClicked(int which, int option) {
        // Without a presenter nothing happens, including the analytics event. Crop and delete go
        // to the presenter with the tile position.
        if (getPresenter() != null) {
            switch (option) {
                case SetupEditDialog.CROP:
                    trackFirebase("P3_Review_M_tile_B_adjust", new Bundle());
                    getPresenter().onEditClick(which);
                    break;
                case SetupEditDialog.DELETE:
                    trackFirebase("P3_Review_M_tile_B_remove", new Bundle());
                    getPresenter().onDeleteClick(which);
                    break;
                case SetupEditDialog.DISMISS:
                    trackFirebase("P3_Review_M_tile_B_dismiss", new Bundle());
                    break;
            }
        }
    }

    @Override
    public void onCancelled() {
        trackFirebase("P3_Review_M_tile_B_dismiss_outside", new Bundle());
    }
}
