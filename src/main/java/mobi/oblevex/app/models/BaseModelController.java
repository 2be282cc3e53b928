/*
 * Shared base for model controllers. It opens the default Realm on the thread that constructs it
 * and keeps the presenter that receives callbacks. Reads return Realm query results as Flowables
 * observed on the main thread, and writes run as async Realm transactions. onDestroy has to come
 * last: it drops the presenter, so callbacks that check getPresenter() do nothing, then cancels
 * any tracked transaction and closes the Realm.
 */
package mobi.oblevex.app.models;

import android.text.TextUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.realm.Realm;
import io.realm.RealmAsyncTask;
import io.realm.RealmResults;

import java.io.File;

import mobi.oblevex.app.actions.models.BaseModelActions;
import mobi.oblevex.app.actions.presenters.BasePresenterActions;
import mobi.oblevex.app.beans.DbImage;
import mobi.oblevex.app.beans.PreOrder;
import mobi.oblevex.app.beans.ProductPrice;

class BaseModelController<T extends BasePresenterActions.ModelActions> implements BaseModelActions {
    protected Realm realm;
    private T presenter;
    private RealmAsyncTask asyncTransaction;

    BaseModelController(T presenter) {
        this.presenter = presenter;
        // A Realm instance is tied to the thread that opened it, so the controller has to be used,
        // and onDestroy called, on that same thread.
        realm = Realm.getDefaultInstance();
    }

    protected T getPresenter() {
        return presenter;
    }

    protected void cancelAsyncTransaction() {
        // After a cancel the reference is cleared, so a second call does nothing.
        if (asyncTransaction != null && !asyncTransaction.isCancelled()) {
            asyncTransaction.cancel();
            asyncTransaction = null;
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is cleared first, so callbacks from transactions still running find null
        // and skip their work.
        presenter = null;
        cancelAsyncTransaction();
        realm.close();
    }

    @Override
    public Flowable<PreOrder> getPreOrder(String id) {
        // Every PreOrder is loaded and map picks the one whose id matches, which is a linear scan
        // each time the results change.
        return realm.where(PreOrder.class)
                .findAllAsync()
                .asFlowable()
                .filter(RealmResults::isLoaded)
                .map(pOrders -> {
                    if (pOrders != null) {
                        for (PreOrder pOrder : pOrders) {
                            if (pOrder.getId().equals(id)) return pOrder;
                        }
                    }
                    return null;
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Flowable<RealmResults<ProductPrice>> getPrice(String region) {
        // Only prices whose region field equals region exactly are returned, and the Flowable
        // emits again whenever they change.
        return realm.where(ProductPrice.class)
                .equalTo("region", region)
                .findAllAsync()
                .asFlowable()
                .filter(RealmResults::isLoaded)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void deletePreOrder(String id) {
        // Files are removed inside the transaction, before the row is deleted, while the image
        // paths can still be read.
        realm.executeTransactionAsync(r -> {
            PreOrder pOrder = r.where(PreOrder.class).equalTo("id", id).findFirst();
            // A network image's local download and any cropped copy are deleted, as in
            // updatePreOrder, and file errors are ignored.
            for (DbImage image : pOrder.getImages()) {
                if (image.isNetwork()) {
                    try {
                        new File(image.getImageData()).delete();
                    } catch (Exception ex) {
                    }
                }
                if (!TextUtils.isEmpty(image.getCroppedImageData())) {
                    try {
                        new File(image.getCroppedImageData()).delete();
                    } catch (Exception ex) {
                    }
                }
            }
            // Only the PreOrder row is deleted here, and its DbImage rows are not removed by this
            // call.
            pOrder.deleteFromRealm();
        }, e -> {
            // There is no success callback, so the presenter only hears about errors.
            if (getPresenter() != null) getPresenter().onError(e);
        });
    }

    @Override
    public void deleteAllPreOrders() {
        realm.executeTransactionAsync(r -> {
            // Every PreOrder row is deleted with no success or error callback and, unlike in
            // deletePreOrder, no image files are removed.
            r.where(PreOrder.class).findAll().deleteAllFromRealm();
        }, null, null);
    }
}
