/*
 * Renders shipping country names in a spinner, one TextView per row from the
 * item_shipping_adress_country layout.
 */
package mobi.oblevex.app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mobi.oblevex.app.R;

public class ShippingCountrySpinnerAdapter extends ArrayAdapter<String> {
  /**
   * The same array handed to ArrayAdapter; getView reads the names from here by position.
   */
  private String[] countries;

  public ShippingCountrySpinnerAdapter(Context context, String[] objects) {
    super(context, R.layout.item_shipping_adress_country, objects);
    countries = objects;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;

    // Only a freshly inflated row gets a ViewHolder tag; a recycled convertView already carries
    // one, so the findViewById lookup runs once per row view.
    if (view == null) {
      view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_shipping_adress_country, parent, false);

      ViewHolder h = new ViewHolder();

      h.textView = view.findViewById(R.id.shipping_country_spinner_item);
      view.setTag(h);
    }

    ViewHolder holder = (ViewHolder) view.getTag();

    String country = countries[position];
    holder.textView.setText(country);

    return view;
  }

  static class ViewHolder {
    TextView textView;
  }
}
