/*
 * ModelActions receives a CreateCardHolderResponse or an address-saved signal; ViewActions takes a
 * data request whose boolean flags whether address data is wanted, and a next click.
 */
package mobi.oblevex.app.actions.presenters;

import mobi.oblevex.app.beans.json.CreateCardHolderResponse;

public interface EditDataPresenterActions {

    interface ModelActions extends BasePresenterActions.ModelActions {
        void created(CreateCardHolderResponse response);

        void onAddressSaved();
    }

    interface ViewActions extends BasePresenterActions.ViewActions {
        void requestData(boolean isAddress);

        void onNextClick();
    }
}
