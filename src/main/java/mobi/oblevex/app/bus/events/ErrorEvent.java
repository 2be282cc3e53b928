/*
 * Pairs an exception with a boxed position, both fixed at construction and read back through
 * getters.
 */
package mobi.oblevex.app.bus.events;

public class ErrorEvent {

    private Exception exception;
    /**
     * Integer rather than int, so the constructor accepts null for the position.
     */
    private Integer position;

    public ErrorEvent(Exception exception, Integer position) {
        this.exception = exception;
        this.position = position;
    }

    public Exception getException() {
        return exception;
    }

    public Integer getPosition() {
        return position;
    }
}
