/*
 * Shows a bottom sheet that lists three fixed actions for one item: crop, delete and dismiss.
 * newInstance stores the item position in the arguments, and onCreateDialog reads it back into
 * pos. onViewCreated fills the sheet's RecyclerView with an ItemAdapter whose rows come from the
 * Action constants. Tapping crop or delete reports pos and the action to the listener found in
 * onAttach, then closes the sheet. Tapping dismiss only closes the sheet, and cancelling it
 * reports onCancelled instead.
 */
package mobi.oblevex.app.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import mobi.oblevex.app.R;
import mobi.oblevex.app.ui.decorators.ListDivider;

/**
 * <p>A fragment that shows a list of item actions as a modal bottom sheet.</p>
 * <p>The parent fragment, or else the activity, must implement {@link Listener};
 * it gets back both the position and the chosen action.</p>
 */
public class ItemListDialogFragment extends BottomSheetDialogFragment {
    /**
     * Bundle key under which newInstance stores the position and onCreateDialog reads it back.
     */
    private static final String ARG_ITEM_POSITION = "item_position";
    /**
     * Item position handed back unchanged with each chosen action; it stays 0 when no arguments
     * were set.
     */
    private int pos;
    /**
     * Set in onAttach and cleared in onDetach, so a callback that fires after detach finds null
     * and is skipped.
     */
    private Listener listener;

    /**
     * The position travels in the arguments Bundle rather than in a constructor, so it can still
     * be read in onCreateDialog when the framework recreates the fragment.
     */
    @SuppressWarnings("unused")
    public static ItemListDialogFragment newInstance(int position) {
        final ItemListDialogFragment fragment = new ItemListDialogFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_ITEM_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read before the super call builds the dialog; with no arguments, pos keeps its default
        // of 0.
        if (getArguments() != null) {
            pos = getArguments().getInt(ARG_ITEM_POSITION);
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast relies on the root of the inflated layout being the RecyclerView itself; any
        // other root throws ClassCastException here.
        final RecyclerView recyclerView = (RecyclerView) view;
        recyclerView.addItemDecoration(new ListDivider(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new ItemAdapter());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment takes precedence over the host activity. The chosen one is cast
        // without a check, so if it does not implement Listener a ClassCastException is thrown at
        // attach time.
        final Fragment fragment = getParentFragment();
        if (fragment != null) {
            listener = (Listener) fragment;
        } else {
            listener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the sheet, for example with back or a tap outside it, is reported apart from
        // the action taps, and only while the fragment is attached.
        if (listener != null) listener.onCancelled();
        super.onCancel(dialog);
    }

    /**
     * Int constants checked at compile time through IntDef. The adapter adds them in the same
     * order, so row 1 is DELETE.
     */
    @IntDef({Action.CROP, Action.DELETE, Action.DISMISS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {
        int CROP = 0;
        int DELETE = 1;
        int DISMISS = 2;
    }

    public interface Listener {
        void onItemClicked(int pos, @Action int action);

        void onCancelled();
    }

    /**
     * Holds the one TextView of a row, which shows both the label and the leading icon.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_item_list_dialog_item, parent, false));
            text = itemView.findViewById(R.id.text);
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<ViewHolder> {
        /**
         * Row order is insertion order (CROP, DELETE, DISMISS), so getItemCount returns 3.
         */
        private List<Integer> actions = new ArrayList<>();

        ItemAdapter() {
            actions.clear();
            actions.add(Action.CROP);
            actions.add(Action.DELETE);
            actions.add(Action.DISMISS);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Integer action = actions.get(position);
            holder.text.setText(getTextByAction(action));
            holder.text.setCompoundDrawablesWithIntrinsicBounds(getPicByAction(action), 0, 0, 0);
            // DISMISS closes the sheet without a callback. The other actions report and close only
            // when a listener is present, so with none attached a tap leaves the sheet open.
            holder.text.setOnClickListener(v -> {
                if (action == Action.DISMISS) {
                    dismiss();
                } else if (listener != null) {
                    listener.onItemClicked(pos, action);
                    dismiss();
                }
            });
        }

        /**
         * Maps an action to its label; any unknown value falls back to the crop label.
         */
        private int getTextByAction(Integer action) {
            final int res;
            switch (action) {
                case Action.CROP:
                    res = R.string.review_action_crop;
                    break;
                case Action.DELETE:
                    res = R.string.review_action_remove;
                    break;
                case Action.DISMISS:
                    res = R.string.review_action_dismiss;
                    break;
                default:
                    res = R.string.review_action_crop;
            }
            return res;
        }

        /**
         * Same mapping for the start drawable, again falling back to the crop icon.
         */
        private int getPicByAction(Integer action) {
            final int res;
            switch (action) {
                case Action.CROP:
                    res = R.drawable.ic_crop_original_black_24dp;
                    break;
                case Action.DELETE:
                    res = R.drawable.ic_delete_black_24dp;
                    break;
                case Action.DISMISS:
                    res = R.drawable.ic_clear_black_24dp;
                    break;
                default:
                    res = R.drawable.ic_crop_original_black_24dp;
            }
            return res;
        }

        @Override
        public int getItemCount() {
            return actions.size();
        }
    }
}
