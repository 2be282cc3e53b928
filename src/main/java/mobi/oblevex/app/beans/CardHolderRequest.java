package mobi.oblevex.app.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the card-holder call: the customer is made for this install and the tokenised card is
 * saved to it.
 */
public class CardHolderRequest {

    @SerializedName("UUID")
    private String uuid;

    @SerializedName("email_address")
    private String emailAddress;

    @SerializedName("stripe_card_token")
    private String stripeCardToken;

    public CardHolderRequest(String uuid, String emailAddress, String stripeCardToken) {
        this.uuid = uuid;
        this.emailAddress = emailAddress;
        this.stripeCardToken = stripeCardToken;
    }
}
