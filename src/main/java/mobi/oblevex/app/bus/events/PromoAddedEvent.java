/*
 * Carries one int tagged with the Activity annotation, whose constants are MAIN 1, REVIEW 2 and
 * GALLERY 3.
 */
package mobi.oblevex.app.bus.events;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PromoAddedEvent {

    @Activity
    private int activity;

    public PromoAddedEvent(@Activity int activity) {
        this.activity = activity;
    }

    public int getActivity() {
        return activity;
    }

    /**
     * SOURCE retention drops the annotation at compile time, so nothing rejects other ints at run
     * time; it serves source-level checks only.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Activity {
        int MAIN = 1;
        int REVIEW = 2;
        int GALLERY = 3;
    }
}
