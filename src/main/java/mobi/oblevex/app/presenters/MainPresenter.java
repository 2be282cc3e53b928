/*
 * Runs the start screen. It loads prices for the user's country and shows either per-item or
 * package pricing. It plays an intro video on first run, recording through the model when the
 * video finishes or is stopped. A promo event tagged MAIN sends the user to review while the view
 * holds a pre-order.
 */
package mobi.oblevex.app.presenters;

import android.text.TextUtils;

import mobi.oblevex.app.MyApp;
import mobi.oblevex.app.actions.models.MainModelActions;
import mobi.oblevex.app.actions.presenters.MainPresenterActions;
import mobi.oblevex.app.actions.views.MainViewActions;
import mobi.oblevex.app.bus.RxBus;
import mobi.oblevex.app.bus.events.PromoAddedEvent;
import mobi.oblevex.app.models.MainModelController;
import mobi.oblevex.app.utils.PriceContainer;
import mobi.oblevex.app.utils.StringUtils;

public class MainPresenter extends BasePresenter<MainViewActions, MainModelActions>
        implements MainPresenterActions.ViewActions, MainPresenterActions.ModelActions {

    /**
     * True while the view is told to play. It is toggled by clicks and reset when the video ends.
     */
    private boolean isVideoPlaying;

    public MainPresenter(MainViewActions view) {
        super(view);
    }

    @Override
    protected MainModelActions createModelInstance() {
        return new MainModelController(this);
    }

    @Override
    public void onCreate() {
        // Prices are requested without waiting for a view check. Each view update inside the
        // callback checks for a view itself.
        updatePrice(MyApp.getCountry().toUpperCase());
    }

    @Override
    public void onNextClick() {
        if (getView() != null) getView().goAlbum();
    }

    @Override
    public void onVideoFinished() {
        isVideoPlaying = false;
        if (getView() != null && getModel() != null) {
            // Finishing the video records it as played, so checkFirstRun will not autoplay it
            // again.
            getModel().setPlayed(getContext());
        }
    }

    @Override
    public void onVideoClick() {
        if (getView() != null) {
            // Each click flips the state. Stopping by click also records the video as played.
            isVideoPlaying = !isVideoPlaying;
            getView().playVideo(isVideoPlaying, true);
            if (!isVideoPlaying) {
                if (getView() != null && getModel() != null) {
                    getModel().setPlayed(getContext());
                }
            }
        }
    }

    @Override
    public void checkFirstRun() {
        if (getView() != null) {
            // The video plays only when a model exists and reports it not yet played. With no
            // model the value is false and nothing plays.
            isVideoPlaying = getModel() != null && getModel().isNotPlayed(getContext());
            getView().playVideo(isVideoPlaying, false);
        }
    }

    @Override
    protected void subscribeOnEvents() {
        getCompositeDisposable().add(RxBus.getInstance().toObservable().subscribe(rxEvent -> {
            if (rxEvent instanceof PromoAddedEvent) {
                // Only promo events tagged MAIN lead to review, and only when the view holds a
                // pre-order.
                if (((PromoAddedEvent) rxEvent).getActivity() == PromoAddedEvent.Activity.MAIN) {
                    if (getView() != null && !TextUtils.isEmpty(getView().getPreOrder())) {
                        getView().goReview();
                    }
                }
            }
        }));
    }

    /**
     * The first entry gives currency and pricing model. "PPU" sends a per-item price, and other
     * models send a package price. An empty result asks again with "US". On error the view gets
     * "USD", 8 and free shipping.
     */
    private void updatePrice(String code) {
        getCompositeDisposable().add(
                getModel().getPrice(code).subscribe(
                        result -> {
                            if (result != null && result.size() > 0) {
                                String currency = result.get(0).getCurrency();
                                String pricingModel = result.get(0).getPricingModel();
                                boolean isFreeShipping = StringUtils.isFreeShipping(result);
                                if (pricingModel.equals("PPU")) {
                                    int price = StringUtils.getPricePerItem(result);
                                    if (getView() != null) getView().updatePPU(currency, price, isFreeShipping);
                                } else {
                                    PriceContainer priceContainer = StringUtils.getPricePerPackage(result);
                                    if (getView() != null) getView().updatePKG(currency, priceContainer, isFreeShipping);
                                }
                            } else {
                                updatePrice("US");
                            }
                        }, e -> {
                            if (getView() != null) getView().updatePPU("USD", 8, true);
                        })
        );
    }

    @Override
    public void onError(Throwable error) {
        if (getView() != null) getView().showError(error);
    }
}
