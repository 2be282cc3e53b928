/*
 * Marker model contract declaring nothing beyond what BaseModelActions gives.
 */
package mobi.oblevex.app.actions.models;

public interface UploadModelActions extends BaseModelActions {
}
