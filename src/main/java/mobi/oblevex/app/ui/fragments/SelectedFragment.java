/*
 * Shows the user's selected photos in a grid, with a bottom bar that sums up count and price.
 * onViewCreated wires the next button, toolbar and grid, then observes two LiveData fields of the
 * activity-scoped GalleryViewModel. selectedList feeds the paged adapter, and showBottomBar
 * delivers a PriceContainer whose fields drive the bar. What the next button does depends on the
 * label showBottomBar last set. Events go to the host through FragmentEventsListener, and photo
 * taps are also posted on RxBus tagged -3.
 */
package mobi.oblevex.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.NumberFormat;
import java.util.Objects;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.bus.RxBus;
import mobi.oblevex.app.bus.events.SelectEvent;
import mobi.oblevex.app.models.wm.GalleryViewModel;
import mobi.oblevex.app.ui.activities.GalleryActivity;
import mobi.oblevex.app.ui.adapters.BasePhotoAdapter;
import mobi.oblevex.app.ui.adapters.SelectedPhotoAdapter;
import mobi.oblevex.app.ui.decorators.GridItemOffset;
import mobi.oblevex.app.ui.decorators.peekpop.PeekAndPop;
import mobi.oblevex.app.utils.DisplayUtils;
import mobi.oblevex.app.utils.PriceContainer;
import mobi.oblevex.app.utils.StringUtils;

public class SelectedFragment extends Fragment {
    /**
     * Host activity, if it implements the interface; set in onAttach and cleared in onDetach.
     */
    private FragmentEventsListener listener;
    @BindView(R.id.albums)
    RecyclerView albums;
    @BindView(R.id.text_empty)
    TextView textEmpty;
    @BindView(R.id.progress)
    View progress;
    @BindView(R.id.bottom_bar)
    View bottomBar;
    @BindView(R.id.bar_wrapper)
    LinearLayout bottomBarWrapper;
    @BindView(R.id.btn_next)
    TextView btnNext;
    @BindView(R.id.text_count)
    TextView textCount;
    @BindView(R.id.text_count2)
    TextView textCount2;
    @BindView(R.id.text_count3)
    TextView textCount3;
    @BindView(R.id.my_toolbar)
    Toolbar toolbar;
    /**
     * Paged adapter created once per view; each selectedList update is submitted to it.
     */
    private SelectedPhotoAdapter adapter;
    private int spanCount = 3;
    private PeekAndPop peekAndPop;
    /**
     * Obtained from the activity, so the selection and price state outlive this fragment's view.
     */
    private GalleryViewModel model;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_albums_selected, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tap is decided by reading back the button's current label: btn_review continues, and
        // any other label dismisses. Changing those strings, or the label showBottomBar chooses,
        // therefore changes what the tap does. Each branch logs its tracking event first.
        btnNext.setOnClickListener(clickedView -> {
            if (listener != null) {
                if (btnNext.getText().toString().equalsIgnoreCase(getString(R.string.btn_review))) {
                    listener.onTrack("P2_Gallery_Selected_B_continue");
                    listener.onNext();
                } else {
                    listener.onTrack("P2_Gallery_Selected_B_add_tiles");
                    listener.onDismiss();
                }
            }
        });
        toolbar.setTitleTextAppearance(getActivity(), R.style.ToolbarDialog);
        toolbar.setTitle(R.string.selected_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_toolbar);
        toolbar.setNavigationOnClickListener(clickedView -> listener.onDismiss());
        // Screens 320dp wide or less get 12sp count text instead of 16sp; textCount3 keeps its
        // size from the layout.
        textCount.setTextSize((DisplayUtils.getScreenWidthDp(Objects.requireNonNull(getActivity())) > 320) ? 16 : 12);
        textCount2.setTextSize((DisplayUtils.getScreenWidthDp(getActivity()) > 320) ? 16 : 12);
        peekAndPop = new PeekAndPop.Builder(Objects.requireNonNull(getActivity()))
                .blurBackground(true)
                .vibrateOnHold(true)
                .peekLayout(R.layout.peek_view)
                .parentViewGroupToDisallowTouchEvents(albums)
                .build();
        model = ViewModelProviders.of(getActivity()).get(GalleryViewModel.class);
        // The column count feeds the offset decoration, the layout manager and the adapter's cell
        // width, so it is read before all three.
        spanCount = DisplayUtils.getAlbumGridSpanCount(getActivity());
        final GridItemOffset offset = new GridItemOffset(Objects.requireNonNull(getContext()), R.dimen.album_grid_offset, R.dimen.album_grid_offset_all, spanCount);
        albums.addItemDecoration(offset);
        final GridLayoutManager manager = new GridLayoutManager(getContext(), spanCount);
        albums.setLayoutManager(manager);
        adapter = new SelectedPhotoAdapter(peekAndPop, DisplayUtils.getAlbumGridSpanWidth(spanCount, getActivity()), new BasePhotoAdapter.Listener() {
            @Override
            public void onPhotoClick(ImageActions image) {
                if (listener != null)
                    listener.onPhotoClick(image, GalleryActivity.SELECTED);
                // Tag -3 identifies this screen in the SelectEvent; MyOrderFragment reloads on any
                // tag other than -2, so these taps refresh that grid.
                RxBus.getInstance().send(new SelectEvent(image, -3));
            }

            @Override
            public void onLowClick(ImageActions image, BasePhotoAdapter.ViewHolder viewHolder) {
                if (listener != null)
                    listener.onLowClick(image, viewHolder, GalleryActivity.SELECTED);
            }
        });
        albums.setAdapter(adapter);
        // Both observers are tied to the view's lifecycle, so each view gets one of each. Every
        // list update, an empty one included, shows the list and hides the empty text.
        model.selectedList.observe(getViewLifecycleOwner(), pagedList -> {
            adapter.submitList(pagedList);
            showEmptyText(false);
        });
        model.showBottomBar.observe(getViewLifecycleOwner(), priceContainer -> {
            // A null container leaves the bar as it was.
            if (priceContainer != null)
                showBottomBar(priceContainer.counter,
                        priceContainer.multiplePrice,
                        priceContainer.singlePrice,
                        priceContainer.currency,
                        priceContainer.freeShipping);
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentEventsListener)
            listener = (FragmentEventsListener) context;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen event on every resume, not only the first.
        if (listener != null)
            listener.onTrack("P2_Gallery_Selected_L");
    }

    @Override
    public void onDestroyView() {
        // peekAndPop is rebuilt in each onViewCreated, so it is released together with the view.
        peekAndPop.destroy();
        super.onDestroyView();
    }

    private void showEmptyText(boolean show) {
        try {
            albums.setVisibility(show ? View.GONE : View.VISIBLE);
            progress.setVisibility(View.GONE);
            textEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Fills the bar from one PriceContainer snapshot. When pack sizes and prices are present it
     * works in packs: below the first pack size it shows how many photos are missing and that
     * pack's price, and at or above it the count and the second pack price. Otherwise it shows the
     * count with the per-photo price, plus the free-shipping threshold when count × price is below
     * it.
     */
    private void showBottomBar(int count, PriceContainer priceModel, int price, String currency, double discount) {
        // A negative count hides the bar; zero still shows it.
        bottomBar.setVisibility((count >= 0) ? View.VISIBLE : View.GONE);
        final NumberFormat nf = NumberFormat.getCurrencyInstance(StringUtils.getLocale(currency));
        // Amounts are shown in whole currency units, with no decimals.
        nf.setMaximumFractionDigits(0);
        // Default label; the branches below may replace it with btn_tiles, which also switches the
        // next button to dismiss.
        btnNext.setText(R.string.btn_review);
        if (priceModel != null && priceModel.getPackSizes() != null && priceModel.getPackPrices() != null) {
            // get(0) assumes at least one pack size; an empty list throws
            // IndexOutOfBoundsException.
            if (count < priceModel.getPackSizes().get(0)) {
                btnNext.setText(R.string.btn_tiles);
                if (count != 0) {
                    // With a first pack of 3 and count 2, count_pattern_16 is formatted with 3 - 2
                    // = 1.
                    textCount.setText(getString(R.string.count_pattern_16, priceModel.getPackSizes().get(0) - count));
                    textCount2.setText(getString(R.string.count_pattern_15, priceModel.getPackSizes().get(0), nf.format(priceModel.getPackPrices().get(0))));
                    textCount2.setVisibility(View.VISIBLE);
                } else {
                    // With nothing selected, the text is set only when the first pack price is
                    // non-null; otherwise the earlier text remains.
                    if (priceModel.getPackPrices().get(0) != null) {
                        textCount.setText(getString(R.string.count_pattern_14, priceModel.getPackSizes().get(0)));
                        textCount2.setText(getString(R.string.count_pattern_15, priceModel.getPackSizes().get(0), nf.format(priceModel.getPackPrices().get(0))));
                        textCount2.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // At or above the first pack size, the text changes only when a second pack price
                // exists; count 1 uses the singular pattern.
                if (priceModel.getPackPrices().size() > 1) {
                    if (count == 1)
                        textCount.setText(getString(R.string.count_pattern_12, 1));
                    else
                        textCount.setText(getString(R.string.count_pattern, count));
                    if (priceModel.getPackPrices().get(1) != null) {
                        textCount2.setText(getString(R.string.count_pattern_10, nf.format(priceModel.getPackPrices().get(1))));
                        textCount2.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The free-shipping line is never shown in pack mode.
            textCount3.setVisibility(View.GONE);
        } else {
            // Per-photo mode: zero gets btn_tiles, one the singular pattern and any other count
            // the plural one; all three show the unit price.
            if (count == 0) {
                btnNext.setText(R.string.btn_tiles);
                textCount.setText(getString(R.string.count_pattern_13));
                textCount2.setText(getString(R.string.count_pattern_11, nf.format(price)));
                textCount2.setVisibility(View.VISIBLE);
            } else if (count != 1) {
                textCount.setText(getString(R.string.count_pattern, count));
                textCount2.setText(getString(R.string.count_pattern_11, nf.format(price)));
                textCount2.setVisibility(View.VISIBLE);
            } else {
                textCount.setText(getString(R.string.count_pattern_12, 1));
                textCount2.setText(getString(R.string.count_pattern_11, nf.format(price)));
                textCount2.setVisibility(View.VISIBLE);
            }
            // Example: 2 photos at 10 against a threshold of 25 gives 20 < 25, so the line shows;
            // at 3 photos, 30 ≥ 25 hides it.
            if (count * price < discount) {
                textCount3.setVisibility(View.VISIBLE);
                textCount3.setText(getString(R.string.count_pattern_17, nf.format(discount)));
            } else {
                textCount3.setVisibility(View.GONE);
                textCount3.setText(getString(R.string.count_pattern_17, nf.format(discount)));
            }
        }
    }

    /**
     * Implemented by the host activity; photo callbacks carry GalleryActivity.SELECTED as source,
     * and onTrack receives the event names used above.
     */
    public interface FragmentEventsListener {
        void onPhotoClick(ImageActions image, int source);

        void onLowClick(ImageActions image, BasePhotoAdapter.ViewHolder viewHolder, int source);

        void onNext();

        void onDismiss();

        void onTrack(String eventName);
    }
}
