/*
 * Carries two flags, play and track, both set at construction.
 */
package mobi.oblevex.app.beans;

public class PlayVideoContainer {
    public boolean play;
    public boolean track;

    public PlayVideoContainer(boolean play, boolean track) {
        this.play = play;
        this.track = track;
    }
}
