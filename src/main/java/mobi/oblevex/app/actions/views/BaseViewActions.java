/*
 * Gives each view an Android Context and a way to show a Throwable.
 */
package mobi.oblevex.app.actions.views;

import android.content.Context;

public interface BaseViewActions {

    Context getContext();

    void showError(Throwable e);

}
