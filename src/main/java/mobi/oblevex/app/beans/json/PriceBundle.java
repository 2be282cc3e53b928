/*
 * Holds a pricing bundle's id, pricing model, notes and active flag in private fields that can
 * only be read, through getters, and are never set by code in this class.
 */
package mobi.oblevex.app.beans.json;

public class PriceBundle {

    private long id;
    private String pricing_model;
    private String notes;
    private boolean active;

    public long getId() {
        return id;
    }

    /**
     * Returns the snake_case pricing_model field under a camelCase getter name.
     */
    public String getPricingModel() {
        return pricing_model;
    }

    public String getNotes() {
        return notes;
    }

    public boolean isActive() {
        return active;
    }
}
