/*
 * Edit-data model contract: creating a card holder and saving an address are keyed by a uuid, and
 * addresses are read back as a Flowable.
 */
package mobi.oblevex.app.actions.models;

import io.reactivex.Flowable;
import io.realm.RealmResults;

import mobi.oblevex.app.beans.Address;
import mobi.oblevex.app.beans.ShippingAddress;

public interface EditDataModelActions extends BaseModelActions {

    void createCardHolder(String uuid, String email, String cardToken);

    Flowable<RealmResults<ShippingAddress>> getAddress();

    void saveAddress(String uuid, Address address);
}
