/*
 * Carries a progress count out of a total, both fixed at construction, and returns them as raw
 * ints, as text or as a pair.
 */
package mobi.oblevex.app.bus.events;

import androidx.core.util.Pair;

public class ProgressEvent {

    private int all;
    private int progress;

    public ProgressEvent(int all, int progress) {
        this.all = all;
        this.progress = progress;
    }

    public int getAll() {
        return all;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Formats progress first, then total: progress 3 with all 10 gives "3/10".
     */
    public String getString() {
        return String.valueOf(progress) + "/" + String.valueOf(all);
    }

    /**
     * Pair order is (progress, all): first is the done count, second the total, the reverse of the
     * constructor's argument order.
     */
    public Pair<Integer, Integer> getPair() {
        return new Pair<>(progress, all);
    }
}
