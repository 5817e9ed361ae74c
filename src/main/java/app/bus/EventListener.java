/*
 * Listener type for the bus: an RxJava Consumer limited to BusEvent subtypes.
 */
package app.bus;

import io.reactivex.functions.Consumer;

public interface EventListener<T extends BusEvent> extends Consumer<T> {
}
