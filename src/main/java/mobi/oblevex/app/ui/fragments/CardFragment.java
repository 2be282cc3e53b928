/*
 * Collects a card number, expiry and security code for payment, formats them as the user types,
 * and tells the host whether the entry can be submitted. Three TextWatchers drive the flow. The
 * number watcher derives a CardType that sets both length limits, the code label and the badges,
 * and the expiry watcher draws a slash after the month. Each watcher builds a fresh Stripe Card
 * from the current text to validate and color its field, and focus moves on to the next field once
 * the number or the expiry is valid. Every edit reports isPaymentEnable to the host's Listener,
 * and the first interactions are logged once each to Mixpanel and Firebase Analytics.
 */
package mobi.oblevex.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.stripe.android.model.Card;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.CardType;
import mobi.oblevex.app.ui.views.CardBadgesView;
import mobi.oblevex.app.utils.KeyboardUtils;
import mobi.oblevex.app.utils.SlashSpan;
import mobi.oblevex.app.utils.SpaceSpan;

public class CardFragment extends Fragment {

    private MixpanelAPI mixpanel;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * This is the host, kept only if it implements Listener, so each setPaymentEnable call is
     * guarded by a null check.
     */
    private CardFragment.Listener listener;


    @BindView(R.id.card_badges)
    CardBadgesView cardBadgesView;

    @BindView(R.id.et_number)
    EditText cardNumber;

    @BindView(R.id.et_expiration)
    EditText cardMonth;

    @BindView(R.id.et_cvv)
    EditText cardCvv;

    @BindView(R.id.info_focus)
    View infoFocus;

    @BindView(R.id.til_expiration)
    TextInputLayout tilExpiration;

    @BindView(R.id.til_cvv)
    TextInputLayout tilCvv;

    /**
     * The string resource for the security-code label; the number watcher replaces it on every
     * edit.
     */
    private int currentCVV = R.string.card_hint_cvv;
    /**
     * The code length of the current card type, starting at 3. The CVV focus hint picks
     * card_hint_cvv_2 for 3 and card_hint_cvv_3 for any other length.
     */
    private int currentLength = 3;

    /* Mixpanel */
    private boolean isNumberLogged;
    /**
     * Like isNumberLogged, each flag is set on the first edit of its field, so each of these
     * events is sent at most once per fragment instance.
     */
    private boolean isCVVLogged;
    private boolean isYearLogged;

    public static CardFragment newInstance() {
        return new CardFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mixpanel = MixpanelAPI.getInstance(getContext(), "MIXPANEL_TOKEN_PLACEHOLDER");
        // trackMixPanel uses both trackers, so it cannot run before onCreate.
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_card, container, false);
        init(v);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The screen event is logged on every view creation, not once per instance.
        trackMixPanel("P3_Payment_L");

        cardBadgesView.clear();

        cardNumber.requestFocus();
        // Posting delays the keyboard request until the view is attached to a window; focus is
        // requested first so the keyboard targets the number field.
        cardNumber.post(() -> KeyboardUtils.showKeyboard(cardNumber.getContext(), cardNumber));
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

    /**
     * Sends the same event name to both services, with no parameters for Firebase.
     */
    protected void trackMixPanel(String eventName) {
        mixpanel.track(eventName);
        firebaseAnalytics.logEvent(eventName, new Bundle());
    }

    /**
     * Picks a message that names the single invalid part, where "date" means the month or the
     * year. Any other combination, such as two invalid parts or all parts valid, falls to the
     * general message. For example, a valid number and expiry with an empty code gives the CVV
     * message. Each check rebuilds the card from the text.
     */
    public int getErrorText() {
        if (!getCard().validateNumber() && getCard().validateExpMonth() && getCard().validateExpYear() && getCard().validateCVC()) {
            return R.string.incomplete_data_card_number;
        } else if ((!getCard().validateExpMonth() || !getCard().validateExpYear()) && getCard().validateNumber() && getCard().validateCVC()) {
            return R.string.incomplete_data_card_date;
        } else if (getCard().validateNumber() && getCard().validateExpMonth() && getCard().validateExpYear() && !getCard().validateCVC()) {
            return R.string.incomplete_data_card_cvv;
        } else {
            return R.string.incomplete_data_card;
        }
    }

    /**
     * Colors the text and hints of all three fields red where they are invalid. This can also move
     * focus: a valid number jumps to the expiry field, then a valid four-character date jumps on
     * to the code field.
     */
    public void showErrorFields(){
        colorCard(getCard().validateNumber());
        colorCardHint(getCard().validateNumber());
        colorMonth(getCard().validateExpMonth() && getCard().validateExpYear(), cardMonth.getText().toString().trim().length() == 4);
        colorMonthHint(getCard().validateExpMonth() && getCard().validateExpYear());
        colorCvv(getCard().validateCVC());
        colorCvvHint(getCard().validateCVC());
    }

    /**
     * Holds the same card that getCard builds, always paired with true.
     */
    @NonNull
    public Pair<Card, Boolean> getCardPair() {
        return new Pair<>(new Card(cardNumber.getText().toString().trim(),
                Integer.valueOf(!TextUtils.isEmpty(cardMonth.getText().toString().trim()) ?
                        getMonth(cardMonth.getText().toString().trim()) : "0"),
                Integer.valueOf(!TextUtils.isEmpty(cardMonth.getText().toString().trim()) ?
                        getYear(cardMonth.getText().toString().trim()) : "0"),
                cardCvv.getText().toString().trim()
        ), true);
    }

    /**
     * The expiry text holds only digits, with the slash drawn as a span. For example, "0426" gives
     * month 4 and year 26, "123" gives month 12 and year 3, and an empty field gives 0 and 0.
     */
    public Card getCard() {
        return new Card(cardNumber.getText().toString().trim(),
                Integer.valueOf(!TextUtils.isEmpty(cardMonth.getText().toString().trim()) ?
                        getMonth(cardMonth.getText().toString().trim()) : "0"),
                Integer.valueOf(!TextUtils.isEmpty(cardMonth.getText().toString().trim()) ?
                        getYear(cardMonth.getText().toString().trim()) : "0"),
                cardCvv.getText().toString().trim());
    }

    /**
     * Uses the same check that is sent to the listener after each edit.
     */
    public boolean isDoneEnabled() {
        return isPaymentEnable();
    }

    private void init(View v) {
        // Binding must come first, because setTextChangedListeners fires the number watcher at
        // once and it touches tilCvv, cardCvv and the badges.
        ButterKnife.bind(this, v);

        setHintsBehavior();
        setTextChangedListeners();
    }

    /**
     * Returns the first two characters, or the whole text when it has two or fewer.
     */
    private String getMonth(String s) {
        return s.length() > 2 ? s.substring(0, 2) : s;
    }

    /**
     * Returns everything after the month digits. It returns "0" when there are no year digits, so
     * Integer.valueOf always gets a number.
     */
    private String getYear(String s) {
        return s.length() > 2 ? s.substring(2) : "0";
    }

    /**
     * Each field shows the keyboard when it gains focus and hides it when it loses focus; the
     * expiry and CVV fields also show a format hint only while focused.
     */
    private void setHintsBehavior() {
        cardNumber.setOnFocusChangeListener((view, b) -> processCardNumberHintBehavior(b, view));
        cardMonth.setOnFocusChangeListener((view, b) -> processExpirationHintBehavior(b, view));
        cardCvv.setOnFocusChangeListener((view, b) -> processCVVHintBehavior(b, view));
    }

    private void processCardNumberHintBehavior(boolean focused, View view) {
        if (focused) {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        } else {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    private void processCVVHintBehavior(boolean focused, View view) {
        if (focused) {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
            // The hint follows currentLength, so whatever number was typed before focusing decides
            // which hint appears.
            cardCvv.setHint((currentLength == 3) ? R.string.card_hint_cvv_2 : R.string.card_hint_cvv_3);
        } else {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            // Clearing the hint leaves the unfocused empty field to the TextInputLayout label
            // alone.
            cardCvv.setHint("");
        }
    }

    private void processExpirationHintBehavior(boolean focused, View view) {
        if (focused) {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
            cardMonth.setHint(R.string.card_hint_expiration_month_2);
        } else {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            // Clearing the hint leaves the unfocused empty field to the TextInputLayout label
            // alone.
            cardMonth.setHint("");
        }
    }

    private void setTextChangedListeners() {
        cardNumber.addTextChangedListener(processCardNumberTextChanges());
        cardCvv.addTextChangedListener(processCVVTextChanges());
        cardMonth.addTextChangedListener(processExpirationMonthTextChanges());
        // Setting empty text after the watchers are attached runs the number watcher once. This
        // applies the default type's length limits, hint and cleared badges; the number event
        // waits for a typed digit.
        cardNumber.setText("");
    }

    private TextWatcher processCardNumberTextChanges() {
        return new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                // Old dash spans are removed first because every edit adds them again at positions
                // based on the new length, and stale spans would sit at old offsets after a
                // deletion.
                int maxIndex = editable.length();
                SpaceSpan[] spaceSpans = editable.getSpans(0, maxIndex, SpaceSpan.class);

                for (SpaceSpan span : spaceSpans) {
                    editable.removeSpan(span);
                }

                // Spans add no characters, so the type is detected from the bare digits.
                CardType cardType = CardType.forCardNumber(editable.toString());

                InputFilter[] fArray = new InputFilter[1];
                // The limit is replaced on every edit to match the detected type; once the type's
                // maximum is reached, further digits are rejected.
                fArray[0] = new InputFilter.LengthFilter(cardType.getMaxCardLength());
                cardNumber.setFilters(fArray);
                cardNumber.invalidate();

                InputFilter[] cvvFilter = new InputFilter[1];
                // The code's maximum length follows the number's type, so changing the number can
                // change how many code digits are accepted.
                cvvFilter[0] = new InputFilter.LengthFilter(cardType.getCVVLength());
                cardCvv.setFilters(cvvFilter);
                cardCvv.invalidate();

                currentCVV = cardType.getSecurityCodeName();
                currentLength = cardType.getCVVLength();
                tilCvv.setHint(getString(currentCVV));

                int length = editable.length();

                // A dash span covers the character just before each index that has been reached.
                // For example, index 4 with 6 digits marks the 4th digit, and an index equal to
                // the length marks the last digit.
                for (int index : cardType.getSpaceIndices()) {
                    if (index <= length) {
                        editable.setSpan(new SpaceSpan(SpaceSpan.MODE_DASH), index - 1, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                // A number counts as complete only at the type's maximum length, so a shorter
                // number is not validated or colored here.
                onCardNumberEdited(editable.length() == cardType.getMaxCardLength());
                if (length > 0) {
                    cardBadgesView.activateByType(cardType);
                } else {
                    cardBadgesView.clear();
                }

                // Sent at most once per fragment instance, on the first typed digit.
                if (!isNumberLogged && length > 0) {
                    isNumberLogged = true;
                    trackMixPanel("P3_Payment_F_card_number");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        };
    }

    private TextWatcher processCVVTextChanges() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                onCVVEdited();
                if (!isCVVLogged) {
                    isCVVLogged = true;
                    trackMixPanel("P3_Payment_F_cvv");
                }
            }
        };
    }

    private TextWatcher processExpirationMonthTextChanges() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit re-adds the span, so it stays on the second character. For example,
                // "04" puts the slash span on "4".
                SlashSpan[] spaceSpans = editable.getSpans(0, editable.length(), SlashSpan.class);

                for (SlashSpan span : spaceSpans) {
                    editable.removeSpan(span);
                }

                if (2 <= editable.length()) {
                    editable.setSpan(new SlashSpan(), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                onMonthEdited(editable.toString());
                if (!isYearLogged) {
                    isYearLogged = true;
                    trackMixPanel("P3_Payment_F_expiration");
                }
            }
        };
    }

    /**
     * At full length, the number is validated: it is colored red if it fails, and focus moves to
     * the expiry field if it passes. Below full length, the normal colors are restored so a
     * half-typed number never stays red. The payment state is reported in both cases.
     */
    private void onCardNumberEdited(boolean completed) {
        if (completed) {
            colorCard(getCard().validateNumber());
        } else {
            if (getContext() != null && cardNumber != null) {
                cardNumber.setHintTextColor(ContextCompat.getColor(getContext(), R.color.primary_hint));
                cardNumber.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));
            }
        }

        if (listener != null) {
            listener.setPaymentEnable(isPaymentEnable());
        }
    }

    /**
     * Colors the text by the current validation result, but moves focus to the code field only
     * when four characters are present and the date is valid.
     */
    private void onMonthEdited(String text) {
        colorMonth(getCard().validateExpMonth() && getCard().validateExpYear(), text.length() == 4);
        if (listener != null) {
            listener.setPaymentEnable(isPaymentEnable());
        }
    }

    private void onCVVEdited() {
        colorCvv(getCard().validateCVC());
        if (listener != null) {
            listener.setPaymentEnable(isPaymentEnable());
        }
    }

    /**
     * Every color method is guarded, so a call without a context or a bound view does nothing. The
     * hint color is reset here, while only the text turns red.
     */
    private void colorCard(boolean complete) {
        if (getContext() != null && cardNumber != null) {
            cardNumber.setHintTextColor(ContextCompat.getColor(getContext(), R.color.primary_hint));
            cardNumber.setTextColor(ContextCompat.getColor(getContext(), complete ? R.color.primary_text : R.color.error_red));
            if (complete) {
                cardMonth.requestFocus();
            }
        }
    }

    /**
     * Changes only the hint color, so that showErrorFields can mark an empty field red.
     */
    private void colorCardHint(boolean complete) {
        if (getContext() != null && cardNumber != null) {
            cardNumber.setHintTextColor(ContextCompat.getColor(getContext(), complete ? R.color.primary_hint : R.color.error_red));
        }
    }

    private void colorMonth(boolean complete, boolean isFullDate) {
        if (getContext() != null && cardMonth != null) {
            cardMonth.setHintTextColor(ContextCompat.getColor(getContext(), R.color.primary_hint));
            cardMonth.setTextColor(ContextCompat.getColor(getContext(), complete ? R.color.primary_text : R.color.error_red));
            if (complete && isFullDate) {
                cardCvv.requestFocus();
            }
        }
    }

    private void colorMonthHint(boolean complete) {
        if (getContext() != null && cardMonth != null) {
            cardMonth.setHintTextColor(ContextCompat.getColor(getContext(), complete ? R.color.primary_hint : R.color.error_red));
        }
    }

    /**
     * Unlike the other two fields, this one moves no focus, because the code is the last field.
     */
    private void colorCvv(boolean complete) {
        if (getContext() != null && cardCvv != null) {
            cardCvv.setHintTextColor(ContextCompat.getColor(getContext(), R.color.primary_hint));
            cardCvv.setTextColor(ContextCompat.getColor(getContext(), complete ? R.color.primary_text : R.color.error_red));
        }
    }

    private void colorCvvHint(boolean complete) {
        if (getContext() != null && cardCvv != null) {
            cardCvv.setHintTextColor(ContextCompat.getColor(getContext(), complete ? R.color.primary_hint : R.color.error_red));
        }
    }

    /**
     * Builds a fresh card from the text and needs all three parts valid. The expiry uses the
     * combined validateExpiryDate check, not the separate month and year checks used for coloring.
     */
    private boolean isPaymentEnable() {
        Card card = getCard();
        return card.validateNumber() && card.validateExpiryDate() && card.validateCVC();
    }

    /**
     * The host implements this to enable or disable its submit control after each edit.
     */
    public interface Listener {
        void setPaymentEnable(boolean isEnable);
    }


}
