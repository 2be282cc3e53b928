package mobi.oblevex.app.ui.views.gestureview;

/** A simple object that can contain state with regard to animating the matrix
 * of a GestureImageView.
 * 
 */
public interface Animation {

	/**
	 * Updates the view each frame by the number of milliseconds given.
	 * Returns whether the animation should continue.
	 */
	public boolean update(GestureImageView view, long duration);

}
