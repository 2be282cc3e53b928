/*
 * Shows a saved card as a one-line bar with its vendor name and last digits, and offers an edit
 * action through a popup menu. The card travels serialized in the fragment arguments from
 * newInstance and is read back in onCreate. onCreateView binds the views and onViewCreated fills
 * in the label text. Tapping the edit button opens a ListPopupWindow sized to its widest row, and
 * choosing a row hands the card to the hosting context when that context implements Listener. The
 * listener is held only between onAttach and onDetach.
 */
package mobi.oblevex.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.Card;
import mobi.oblevex.app.ui.adapters.PopupAdapter;
import mobi.oblevex.app.utils.DisplayUtils;

public class CardBarFragment extends Fragment {

    /**
     * Read from the arguments in onCreate; it stays null when no arguments were set, and showCard
     * then leaves the label as inflated.
     */
    Card card;
    /**
     * The host context, set in onAttach only if it implements Listener and cleared in onDetach, so
     * every use must check it for null.
     */
    CardBarFragment.Listener listener;

    @BindView(R.id.btn_edit)
    View editClick;

    @BindView(R.id.card_number)
    TextView cardNumber;

    /**
     * The "card" key must match the one read in onCreate. Because the card sits in the arguments,
     * it is restored when the system recreates the fragment.
     */
    public static CardBarFragment newInstance(Card card) {
        CardBarFragment fragment = new CardBarFragment();
        Bundle args = new Bundle();
        args.putSerializable("card", card);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            card = (Card) getArguments().getSerializable("card");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_card_bar, container, false);
        init(v);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showCard();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    private void init(View v) {
        ButterKnife.bind(this, v);
        // The position is never read, so every menu row leads to the same edit callback.
        editClick.setOnClickListener(view -> showPopupMenu(editClick, new PopupAdapter.Listener() {
            @Override
            public void onMenuClick(int position) {
                if (listener != null) {
                    // menu is the popup opened by showPopupMenu for this same tap, so it is set by
                    // the time a row can be clicked.
                    menu.dismiss();
                    listener.onEditCardClick(card);
                }
            }

            @Override
            public void onDismiss() {

            }
        }));
    }

    /**
     * Holds the most recently shown popup so that the row click can dismiss it; each tap on the
     * edit button replaces it.
     */
    ListPopupWindow menu;

    private void showPopupMenu(View anchor, PopupAdapter.Listener listener) {
        PopupAdapter adapter = new PopupAdapter(anchor.getContext(), listener, true);

        // The margin dimension plus 16dp is applied as a negative vertical offset, which lifts the
        // popup up over its anchor by that many pixels.
        int offsetPopup = (int) anchor.getContext().getResources().getDimension(R.dimen.checkout_popup_menu_margin_top) + (int) DisplayUtils.dpToPx(16);
        // The widest row minus 16dp, negated in setHorizontalOffset, shifts the popup left. For
        // example, a 200px row at 3x density (16dp = 48px) gives 152, so the popup moves 152px
        // left of the anchor's start.
        int offsetContent = measureContentWidth(adapter, anchor.getContext()) - (int) DisplayUtils.dpToPx(16);

        menu = new ListPopupWindow(anchor.getContext());
        menu.setVerticalOffset(-offsetPopup);
        menu.setAdapter(adapter);
        menu.setAnchorView(anchor);
        menu.setHorizontalOffset(-offsetContent);
        menu.setModal(false);
        menu.setContentWidth(measureContentWidth(adapter, anchor.getContext()));

        menu.show();
    }

    /**
     * Measures every adapter row with unspecified specs and returns the largest measured width, or
     * 0 for an empty adapter. A row view is reused only while consecutive rows share a view type;
     * it is reset when the type changes, so getView never receives a view of another type. The
     * single FrameLayout gives getView a parent for layout params and is never attached.
     */
    private int measureContentWidth(PopupAdapter adapter, Context context) {
        int maxWidth = 0;
        View itemView = null;
        FrameLayout fakeParent = null;
        int itemType = 0;
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int positionType = adapter.getItemViewType(i);
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }
            if (fakeParent == null) {
                fakeParent = new FrameLayout(context);
            }
            itemView = adapter.getView(i, itemView, fakeParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            final int itemWidth = itemView.getMeasuredWidth();
            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }
        return maxWidth;
    }

    private void showCard() {
        if (card != null) {
            // The fallback label applies when the vendor is null or empty.
            String vendor = "Card";
            if (!TextUtils.isEmpty(card.getVendor())) {
                vendor = card.getVendor();
            }
            // The string pattern receives the vendor first and the last digits second.
            cardNumber.setText(String.format(getString(R.string.card_number_pattern), vendor, card.getLastDigits()));
        }
    }

    /**
     * The hosting activity implements this to receive the card when the edit row is chosen.
     */
    public interface Listener {
        void onEditCardClick(Card card);
    }

}
