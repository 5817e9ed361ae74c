/*
 * Base type for events carried by the bus, each holding a fixed payload reference.
 */
package app.bus;

public abstract class BusEvent {

  public final Object payload;

  public BusEvent(final Object payload) {
    this.payload = payload;
  }
}
