/*
 * Upload view: starts the service, previews a DbImage, takes the uploading state as an Integer
 * pair, and shows error, start or done screens.
 */
package mobi.oblevex.app.actions.views;

import androidx.core.util.Pair;

import mobi.oblevex.app.beans.DbImage;

public interface UploadViewActions extends BaseViewActions {

    void startService();

    void showPreview(DbImage dbImage);

    void changeUploadingState(Pair<Integer, Integer> pair);

    void goStart();

    void displayErrorScreenState();

    void goDone();
}
