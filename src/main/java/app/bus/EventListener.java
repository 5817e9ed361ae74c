package app.bus;

import xh.d_2;

/**
 * Listeners are map keys, so their equals and hashCode decide duplicate detection.
 */
public interface EventListener<T extends BusEvent> extends d_2<T> {
}
