/*
 * Pairs two contracts: ModelActions receives an image list or a pre-order response string, and
 * ViewActions receives button clicks and a photo tap carrying the chosen image.
 */
package mobi.oblevex.app.actions.presenters;

import java.util.List;

import mobi.oblevex.app.beans.ImageActions;

public interface AlbumPresenterActions {

    interface ModelActions extends BasePresenterActions.ModelActions {
        void imagesLoaded(List<ImageActions> images);

        void onPreOrderSaved(String response);
    }

    interface ViewActions extends BasePresenterActions.ViewActions {
        void onBackBtnClick();

        void onPhotoClick(ImageActions image);

        void onBtnNextClick();

        void onLowClick();
    }
}
