/*
 * Feeds a popup list with menu entries from one of two string array resources, chosen by the
 * creditCard flag at construction. Each row's text view calls Listener.onMenuClick with its
 * position. The entries never change after construction, so observer registration does nothing.
 */
package mobi.oblevex.app.ui.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import mobi.oblevex.app.R;

public class PopupAdapter implements ListAdapter {

    public interface Listener {

        void onMenuClick(int position);

        void onDismiss();
    }

    private String[] list;
    private Listener listener;
    private LayoutInflater inflater;

    public PopupAdapter(Context context, Listener l, boolean creditCard) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The flag picks the card menu when true and the address menu when false.
        list = context.getResources().getStringArray(creditCard ? R.array.checkout_popup_card : R.array.checkout_popup_address);
        listener = l;
    }

    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public Object getItem(int position) {
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused. The null parent means
        // the row root's layout params are not applied.
        View view = inflater.inflate(R.layout.popup_item, null);
        TextView textView = view.findViewById(R.id.popup_item_text);
        textView.setText(list[position]);
        // The click is attached to the text view, not the row, so only taps on the text reach the
        // listener.
        textView.setOnClickListener(v -> {
            if (listener != null)
                listener.onMenuClick(position);
        });
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Every row reports itself disabled, so the list's own item click and selection never fire;
     * menu clicks arrive only through the text view listener.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

}
