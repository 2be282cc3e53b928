/*
 * Realm-stored pre-order keyed by id and holding its images. price is marked Ignore, so it lives
 * only in memory and is not stored by Realm.
 */
package mobi.oblevex.app.beans;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class PreOrder extends RealmObject {

    @PrimaryKey
    private String id;

    private RealmList<DbImage> images;

    @Ignore
    private float price;

    /**
     * Realm requires a public no-argument constructor to create instances.
     */
    public PreOrder() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public RealmList<DbImage> getImages() {
        return images;
    }

    public void setImages(RealmList<DbImage> images) {
        this.images = images;
    }

    /**
     * Sums each image's count. For example, counts 1 and 3 give 4, and an empty list gives 0.
     * images must be non-null.
     */
    public int getImagesCount() {
        int imagesCount = 0;
        for (DbImage image : images) {
            imagesCount += image.getCount();
        }
        return imagesCount;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
