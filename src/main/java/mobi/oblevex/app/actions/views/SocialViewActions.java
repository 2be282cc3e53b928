/*
 * Its single method shows or hides the Instagram block.
 */
package mobi.oblevex.app.actions.views;

public interface SocialViewActions extends BaseViewActions {

    void showInstagramBlock(boolean show);
}
