/*
 * Carries no data; the type itself is the whole payload.
 */
package mobi.oblevex.app.bus.events;

public class EmptyEvent {

}
