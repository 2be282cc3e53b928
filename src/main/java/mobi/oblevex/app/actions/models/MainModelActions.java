/*
 * Main model contract: isNotPlayed and setPlayed read and record a played flag through a Context.
 */
package mobi.oblevex.app.actions.models;

import android.content.Context;

public interface MainModelActions extends BaseModelActions {

    boolean isNotPlayed(Context context);

    void setPlayed(Context context);
}
