package mobi.oblevex.app.ui.views.gestureview;

/**
 * An animation which acts like a fling, sending the view by smaller and smaller
 * amounts per unit time in the matrix until it has almost stopped.
 * 
 */
public class FlingAnimation implements Animation {

	private float velocityX;
	private float velocityY;
	private float factor = 0.95f;
	private float threshold = 10f;
	private FlingAnimationListener listener;

	@Override
	public boolean update(GestureImageView view, long duration) {
		// Duration is in milliseconds, so a velocity of 1000 over 16 ms moves 16.
		float dx = (duration / 1000f * velocityX);
		float dy = (duration / 1000f * velocityY);
		// The decay is applied per frame, whatever the frame's length.
		velocityX = velocityX * factor;
		velocityY = velocityY * factor;
		// The fling stops once both axes reach 10 or less, so a fling along one axis decays
		// along it.
		boolean stillMoving = Math.abs(velocityX) > threshold
				|| Math.abs(velocityY) > threshold;
		if (listener != null) {
			listener.onMove(dx, dy);
			// onComplete follows the final onMove in the same update.
			if (!stillMoving) {
				listener.onComplete();
			}
		}
		return stillMoving;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}

}
