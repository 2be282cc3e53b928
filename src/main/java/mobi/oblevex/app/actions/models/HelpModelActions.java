/*
 * Help model contract: adds promo validation to the inherited pre-order and price queries.
 */
package mobi.oblevex.app.actions.models;

public interface HelpModelActions extends BaseModelActions {

    void validatePromo(String promo);
}
