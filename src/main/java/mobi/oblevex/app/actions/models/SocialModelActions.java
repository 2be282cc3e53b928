/*
 * Model contract adding Instagram credential clearing and a token request for an auth code.
 */
package mobi.oblevex.app.actions.models;

import android.content.Context;

public interface SocialModelActions extends BaseModelActions {

    void clearInstagramCredentials(Context context);

    void requestInstagramToken(Context context, String authCode);
}
