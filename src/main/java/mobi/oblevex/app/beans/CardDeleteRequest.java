/*
 * Request body whose only field, the card id, Gson writes under the JSON key "source_id".
 */
package mobi.oblevex.app.beans;

import com.google.gson.annotations.SerializedName;

public class CardDeleteRequest {

    @SerializedName("source_id")
    private long card;

    public CardDeleteRequest(long card) {
        this.card = card;
    }
}
