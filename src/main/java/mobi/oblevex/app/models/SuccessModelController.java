/*
 * Adds nothing to BaseModelController beyond handing it the success presenter; no model operations
 * are defined here.
 */
package mobi.oblevex.app.models;

import mobi.oblevex.app.actions.models.SuccessModelActions;
import mobi.oblevex.app.actions.presenters.SuccessPresenterActions;

public class SuccessModelController extends BaseModelController<SuccessPresenterActions.ModelActions>
        implements SuccessModelActions {

    public SuccessModelController(SuccessPresenterActions.ModelActions presenter) {
        super(presenter);
    }
}
