package mobi.oblevex.app.actions.models;

import io.reactivex.Flowable;
import io.realm.RealmResults;

import mobi.oblevex.app.beans.PreOrder;
import mobi.oblevex.app.beans.ProductPrice;

/**
 * What every model controller offers its presenter: the stored pre-orders and prices.
 */
public interface BaseModelActions {

    void onDestroy();

    Flowable<PreOrder> getPreOrder(String id);

    Flowable<RealmResults<ProductPrice>> getPrice(String region);

    void deletePreOrder(String id);

    void deleteAllPreOrders();
}
