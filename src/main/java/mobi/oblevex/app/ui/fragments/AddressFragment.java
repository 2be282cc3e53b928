/*
 * Collects a shipping address in a form and reports to the host whether it is complete enough to
 * go on. Fields are pre-filled either from an Address passed in the arguments or from values saved
 * earlier in the "pref_file" preferences. Every edit passes through a TextWatcher that saves the
 * value, records a one-time analytics event and re-runs validateViewsVisible, which tells the
 * Listener whether to show its next control and colours missing fields. Country and US/CA state
 * come from list dialogs. The country choice sets chosenCountry, which drives the state widget,
 * the zip keyboard and the autocomplete filter. A Place Autocomplete result is sent to
 * AddressSplitTask, whose JSON reply fills the fields, and getAddress builds the final Address.
 */
package mobi.oblevex.app.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;

import mobi.oblevex.app.MyApp;
import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.Address;
import mobi.oblevex.app.beans.json.SplitAddressResponse;
import mobi.oblevex.app.ui.adapters.ShippingCountrySpinnerAdapter;
import mobi.oblevex.app.utils.constants.NetworkHelper;
import mobi.oblevex.app.utils.constants.Properties;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static android.content.Context.MODE_PRIVATE;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * The host activity receives callbacks only if it implements Listener; otherwise listener stays
 * null and every callback is skipped.
 */
public class AddressFragment extends Fragment {

    /**
     * Selects the zip keyboard and the state list. NUMERIC gives a number keyboard and the US
     * states; ALPHABETICAL gives a text keyboard and the Canadian provinces.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ZipMode.NUMERIC, ZipMode.ALPHABETICAL})
    public @interface ZipMode {
        int NUMERIC = 0;
        int ALPHABETICAL = 1;
    }

    /**
     * WIDGET turns the first address line into a button that opens Place Autocomplete and hides
     * the address block and country row; FIELDS shows them and makes the line editable.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({InputMethod.WIDGET, InputMethod.FIELDS})
    public @interface InputMethod {
        int WIDGET = 0;
        int FIELDS = 1;
    }

    /**
     * onActivityResult uses this code to pick out the autocomplete result from other activity
     * results.
     */
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 123;

    @BindView(R.id.et_first_name)
    EditText firstName;

    @BindView(R.id.et_last_name)
    EditText lastName;

    @BindView(R.id.et_email)
    EditText email;

    @BindView(R.id.tv_country)
    TextView tvCountry;

    @BindView(R.id.wrapper_state)
    View stateWrapper;

    @BindView(R.id.til_state)
    TextInputLayout tilState;

    @BindView(R.id.country_wrapper)
    View countryWrapper;

    @BindView(R.id.address_block)
    View addressBlock;

    @BindView(R.id.address)
    View addressWrapper;

    @BindView(R.id.tv_state)
    TextView tvState;

    @BindView(R.id.up_state)
    TextView tvUpState;

    @BindView(R.id.up_country)
    TextView tvUpCountry;

    @BindView(R.id.et_city)
    EditText city;
    @BindView(R.id.et_zip)
    EditText zip;

    @BindView(R.id.et_line_1)
    EditText addressLineOne;
    @BindView(R.id.et_line_2)
    EditText addressLineTwo;
    /**
     * Trimmed display name of the country, copied from tvCountry's text by onCountryEdited; it is
     * null until that text is first set, and validation treats null and empty alike.
     */
    private String country;
    /**
     * Trimmed state text set by onStateEdited or restored from preferences; getAddress uses it
     * only when chosenCountry is "US" or "CA".
     */
    private String state;

    @BindView(R.id.info_focus)
    LinearLayout infoFocus;
    /**
     * Free-text state field used for countries other than US and CA; tvState holds the picked
     * value for those two.
     */
    @BindView(R.id.et_state)
    EditText etState;

    private MixpanelAPI mixpanel;
    private FirebaseAnalytics firebaseAnalytics;

    private Dialog countryDialog;
    private Dialog stateDialog;
    /**
     * Address given through newInstance, or null; it supplies the prefill and the id that
     * getAddress reuses.
     */
    private Address address;
    /**
     * Holds only a trimmed address that matches Patterns.EMAIL_ADDRESS, and null otherwise, so an
     * invalid email keeps the form incomplete.
     */
    private String emailAddress;
    /**
     * These flags make each field's analytics event fire at most once per fragment instance.
     */
    private boolean isNameLogged;
    private boolean isSurnameLogged;
    private boolean isAddressLogged;
    private boolean isCityLogged;
    private boolean isZipLogged;
    private boolean isEmailLogged;

    /**
     * Set in onAttach and cleared in onDetach; every use is null-checked because async results can
     * arrive after detach.
     */
    private Listener listener;
    /**
     * Country code compared against "US" and "CA"; it starts from the app's country, upper-cased,
     * and changes when a country is picked in the dialog or prefilled from an Address.
     */
    private String chosenCountry = MyApp.getCountry().toUpperCase();

    /**
     * The address may be null; onCreate then reads null back, and showAddress falls back to saved
     * preferences.
     */
    public static AddressFragment newInstance(Address address) {
        AddressFragment addressFragment = new AddressFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("address", address);

        addressFragment.setArguments(bundle);
        return addressFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The analytics clients are created here because trackMixPanel is first called in
        // onViewCreated.
        mixpanel = MixpanelAPI.getInstance(getContext(), "YOUR_MIXPANEL_TOKEN");
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        if (getArguments() != null) {
            address = (Address) getArguments().getSerializable("address");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // init binds the views and builds the country dialog before the view is returned.
        // getView() is still null at this point, so the dialog title is inflated without a parent.
        View view = inflater.inflate(R.layout.fragment_address, container, false);
        init(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // showAddress runs after init, so the watchers are already attached. Each setText it makes
        // fires them, saving the values and revalidating.
        trackMixPanel("P3_Address_L");
        showAddress();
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
        // Clearing listener here is what lets the geocoder callback in startGeocoderTask notice
        // that the fragment has gone.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A Place result starts the lookup and reports its id with isTouched false. A cancel or
        // error falls back to manual fields and reports a null id.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && getContext() != null) {
                Place place = PlaceAutocomplete.getPlace(getContext(), data);
                if (place != null) {
                    startGeocoderTask(place);
                    if (listener != null) {
                        listener.stat(place.getId(), false);
                    }
                }
            } else {
                activateViews(InputMethod.FIELDS);
                if (listener != null) {
                    listener.stat(null, false);
                }
            }
        }
    }

    protected void trackMixPanel(String event) {
        // Sends the same event name to both services; the Firebase event carries an empty
        // parameter bundle.
        mixpanel.track(event);
        firebaseAnalytics.logEvent(event, new Bundle());
    }

    private void startGeocoderTask(Place place) {
        // No lookup runs without a host, since startGeocoder(true) and startGeocoder(false)
        // bracket the request for it.
        if (listener != null) {
            listener.startGeocoder(true);
            new AddressSplitTask(place.getId(), response -> {
                // A user who left the screen meanwhile has detached the fragment, and onDetach
                // cleared listener; the result is then dropped.
                if (listener == null) {
                    return;
                }
                listener.startGeocoder(false);
                activateViews(InputMethod.FIELDS);
                if (response != null) {
                    if (response.code == 200) {
                        // Country is set first because its watcher runs onCountryEdited, which
                        // clears the state fields. Setting tvState last keeps the returned state.
                        tvCountry.setText(response.country);
                        addressLineOne.setText(response.address_line);
                        city.setText(response.city);
                        zip.setText(response.zip);
                        tvState.setText(response.state);
                    } else {
                        // A non-200 reply leaves the fields untouched and only shows the server's
                        // message, when there is one.
                        if (!TextUtils.isEmpty(response.error_message) && getContext() != null) {
                            Toast.makeText(getContext(), response.error_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // A null response means the request failed or returned nothing parseable; the
                    // place name then becomes a starting point for the first line.
                    addressLineOne.setText(place.getName());
                }
            }).execute();
        }
    }

    public void showErrorFields() {
        // Passing true lets the validation paint every missing or invalid field red, instead of
        // only resetting the colours.
        validateViewsVisible(true);
    }

    public Address getAddress() {
        // Uses the same rule as isDoneEnabled, followed by the per-country check in
        // getBoolByCountry; returns null while anything is missing.
        if (!TextUtils.isEmpty(firstName.getText().toString()) &&
                !TextUtils.isEmpty(lastName.getText().toString()) &&
                !TextUtils.isEmpty(emailAddress) &&
                !TextUtils.isEmpty(country) &&
                !TextUtils.isEmpty(city.getText().toString()) &&
                !TextUtils.isEmpty(addressLineOne.getText().toString()) &&
                getBoolByCountry(country)) {

            // The id is reused when editing an existing address and is -1 for a new one. For
            // chosenCountry "US" the picked state field is used, while for "DE" the text in
            // etState is used.
            return new Address(address != null ? address.getId() : -1L, firstName.getText().toString(),
                    lastName.getText().toString(), emailAddress, country, (chosenCountry.equals("US") || chosenCountry.equals("CA")) ? state
                    : etState.getText().toString(), city.getText().toString(), addressLineOne
                    .getText().toString(), addressLineTwo.getText().toString(),
                    zip.getText().toString());
        } else {
            return null;
        }
    }

    public boolean isDoneEnabled() {
        // Returns true under exactly the conditions for which getAddress returns a non-null
        // Address.
        return !TextUtils.isEmpty(firstName.getText().toString()) &&
                !TextUtils.isEmpty(lastName.getText().toString()) &&
                !TextUtils.isEmpty(emailAddress) &&
                !TextUtils.isEmpty(country) &&
                !TextUtils.isEmpty(city.getText().toString()) &&
                !TextUtils.isEmpty(addressLineOne.getText().toString()) &&
                getBoolByCountry(country);
    }

    // init variables and set listener events
    private void init(View view) {
        // All view fields are null until this bind, so it must come before the listeners below.
        ButterKnife.bind(this, view);
        // Next on the city keyboard opens the state picker through tvState's click listener;
        // nothing opens if the state dialog was never built.
        city.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                tvState.performClick();
                return true;
            }
            return false;
        });
        // Next on the email keyboard jumps straight to the country dialog.
        email.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                tvCountry.performClick();
                return true;
            }
            return false;
        });
        setTextChangedListeners();
        setAlertDialogForCountry();
    }

    // set alert dialog for country selection
    private void setAlertDialogForCountry() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View title = getLayoutInflater().inflate(R.layout.title_shipping_address_country,
                (ViewGroup) getView(), false);
        TextView textView = title.findViewById(R.id.shipping_country_spinner_title);
        textView.setText(getString(R.string.shipping_country_dialog_title));
        builder.setCustomTitle(title);

        // The click index maps back into this same array, so adapter order and names order must
        // match.
        String[] names = Properties.supportedCountryNames();

        ShippingCountrySpinnerAdapter adapter = new ShippingCountrySpinnerAdapter(getContext(), names);
        builder.setAdapter(adapter, (dialog, which) -> {
            processOnCountrySelection(names[which]);
            dialog.dismiss();
        }).create();
        // The country dialog is built once per view and reused by showCountryDialog.
        countryDialog = builder.create();
    }

    // set alert dialog for US/CA state selection
    private void setAlertDialogForState(@ZipMode int country) {
        // Rebuilt on each country change in onCountryEdited, so the hint, title and list always
        // match the last country that got a dialog.
        tvState.setHint(country == ZipMode.ALPHABETICAL ? R.string.shipping_address_province :
                R.string.shipping_address_state);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        View title = getLayoutInflater().inflate(R.layout.title_shipping_address_country,
                (ViewGroup) getView(), false);
        TextView textView = title.findViewById(R.id.shipping_country_spinner_title);
        textView.setText(getString(country == ZipMode.ALPHABETICAL ? R.string.shipping_province_dialog_title :
                R.string.shipping_state_dialog_title));
        builder.setCustomTitle(title);
        // ALPHABETICAL loads the Canadian provinces, and anything else loads the US states.
        String[] names = getResources().getStringArray(country == ZipMode.ALPHABETICAL ? R.array.ca_provinces :
                R.array.us_states);

        ShippingCountrySpinnerAdapter adapter = new ShippingCountrySpinnerAdapter(getContext(), names);
        builder.setAdapter(adapter, (dialog, which) -> {
            processOnStateSelection(names[which]);
            dialog.dismiss();
        }).create();
        stateDialog = builder.create();
    }

    // process on country selection
    private void processOnCountrySelection(@NonNull String country) {
        // Picking the country already shown does nothing, which keeps the entered state. A new
        // country clears the saved state preference.
        if (!country.equals(tvCountry.getText().toString())) {
            if (getContext() != null) {
                getContext().getSharedPreferences("pref_file", MODE_PRIVATE).edit()
                        .putString("user_address_state", "").apply();
            }
            // chosenCountry must change before tvCountry's text, because that setText fires the
            // country watcher and validateViewsVisible reads chosenCountry to choose the state
            // widget.
            chosenCountry = Properties.getCodeByCountry(country);
            // US and CA use the picker row, and every other country uses the free-text layout.
            if (chosenCountry.equals("US") || chosenCountry.equals("CA")) {
                tilState.setVisibility(GONE);
                stateWrapper.setVisibility(VISIBLE);
            } else {
                tilState.setVisibility(VISIBLE);
                stateWrapper.setVisibility(GONE);
            }
            tvCountry.setText(country);
        }
    }

    // process on state selection
    private void processOnStateSelection(@NonNull String state) {
        // The text is only set on change, so picking the same state again does not re-fire the
        // state watcher.
        if (!state.equals(tvState.getText().toString())) {
            tvState.setText(state);
        }
        zip.requestFocus();
        // The keyboard request is posted with a 100 ms delay, so it runs after the click handler
        // has dismissed the dialog.
        zip.postDelayed(() -> {
            if (getActivity() != null) {
                InputMethodManager imm =
                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(zip, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 100);
    }

    // set text change and click listeners for the input views
    private void setTextChangedListeners() {
        tvCountry.addTextChangedListener(processCountryTextChanges());
        // tvState and etState share one watcher, so both write "user_address_state" and both
        // update state.
        tvState.addTextChangedListener(processStateTextChanges());
        // Each key is both the preference key that stores the field and the selector for its
        // one-time analytics event.
        city.addTextChangedListener(processOrdinaryTextChanges("user_address_city"));
        zip.addTextChangedListener(processOrdinaryTextChanges("user_address_zip"));
        firstName.addTextChangedListener(processOrdinaryTextChanges("user_address_name"));
        lastName.addTextChangedListener(processOrdinaryTextChanges("user_address_surname"));
        email.addTextChangedListener(processEmailTextChanges());
        etState.addTextChangedListener(processStateTextChanges());
        addressLineOne.addTextChangedListener(processOrdinaryTextChanges("user_address_line"));
        tvCountry.setOnClickListener(v -> showCountryDialog());
        tvState.setOnClickListener(v -> showStateDialog());
    }


    // show country selector dialog
    private void showCountryDialog() {
        // Moving focus to infoFocus first takes focus away from the text field that had it.
        infoFocus.requestFocus();
        if (countryDialog != null && countryDialog.getWindow() != null) {
            trackMixPanel("P3_Address_F_country");
            // The dialog covers 85% of the screen width and 80% of its height; on a 1080x1920
            // screen that is 918x1536 pixels, dimmed by half behind.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.80);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(countryDialog.getWindow().getAttributes());
            lp.width = width;
            lp.height = height;
            lp.dimAmount = 0.5f;
            countryDialog.show();
            // The custom size and dim are applied to the window after show().
            countryDialog.getWindow().setAttributes(lp);
            countryDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    // show US/CA state selector dialog
    private void showStateDialog() {
        // Does nothing until setAlertDialogForState has built stateDialog.
        if (stateDialog != null && stateDialog.getWindow() != null) {
            trackMixPanel("P3_Address_F_state");
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.80);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(stateDialog.getWindow().getAttributes());
            lp.width = width;
            lp.height = height;
            lp.dimAmount = 0.5f;
            stateDialog.show();
            stateDialog.getWindow().setAttributes(lp);
            stateDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    // switch the first address line between the autocomplete widget and manual input
    private void activateViews(@InputMethod int mode) {
        addressBlock.setVisibility(mode == InputMethod.FIELDS ? View.VISIBLE : GONE);
        countryWrapper.setVisibility(mode == InputMethod.FIELDS ? View.VISIBLE : GONE);
        // With focus disabled, a tap reaches the click listener instead of opening the keyboard,
        // so the line acts as a button.
        if (mode == InputMethod.WIDGET) {
            addressLineOne.setFocusable(false);
            addressLineOne.setFocusableInTouchMode(false);
            addressLineOne.setLongClickable(false);
            addressLineOne.setOnClickListener(v -> {
                try {
                    if (getActivity() != null) {
                        if (listener != null) {
                            // isTouched true records the tap on the widget; the place id is
                            // reported later from onActivityResult.
                            listener.stat(null, true);
                        }
                        // Results are limited to addresses in chosenCountry, so the country must
                        // be chosen before this tap.
                        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS)
                                .setCountry(chosenCountry)
                                .build();
                        Intent intent =
                                new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                                        .setFilter(typeFilter)
                                        .build(getActivity());
                        startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                    }
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException ignored) {
                }
            });
        } else {
            // Editing is restored and the autocomplete click is removed, so the line behaves as an
            // ordinary text field.
            addressLineOne.setFocusable(true);
            addressLineOne.setFocusableInTouchMode(true);
            addressLineOne.setLongClickable(true);
            addressLineOne.setOnClickListener(null);
        }
    }

    // fill up fields with data
    private void fillDataOld() {
        // Callers must ensure address is non-null; showAddress checks this before calling.
        activateViews(InputMethod.FIELDS);
        if (!TextUtils.isEmpty(address.getName())) {
            firstName.setText(address.getName());
        }
        if (!TextUtils.isEmpty(address.getLastName())) {
            lastName.setText(address.getLastName());
        }
        if (!TextUtils.isEmpty(address.getEmail())) {
            email.setText(address.getEmail());
        }
        // chosenCountry is set before tvCountry for the reason given in processOnCountrySelection,
        // whose own call below finds the country already shown and does nothing.
        chosenCountry = Properties.getCodeByCountry(address.getCountry());
        tvCountry.setText(address.getCountry());
        if (!TextUtils.isEmpty(address.getStreet_a())) {
            addressLineOne.setText(address.getStreet_a());
        }
        if (!TextUtils.isEmpty(address.getStreet_b())) {
            addressLineTwo.setText(address.getStreet_b());
        }
        if (!TextUtils.isEmpty(address.getCity())) {
            city.setText(address.getCity());
        }
        // The state is written after the country because the country watcher clears both state
        // views. Both watchers then set state from this value.
        tvState.setText(address.getState());
        etState.setText(address.getState());
        if (!TextUtils.isEmpty(address.getZip())) {
            zip.setText(address.getZip());
        }
        processOnCountrySelection(address.getCountry());
    }

    private void showAddress() {
        // The first pass resets the colours and reports the form as incomplete before any field is
        // filled.
        validateViewsVisible(false);
        if (address != null) {
            fillDataOld();
        } else {
            if (getContext() != null) {
                SharedPreferences preferences = getContext().getSharedPreferences("pref_file",
                        MODE_PRIVATE);
                // Each setText fires its field's watcher, which writes the same value back to
                // preferences and revalidates.
                String firstPref = preferences.getString("user_address_name", "");
                firstName.setText(firstPref);
                String lastPref = preferences.getString("user_address_surname", "");
                lastName.setText(lastPref);
                String emailPref = preferences.getString("user_address_email", "");
                email.setText(emailPref);
                // The country shown is derived from chosenCountry, not from the saved
                // "user_address_country" value. Its watcher clears the state fields, but an empty
                // state is never saved, so the stored state read next is still there.
                tvCountry.setText(Properties.getCountryByCode(chosenCountry));
                if (!TextUtils.isEmpty(preferences.getString("user_address_state", ""))) {
                    state = preferences.getString("user_address_state", "");
                    etState.setText(preferences.getString("user_address_state", ""));
                    validateViewsVisible(false);
                }
            }
            activateViews(InputMethod.FIELDS);
        }
    }

    // process email changes
    public void onEmailEdited(String text) {
        // A valid email is saved trimmed. Anything else resets the saved email to an empty string,
        // so an invalid address is never restored later.
        if (Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches()) {
            emailAddress = text.trim();
            if (getContext() != null) {
                getContext().getSharedPreferences("pref_file", MODE_PRIVATE).edit()
                        .putString("user_address_email", emailAddress).apply();
            }
            if (!isEmailLogged) {
                isEmailLogged = true;
                trackMixPanel("P3_Address_F_email");
            }
        } else {
            emailAddress = null;
            if (getContext() != null) {
                getContext().getSharedPreferences("pref_file", MODE_PRIVATE).edit()
                        .putString("user_address_email", "").apply();
            }
        }
        validateViewsVisible(false);
    }

    // process country changes
    private void onCountryEdited(String text) {
        // The branch is chosen by the display name. An empty name, as when the field is cleared,
        // falls to the default branch.
        country = text.trim();
        switch (country) {
            // Both US and Canada clear tvState, so an old state cannot carry over into the new
            // country.
            case "United States":
                tvState.setText("");
                setZipInputType(ZipMode.NUMERIC);
                setAlertDialogForState(ZipMode.NUMERIC);
                break;
            case "Canada":
                tvState.setText("");
                setZipInputType(ZipMode.ALPHABETICAL);
                setAlertDialogForState(ZipMode.ALPHABETICAL);
                break;
            // These countries clear only etState and keep the last state dialog, because their
            // state is typed in.
            case "Austria":
            case "France":
            case "Netherlands":
            case "Germany":
            case "Belgium":
            case "Spain":
            case "Sweden":
            case "Italy":
                etState.setText("");
                setZipInputType(ZipMode.NUMERIC);
                break;
            // These countries use a text keyboard for alphanumeric postal codes and keep a
            // free-text state.
            case "United Kingdom":
            case "Ireland":
            case "Australia":
                etState.setText("");
                setZipInputType(ZipMode.ALPHABETICAL);
                break;
            default:
                // Any other country behaves like the US for the zip keyboard and the state dialog.
                tvState.setText("");
                setZipInputType(ZipMode.NUMERIC);
                setAlertDialogForState(ZipMode.NUMERIC);
                break;
        }
        validateViewsVisible(false);
    }

    // process state changes
    public void onStateEdited(String text) {
        state = text.trim();
        validateViewsVisible(false);
    }

    // validate and show needed views
    private void validateViewsVisible(boolean isRed) {
        // Does nothing before the view exists, since the bound fields would be null.
        if (getView() != null) {
            // These six fields are required for every country; the country-specific rule is
            // checked only once they are all filled.
            if (!TextUtils.isEmpty(firstName.getText().toString()) &&
                    !TextUtils.isEmpty(lastName.getText().toString()) &&
                    !TextUtils.isEmpty(emailAddress) &&
                    !TextUtils.isEmpty(country) &&
                    !TextUtils.isEmpty(city.getText().toString()) &&
                    !TextUtils.isEmpty(addressLineOne.getText().toString())) {
                boolean isCorrect = getBoolByCountry(country);
                if (listener != null) {
                    listener.showNextAddress(isCorrect);
                }
                // Fields turn red only on an explicit request through showErrorFields; ordinary
                // edits revert to normal colours.
                if (isRed && !isCorrect) {
                    showErrorColor();
                } else {
                    showNormalColor();
                }
            } else {
                if (listener != null) {
                    listener.showNextAddress(false);
                }
                if (isRed) {
                    showErrorColor();
                } else {
                    showNormalColor();
                }
            }
            // Everything below the country row stays hidden until a country name is present.
            showAddressBlock(!TextUtils.isEmpty(country));
            // The state widget follows chosenCountry, not the country text, so these two must
            // agree.
            if (chosenCountry.equals("US") || chosenCountry.equals("CA")) {
                tilState.setVisibility(GONE);
                stateWrapper.setVisibility(VISIBLE);
            } else {
                tilState.setVisibility(VISIBLE);
                stateWrapper.setVisibility(GONE);
            }
        }
    }

    private void showNormalColor() {
        if (getContext() != null) {
            firstName.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));
            lastName.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));
            email.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));
            zip.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));
            city.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));
            etState.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));
            addressLineOne.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));
            tvState.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));

            firstName.setHintTextColor(ContextCompat.getColor(getContext(), R.color.primary_hint));
            lastName.setHintTextColor(ContextCompat.getColor(getContext(), R.color.primary_hint));
            email.setHintTextColor(ContextCompat.getColor(getContext(), R.color.primary_hint));
            zip.setHintTextColor(ContextCompat.getColor(getContext(), R.color.primary_hint));
            city.setHintTextColor(ContextCompat.getColor(getContext(), R.color.primary_hint));
            etState.setHintTextColor(ContextCompat.getColor(getContext(), R.color.primary_hint));
            addressLineOne.setHintTextColor(ContextCompat.getColor(getContext(), R.color.primary_hint));
            tvState.setHintTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));
        }
    }

    private void showErrorColor() {
        if (getContext() != null) {
            // Only empty or invalid fields are recoloured; fields that are already filled keep
            // their current colour.
            if (TextUtils.isEmpty(firstName.getText().toString())) {
                firstName.setTextColor(ContextCompat.getColor(getContext(), R.color.error_red));
                firstName.setHintTextColor(ContextCompat.getColor(getContext(), R.color.error_red));
            }
            if (TextUtils.isEmpty(lastName.getText().toString())) {
                lastName.setTextColor(ContextCompat.getColor(getContext(), R.color.error_red));
                lastName.setHintTextColor(ContextCompat.getColor(getContext(), R.color.error_red));
            }
            if (TextUtils.isEmpty(email.getText().toString()) ||
                    !Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
                email.setTextColor(ContextCompat.getColor(getContext(), R.color.error_red));
                email.setHintTextColor(ContextCompat.getColor(getContext(), R.color.error_red));
            }
            // The zip is marked for every country, even those that getBoolByCountry does not
            // require it for.
            if (TextUtils.isEmpty(zip.getText().toString())) {
                zip.setTextColor(ContextCompat.getColor(getContext(), R.color.error_red));
                zip.setHintTextColor(ContextCompat.getColor(getContext(), R.color.error_red));
            }
            if (TextUtils.isEmpty(city.getText().toString())) {
                city.setTextColor(ContextCompat.getColor(getContext(), R.color.error_red));
                city.setHintTextColor(ContextCompat.getColor(getContext(), R.color.error_red));
            }
            if (TextUtils.isEmpty(addressLineOne.getText().toString())) {
                addressLineOne.setTextColor(ContextCompat.getColor(getContext(), R.color.error_red));
                addressLineOne.setHintTextColor(ContextCompat.getColor(getContext(), R.color.error_red));
            }
            // For US and CA the picked state field is checked, and for other countries the typed
            // text in etState.
            if (!chosenCountry.equals("US") && !chosenCountry.equals("CA")) {
                if (TextUtils.isEmpty(etState.getText().toString())) {
                    etState.setTextColor(ContextCompat.getColor(getContext(), R.color.error_red));
                    etState.setHintTextColor(ContextCompat.getColor(getContext(), R.color.error_red));
                }
            } else {
                if (TextUtils.isEmpty(state)) {
                    tvState.setTextColor(ContextCompat.getColor(getContext(), R.color.error_red));
                    tvState.setHintTextColor(ContextCompat.getColor(getContext(), R.color.error_red));
                }
            }
        }
    }

    // show full block with address
    public void showAddressBlock(boolean show) {
        // addressWrapper is null until ButterKnife binds the view, so calls made before that are
        // ignored.
        if (addressWrapper != null) {
            addressWrapper.setVisibility(show ? VISIBLE : GONE);
        }
    }

    private boolean getBoolByCountry(String country) {
        // Callers evaluate this only after TextUtils.isEmpty(country) is false, since a switch on
        // a null String throws NullPointerException.
        switch (country) {
            case "United States":
            case "Canada":
                // "United States" needs both a picked state and a zip; a zip alone returns false.
                return !TextUtils.isEmpty(state) && !TextUtils.isEmpty(zip.getText().toString());
            case "Austria":
            case "France":
            case "Netherlands":
            case "Germany":
            case "Belgium":
            case "Spain":
            case "Sweden":
            case "Italy":
                // "Germany" and the other listed countries need only a zip.
                return !TextUtils.isEmpty(zip.getText().toString());
            case "Australia":
                // "Australia" needs a typed state and a zip.
                return !TextUtils.isEmpty(etState.getText().toString()) &&
                        !TextUtils.isEmpty(zip.getText().toString());
            case "United Kingdom":
            case "Ireland":
            default:
                // "United Kingdom", "Ireland" and every unlisted country pass without a state or
                // zip.
                return true;
        }
    }

    public void setZipInputType(int zipMode) {
        // ALPHABETICAL gives a text keyboard, and any other value gives a number keyboard.
        zip.setInputType(zipMode == ZipMode.ALPHABETICAL ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);
    }

    // watchers that store field values and revalidate the form
    private TextWatcher processCountryTextChanges() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The floating label above the field shows only while there is text. An empty
                // country is not saved, but onCountryEdited still runs and takes its default
                // branch.
                if (getContext() != null && s.length() > 0) {
                    tvUpCountry.setVisibility(View.VISIBLE);
                    getContext().getSharedPreferences("pref_file", MODE_PRIVATE).edit()
                            .putString("user_address_country", s.toString().trim()).apply();
                } else {
                    tvUpCountry.setVisibility(View.INVISIBLE);
                }
                onCountryEdited(s.toString());
            }
        };
    }

    private TextWatcher processStateTextChanges() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A cleared state only hides the label and leaves the saved state untouched; state
                // itself still becomes empty through onStateEdited.
                if (getContext() != null && s.length() > 0) {
                    tvUpState.setVisibility(View.VISIBLE);
                    getContext().getSharedPreferences("pref_file", MODE_PRIVATE).edit()
                            .putString("user_address_state", s.toString().trim()).apply();
                } else {
                    tvUpState.setVisibility(View.INVISIBLE);
                }
                onStateEdited(s.toString());
            }
        };
    }

    private TextWatcher processEmailTextChanges() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saving is left to onEmailEdited, which stores only valid addresses.
                onEmailEdited(s.toString());
            }
        };
    }

    private TextWatcher processStateEtTextChanges() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates state only while a free-text country is chosen; for US and CA, state
                // follows the picker instead.
                if (!chosenCountry.equals("US") && !chosenCountry.equals("CA")) {
                    onStateEdited(s.toString());
                }
            }
        };
    }

    private TextWatcher processOrdinaryTextChanges(String key) {

        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The value is saved on every keystroke, trimmed, including when it becomes empty.
                if (getContext() != null) {
                    getContext().getSharedPreferences("pref_file", MODE_PRIVATE).edit()
                            .putString(key, s.toString().trim()).apply();
                }
                // Validation runs before the one-time analytics event, so the listener is updated
                // even on the first edit.
                validateViewsVisible(false);
                switch (key) {
                    case "user_address_name":
                        if (!isNameLogged) {
                            isNameLogged = true;
                            trackMixPanel("P3_Address_F_first_name");
                        }
                        break;
                    case "user_address_surname":
                        if (!isSurnameLogged) {
                            isSurnameLogged = true;
                            trackMixPanel("P3_Address_F_last_name");
                        }
                        break;
                    case "user_address_line":
                        if (!isAddressLogged) {
                            isAddressLogged = true;
                            trackMixPanel("P3_Address_F_address");
                        }
                        break;
                    case "user_address_city":
                        if (!isCityLogged) {
                            isCityLogged = true;
                            trackMixPanel("P3_Address_F_city");
                        }
                        break;

                    case "user_address_zip":
                        if (!isZipLogged) {
                            isZipLogged = true;
                            trackMixPanel("P3_Address_F_zip");
                        }
                        break;
                }
            }
        };
    }


    /**
     * showNextAddress carries the form's validity after each revalidation. stat reports a place id
     * or null, with isTouched true when the autocomplete line is tapped. startGeocoder is called
     * with true before the address lookup and with false when its result arrives.
     */
    public interface Listener {
        void showNextAddress(boolean show);

        void stat(String addressID, boolean isTouched);

        void startGeocoder(boolean start);
    }


    /**
     * Static nested, so its only link back to the fragment is the callback it is given.
     */
    private static class AddressSplitTask extends AsyncTask<Void, Void, String> {

        public interface Callback {
            void onResult(SplitAddressResponse response);
        }

        private OkHttpClient httpClient;
        private Callback callback;
        private boolean isError;
        private String placeId;

        /**
         * Each task creates its own OkHttpClient and issues exactly one request with it.
         */
        AddressSplitTask(String placeId, Callback callback) {
            httpClient = new OkHttpClient();
            this.callback = callback;
            this.placeId = placeId;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The place id is appended directly to the base lookup URL as a GET request.
            Request request = new Request.Builder().url(NetworkHelper.URL_ADDRESS + placeId).get().build();
            String result = "";
            // Try-with-resources closes the response. Only the first line of the body is read, so
            // the JSON reply must fit on one line. Any exception, including a missing body, marks
            // the task as failed.
            try (Response response = httpClient.newCall(request).execute()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.body()
                        .byteStream()));
                result = reader.readLine();
            } catch (Exception e) {
                isError = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the callback can touch views directly.
            if (callback != null) {
                if (isError) {
                    callback.onResult(null);
                } else {
                    Type type = new TypeToken<SplitAddressResponse>() {
                    }.getType();
                    // An empty body makes readLine return null, and Gson returns null for null
                    // input, so the callback receives null just as it does on a failure.
                    SplitAddressResponse response = new Gson().fromJson(result, type);
                    callback.onResult(response);
                }
            }
        }
    }


}
