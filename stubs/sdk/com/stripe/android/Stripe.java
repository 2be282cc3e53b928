// Stand-in for the Stripe SDK's tokenizer (com.stripe.android.Stripe). Card tokens come from a
// billing service, which is not rebuilt here: a token names the card's brand, last four digits and
// expiry, which is what the backend stand-in reads, and never the full number.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.UUID;

public class Stripe {

    public Stripe(Context context, String publishableKey) {
    }

    /**
     * Answers on the main thread: a token for a card that passes its checks, else an error.
     */
    public void createToken(Card card, TokenCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (card.validateNumber() && card.validateExpiryDate() && card.validateCVC()) {
            Token token = new Token("tok_" + card.getBrand().toLowerCase().replace(' ', '_') + "_" + card.getLast4()
                    + "_" + card.getExpMonth() + "_" + card.getExpYear() + "_" + UUID.randomUUID().toString().substring(0, 8));
            main.post(() -> callback.onSuccess(token));
        } else {
            main.post(() -> callback.onError(new IllegalArgumentException("Your card's details are not valid.")));
        }
    }
}
