/*
 * Shows the images of one PreOrder record as a horizontal row of equal tiles. newInstance puts the
 * order id in the arguments, and onCreate reads it back and opens a Realm instance that stays open
 * until onDestroy. onCreateView inflates the layout and runs init, which binds the list, works out
 * the tile size and spacing from the screen width, and sets up the layout manager and decoration.
 * onViewCreated then runs showTiles, which watches the record and builds a new adapter from its
 * images each time the record is emitted.
 */
package mobi.oblevex.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.PreOrder;
import mobi.oblevex.app.ui.adapters.TilesAdapter;
import mobi.oblevex.app.ui.decorators.ListSideOffset;
import mobi.oblevex.app.utils.DisplayUtils;

public class TilesFragment extends Fragment {

    /**
     * Id of the PreOrder to show; stays null when the fragment was created without arguments.
     */
    private String order;

    /**
     * Both values are in dp, set by init and turned into pixels only when the adapter is built in
     * showTiles.
     */
    private int size;
    private float margin;

    protected Realm realm;

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @BindView(R.id.list_tiles) RecyclerView listTiles;

    public TilesFragment() {
    }

    public static TilesFragment newInstance(String orderNumber) {
        TilesFragment fragment = new TilesFragment();
        Bundle args = new Bundle();
        // The value stored is a String, so getString in onCreate returns it even though it was put
        // with putSerializable.
        args.putSerializable("pre_order", orderNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            order = getArguments().getString("pre_order");
        }
        // This instance belongs to the fragment and is used by every showTiles query, so it must
        // stay open as long as any view of the fragment can exist.
        realm = Realm.getDefaultInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tiles, container, false);
        init(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTiles();
    }

    @Override
    public void onDestroyView() {
        // showTiles subscribes again when the view is made again.
        compositeDisposable.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    private void init(View rootView) {
        ButterKnife.bind(this, rootView);

        float screenWidth = DisplayUtils.getScreenWidthDp(getActivity());
        float border = 1.5f;

        // Example for the size formula below: a 360 dp phone gives round((360 - 6 * 2.5 - 2 * 1.5)
        // / 3) = round(114) = 114 dp; an 800 dp tablet gives round((800 - 30 - 6) / 3) =
        // round(254.67) = 255 dp.
        margin = 2.5f;

        // Tablets get wider spacing
        if (screenWidth >= 600) {
            margin = 5;
            border = 3;
        }

        // Three tiles fit across the screen width
        size = Math.round(((screenWidth - margin * 6) - (border * 2)) / 3f);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false );
        listTiles.setLayoutManager( layoutManager );
        // The border is converted to pixels and then truncated to an int for the offset
        // decoration.
        listTiles.addItemDecoration(new ListSideOffset((int) DisplayUtils.dpToPx(border)));
    }

    private void showTiles() {
        // The record is looked up by its "id" field, and every emission is handled on the main
        // thread because it touches the RecyclerView.
        compositeDisposable.add((realm.where(PreOrder.class).equalTo("id", order)
                .findFirst())
                .<PreOrder>asFlowable().observeOn(AndroidSchedulers.mainThread()).subscribe(item -> {
                    // A record with no images leaves the adapter that was set before, if any, in
                    // place.
                    if (item != null && item.getImages().size() > 0) {
                        TilesAdapter adapter = new TilesAdapter(item.getImages(), DisplayUtils.dpToPx(size), DisplayUtils.dpToPx(margin));
                        listTiles.setAdapter(adapter);
                    }
                }, error -> {
                }));
    }
}
