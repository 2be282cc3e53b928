/*
 * Adds nothing to BaseModelController beyond handing it the upload presenter; no model operations
 * are defined here.
 */
package mobi.oblevex.app.models;

import mobi.oblevex.app.actions.models.UploadModelActions;
import mobi.oblevex.app.actions.presenters.UploadPresenterActions;

public class UploadModelController extends BaseModelController<UploadPresenterActions.ModelActions>
        implements UploadModelActions {

    public UploadModelController(UploadPresenterActions.ModelActions presenter) {
        super(presenter);
    }
}
