/*
 * Fragment that shows either an empty placeholder with an add action, or a single address line
 * with an edit button that opens a popup menu. newInstance stores the address as a serializable
 * argument, and onCreate reads it back. onCreateView inflates the layout and binds the views, and
 * onViewCreated then renders the address. Clicks are forwarded to the host context only when it
 * implements Listener. Without one, both the add click and the menu item clicks do nothing.
 */
package mobi.oblevex.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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
import mobi.oblevex.app.beans.Address;
import mobi.oblevex.app.ui.adapters.PopupAdapter;
import mobi.oblevex.app.utils.DisplayUtils;

public class AddressBarFragment extends Fragment {

    /**
     * Null when no argument was supplied; showAddress then shows the empty state instead.
     */
    Address address;

    @BindView(R.id.empty_wrapper)
    View emptyWrapper;
    @BindView(R.id.full_wrapper)
    View fullWrapper;
    @BindView(R.id.add_click)
    View addClick;
    @BindView(R.id.address_line)
    TextView addressLine;
    @BindView(R.id.btn_edit)
    View editClick;

    /**
     * Set in onAttach only if the host implements Listener and cleared in onDetach, which is why
     * every use checks for null.
     */
    Listener listener;
    /**
     * Holds the most recently shown popup so the item callback can dismiss it. Each edit click
     * replaces it.
     */
    ListPopupWindow menu;

    public static AddressBarFragment newInstance(Address address) {
        AddressBarFragment fragment = new AddressBarFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate. Address has to be Serializable for this
        // call.
        args.putSerializable("address", address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
            address = (Address) getArguments().getSerializable("address");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_bar, container, false);
        init(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showAddress();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            this.listener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    public Address getAddress() {
        return address;
    }

    private void init(View view) {
        ButterKnife.bind(this, view);

        // The menu callback dismisses the popup before notifying the listener and passes the
        // fragment's current address along with the chosen action.
        editClick.setOnClickListener(v -> {
            showPopupMenu(editClick, new PopupAdapter.Listener() {
                @Override
                public void onMenuClick(int action) {
                    if (listener != null) {
                        menu.dismiss();

                        listener.onMenuAddressClick(action, address);
                    }
                }

                @Override
                public void onDismiss() {

                }
            });
        });

        addClick.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAddAddressClick();
            }
        });
    }

    /**
     * Must run after the views are bound in onCreateView, since it touches the bound wrappers and
     * text view.
     */
    private void showAddress() {
        if (address != null) {
            fullWrapper.setVisibility(View.VISIBLE);
            emptyWrapper.setVisibility(View.GONE);
            Log.d("Ok", address.displayShippingAddress());
            addressLine.setText(address.displayShippingAddress());
        } else {
            fullWrapper.setVisibility(View.GONE);
            emptyWrapper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Negative offsets move the popup left and up from its anchored position. It moves left by the
     * widest item minus 16 dp, and up by 16 dp plus the checkout top margin. For example, a menu
     * 200 px wide at density 2 shifts left by 200 - 32 = 168 px. The content is measured twice:
     * once for the offset and once for the width.
     */
    private void showPopupMenu(View view, PopupAdapter.Listener listener) {
        PopupAdapter popupAdapter = new PopupAdapter(view.getContext(), listener, false);
        int mPaddingTop = (int) view.getContext().getResources().getDimension(R.dimen.checkout_popup_menu_margin_top);
        int padding = (int) DisplayUtils.dpToPx(16);
        int x = measureContentWidth(popupAdapter, view.getContext()) - (int) DisplayUtils.dpToPx(16);
        int y = padding + mPaddingTop;

        menu = new ListPopupWindow(view.getContext());
        menu.setVerticalOffset(-y);
        menu.setAdapter(popupAdapter);
        menu.setAnchorView(view);
        menu.setHorizontalOffset(-x);
        menu.setModal(false);
        menu.setContentWidth(measureContentWidth(popupAdapter, view.getContext()));

        menu.show();
    }

    /**
     * Measures every adapter row with unconstrained specs and returns the widest measured width,
     * or 0 for an empty adapter. A FrameLayout created once is passed to getView as the parent.
     */
    @SuppressWarnings("unchecked")
    private int measureContentWidth(PopupAdapter listAdapter, Context context) {
        int mMaxWidth = 0;
        View itemView = null;
        FrameLayout mMeasureParentLayout = null;
        int itemType = 0;

        final int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            final int positionType = listAdapter.getItemViewType(i);
            // Dropping the reused row view whenever the view type changes keeps the adapter from
            // receiving a convert view of a different type. A row is reused only while consecutive
            // rows share a type.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            if (mMeasureParentLayout == null) {
                mMeasureParentLayout = new FrameLayout(context);
            }

            itemView = listAdapter.getView(i, itemView, mMeasureParentLayout);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            final int itemWidth = itemView.getMeasuredWidth();
            if (itemWidth > mMaxWidth) {
                mMaxWidth = itemWidth;
            }
        }

        return mMaxWidth;
    }

    public interface Listener {
        void onMenuAddressClick(int action, Address address);

        void onAddAddressClick();
    }
}
