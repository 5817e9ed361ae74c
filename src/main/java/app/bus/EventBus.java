/*
 * Process-wide publish/subscribe hub: posted events go into one subject, and each listener gets
 * its own type-filtered subscription, stored under the listener itself. A listener is registered
 * at most once, and unsubscribing disposes that subscription.
 */
package app.bus;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

public final class EventBus {
  private static final EventBus instance = new EventBus();

  /**
   * A PublishSubject delivers only events posted after a listener subscribes; earlier events are
   * not replayed.
   */
  private final PublishSubject<BusEvent> subject = PublishSubject.create();
  private final Map<Consumer<?>, Disposable> subscriptions = new HashMap<>();

  private EventBus() {
  }

  public static EventBus getInstance() {
    return instance;
  }

  public <T extends BusEvent> void post(final T e) {
    subject.onNext(e);
  }

  public <T extends BusEvent> void subscribe(final Class<T> eventClass,
      final EventListener<T> listener, final boolean mainThread) {
    // A listener already registered is ignored, so the event class and thread choice from its
    // first call stay in force.
    if (subscriptions.containsKey(listener)) {
      return;
    }

    // Events of the given class reach the listener on the scheduler picked by mainThread.
    final Disposable subscription = subject.ofType(eventClass)
        .subscribeOn(Schedulers.io())
        .observeOn(mainThread ? AndroidSchedulers.mainThread() : Schedulers.io())
        .subscribe(listener);
    subscriptions.put(listener, subscription);
  }

  public <T extends BusEvent> void unsubscribe(final EventListener<T> listener) {
    final Disposable subscription = subscriptions.get(listener);
    subscriptions.remove(listener);

    // The subscription is null when the listener was never registered, so the call then does
    // nothing.
    if (subscription != null && !subscription.isDisposed()) {
      subscription.dispose();
    }
  }
}
