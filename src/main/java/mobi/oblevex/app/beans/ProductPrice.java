/*
 * Realm-stored price record for a product: ids, region, currency, brand, type, a flat price, item
 * and price ranges, a bundle id and a pricing model. Apart from type and pricing model, which have
 * setters, the fields can only be read after loading.
 */
package mobi.oblevex.app.beans;

import io.realm.RealmObject;

public class ProductPrice extends RealmObject {

    private String region, currency, brand, type, description, pricing_model;
    private int id, product_type, price;
    /**
     * Boxed so the stored value can be absent, unlike the other int fields.
     */
    private Integer quantity_pricing;
    private double from_price, to_price;
    private int bundle_id, from_item, to_item;

    public ProductPrice() {
    }

    public int getId() {
        return id;
    }

    public int getProduct_type() {
        return product_type;
    }

    /**
     * An absent value and a stored 0 both come back as 0, so callers cannot tell them apart.
     */
    public int getQuantity_pricing() {
        return quantity_pricing != null ? quantity_pricing : 0;
    }

    public int getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String getCurrency() {
        return currency;
    }

    public String getRegion() {
        return region;
    }

    public String getBrand() {
        return brand;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getFromItem() {
        return from_item;
    }

    public int getToItem() {
        return to_item;
    }

    public double getFromPrice() {
        return from_price;
    }

    public double getToPrice() {
        return to_price;
    }

    public int getBundleId() {
        return bundle_id;
    }

    public String getPricingModel() {
        return pricing_model;
    }

    public void setPricingModel(String pricing_model) {
        this.pricing_model = pricing_model;
    }
}
