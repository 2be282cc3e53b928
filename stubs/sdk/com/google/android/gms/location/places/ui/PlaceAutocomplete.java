// Stand-in for Google Places (com.google.android.gms.location.places.ui.PlaceAutocomplete), an
// outside service: the picker is a plain screen of its own (PlaceAutocompleteActivity) where the
// address line is typed; the typed text is the picked place's id and name.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;

public class PlaceAutocomplete {

    public static final int MODE_OVERLAY = 2;

    static final String EXTRA_TYPE_FILTER = "place_type_filter";
    static final String EXTRA_COUNTRY = "place_country";
    static final String EXTRA_PLACE_ID = "place_id";
    static final String EXTRA_PLACE_NAME = "place_name";

    /**
     * The place of a RESULT_OK picker result, or null when the result carries none.
     */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || intent.getStringExtra(EXTRA_PLACE_ID) == null) return null;
        final String id = intent.getStringExtra(EXTRA_PLACE_ID);
        final CharSequence name = intent.getCharSequenceExtra(EXTRA_PLACE_NAME);
        return new Place() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public CharSequence getName() {
                return name;
            }
        };
    }

    public static class IntentBuilder {

        private AutocompleteFilter filter;

        /**
         * The screen is the same in every mode.
         */
        public IntentBuilder(int mode) {
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            this.filter = filter;
            return this;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(activity, PlaceAutocompleteActivity.class);
            if (filter != null) {
                intent.putExtra(EXTRA_TYPE_FILTER, filter.getTypeFilter());
                intent.putExtra(EXTRA_COUNTRY, filter.getCountry());
            }
            return intent;
        }
    }
}
