/*
 * Marker event with no data. The private constructor passes null as the payload, so instances come
 * only from create().
 */
package app.events;

import app.bus.BusEvent;

/**
 * Posted on the EventBus when a request fails for lack of network; it carries no payload.
 */
public class NetworkErrorEvent extends BusEvent {

    private NetworkErrorEvent() {
        super(null);
    }

    public static NetworkErrorEvent create() {
        return new NetworkErrorEvent();
    }
}
