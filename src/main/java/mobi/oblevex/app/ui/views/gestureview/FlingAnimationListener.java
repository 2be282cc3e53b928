/*
 * Receives the offset of each fling step, then one completion call when the fling stops.
 */
package mobi.oblevex.app.ui.views.gestureview;

public interface FlingAnimationListener {

	public void onMove(float moveX, float moveY);

	public void onComplete();

}
