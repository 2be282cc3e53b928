/*
 * Connects a gallery presenter to its sources: ModelActions receives device and Facebook album
 * lists, Instagram load and token-saved flags, images and a pre-order response, while ViewActions
 * receives navigation, photo taps and source checks.
 */
package mobi.oblevex.app.actions.presenters;

import java.util.List;

import mobi.oblevex.app.beans.AlbumActions;
import mobi.oblevex.app.beans.ImageActions;

public interface GalleryPresenterActions {

    interface ModelActions extends BasePresenterActions.ModelActions {
        void deviceAlbumLoaded(List<AlbumActions> albums);

        void onFbAlbumsLoaded(List<AlbumActions> albums);

        void onInstagramAlbumsLoaded(boolean loaded);

        void onInstagramTokenSaved(boolean saved);

        void imagesLoaded(List<ImageActions> listImageActions);

        void onPreOrderSaved(String response);
    }

    interface ViewActions extends BasePresenterActions.ViewActions {

        void onBtnNextClick();

        /**
         * source is a plain int, and the values it may take are not fixed here.
         */
        void onPhotoClick(ImageActions image, int source);

        void onBtnInviteClick();

        void checkInst(boolean loaded);

        void checkFb(List<AlbumActions> albums);

        void loadDeviceAlbums();

        void goBack();

        void goReview();
    }
}
