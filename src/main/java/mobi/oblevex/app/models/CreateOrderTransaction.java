package mobi.oblevex.app.models;

import io.realm.Realm;

/**
 * Holds every order value in final fields so that the Realm write uses the values given at
 * construction. The values are not re-read when the write runs later.
 */
public final class CreateOrderTransaction implements Realm.Transaction {
    private final ReviewImagesModelController controller;
    private final String concierge;
    private final String description;
    private final String discountSize;
    private final String token;
    private final int type;
    private final int size;
    private final int scene;
    private final int idUser;
    private final long timestamp;
    private final String quoteId;
    private final String urlDesign;

    public CreateOrderTransaction(ReviewImagesModelController controller,
                                  String concierge,
                                  String description,
                                  String discountSize,
                                  String token,
                                  int type,
                                  int size,
                                  int scene,
                                  int idUser,
                                  long timestamp,
                                  String quoteId,
                                  String urlDesign) {
        this.controller = controller;
        this.concierge = concierge;
        this.description = description;
        this.discountSize = discountSize;
        this.token = token;
        this.type = type;
        this.size = size;
        this.scene = scene;
        this.idUser = idUser;
        this.timestamp = timestamp;
        this.quoteId = quoteId;
        this.urlDesign = urlDesign;
    }

    /**
     * Realm calls this with the realm of the open write transaction. All writes must go through
     * that instance, and any exception thrown here cancels the write when it is run by
     * executeTransaction.
     */
    @Override
    public final void execute(Realm realm) {
        this.controller.createOrderInTransaction(this.concierge,
                this.description, this.discountSize, this.token, this.type,
                this.size, this.scene, this.idUser, this.timestamp,
                this.quoteId, this.urlDesign, realm);
    }
}
