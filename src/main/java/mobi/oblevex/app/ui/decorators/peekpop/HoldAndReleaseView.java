/*
 * Pairs a view with an adapter position and a Timer. After a delay, the timer registers this
 * object as the current one on a PeekAndPop and fires that object's hold event for the view and
 * position. The most recent timer is kept and exposed through package-private accessors.
 */
package mobi.oblevex.app.ui.decorators.peekpop;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class HoldAndReleaseView {
    private View view;
    private int position;
    private Timer holdAndReleaseTimer;

    HoldAndReleaseView(View v) {
        this.view = v;
        // -1 marks that no position has been assigned yet. startHoldAndReleaseTimer or setPosition
        // replaces it.
        this.position = -1;
        this.holdAndReleaseTimer = new Timer();
    }

    /**
     * Each call creates a new Timer and overwrites the stored one without cancelling the earlier
     * timer. The task runs on the Timer's background thread after delay milliseconds. It uses the
     * captured position argument, so a later setPosition does not change what gets reported.
     */
    void startHoldAndReleaseTimer(final PeekAndPop peekAndPop, final int position, final long delay) {
        Timer timer = new Timer();
        this.position = position;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                peekAndPop.setCurrentHoldAndReleaseView(HoldAndReleaseView.this);
                peekAndPop.triggerOnHoldEvent(view, position);
            }
        }, delay);
        this.holdAndReleaseTimer = timer;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    Timer getHoldAndReleaseTimer() {
        return holdAndReleaseTimer;
    }

    void setHoldAndReleaseTimer(Timer holdAndReleaseTimer) {
        this.holdAndReleaseTimer = holdAndReleaseTimer;
    }
}
