package app.bus;

import java.util.HashMap;
import java.util.Map;

import xh.d_2;

/**
 * Process-wide singleton; subscriptions are keyed by listener identity, so one listener holds at
 * most one subscription.
 */
public final class EventBus {
  private static final EventBus instance = new EventBus();

  private final ii.a_2<BusEvent> subject = ii.a_2.r();
  private final Map<d_2<?>, vh.b_2> subscriptions = new HashMap<>();

  private EventBus() {
  }

  public static EventBus getInstance() {
    return instance;
  }

  public <T extends BusEvent> void post(final T e) {
    subject.h(e);
  }

  public <T extends BusEvent> void subscribe(final Class<T> eventClass,
      final EventListener<T> listener, final boolean mainThread) {
    // A listener already registered keeps its first subscription; later calls with another class
    // or thread choice are ignored.
    if (subscriptions.containsKey(listener)) {
      return;
    }

    // Events of the given class reach the listener on the scheduler picked by mainThread.
    final vh.b_2 subscription = subject.l(eventClass)
        .p(hi.a_2.a())
        .j(mainThread ? uh.a_2.a() : hi.a_2.a())
        .m(listener);
    subscriptions.put(listener, subscription);
  }

  public <T extends BusEvent> void unsubscribe(final EventListener<T> listener) {
    // Removing an unknown listener does nothing; an already disposed subscription is not disposed
    // again.
    final vh.b_2 subscription = subscriptions.get(listener);
    subscriptions.remove(listener);

    if (subscription != null && !subscription.f()) {
      subscription.c();
    }
  }
}
