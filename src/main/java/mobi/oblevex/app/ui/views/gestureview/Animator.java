package mobi.oblevex.app.ui.views.gestureview;

/**
 * A thread which is used to instigate settle animations for GestureImageView
 * objects. It should be stopped using the finish() method when the
 * GestureImageView is no longer used.
 * 
 */
public class Animator extends Thread {

	private GestureImageView view;
	private boolean running = false;
	private boolean active = false;
	private Animation animation;
	private long lastTime = -1;

	public Animator(GestureImageView view, String name) {
		super(name);
		this.view = view;
	}

	@Override
	public void run() {
		running = true;
		while (running) {
			// Each frame passes the milliseconds elapsed since the previous frame, or since
			// activate().
			while (active && animation != null) {
				long now = System.currentTimeMillis();
				active = animation.update(view, now - lastTime);
				view.redraw();
				lastTime = now;
				// Waits in 32 ms steps until waitForDraw returns true or active turns false.
				while (active) {
					try {
						if (view.waitForDraw(32)) {
							break;
						}
					} catch (InterruptedException e) {
						// Interrupted while waiting for the draw, stop the animation
						active = false;
					}
				}
			}
			synchronized (this) {
				// running and active are re-checked under the lock, so a finish() or activate()
				// that ran since the loop above does not leave the thread waiting.
				if (running && !(active && animation != null)) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

	public synchronized void finish() {
		running = false;
		active = false;
		this.notifyAll();
	}

	/**
	 * Starts playing the given animation adjusting the view's matrix.
	 */
	public void play(Animation animation) {
		if (active) {
			cancel();
		}
		this.animation = animation;
		activate();
	}

	/**
	 * Reactivates the animator allowing it to carry on animating the view.
	 */
	public synchronized void activate() {
		// Resetting lastTime keeps the first frame from using the initial -1 or a stale time.
		lastTime = System.currentTimeMillis();
		active = true;
		this.notifyAll();
	}

	/**
	 * Cancels the current animation, if there is one.
	 */
	public void cancel() {
		active = false;
	}

}
