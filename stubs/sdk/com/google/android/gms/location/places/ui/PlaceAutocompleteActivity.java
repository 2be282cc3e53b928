// Part of the stand-in for Google Places: the place picker screen, built in code. Done returns
// RESULT_OK with the typed address line as the place's id and name; back returns RESULT_CANCELED.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.location.places.AutocompleteFilter;

public class PlaceAutocompleteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        String country = getIntent().getStringExtra(PlaceAutocomplete.EXTRA_COUNTRY);
        boolean address = getIntent().getIntExtra(PlaceAutocomplete.EXTRA_TYPE_FILTER, 0)
                == AutocompleteFilter.TYPE_FILTER_ADDRESS;
        EditText line = new EditText(this);
        line.setSingleLine(true);
        line.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        // The country and the address filter only change this hint. The public picker uses its
        // filter to limit the places it suggests.
        line.setHint((address ? "Address" : "Place") + (TextUtils.isEmpty(country) ? "" : " (" + country + ")"));
        layout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> {
            String text = line.getText().toString().trim();
            if (text.isEmpty()) {
                line.setError("Type an address");
                return;
            }
            setResult(RESULT_OK, new Intent()
                    .putExtra(PlaceAutocomplete.EXTRA_PLACE_ID, text)
                    .putExtra(PlaceAutocomplete.EXTRA_PLACE_NAME, text));
            finish();
        });
        layout.addView(done);

        setContentView(layout);
    }
}
