/*
 * Adapts a one-method Callback to Observer<Event<T>>; null events and events already handled
 * elsewhere are skipped, so the callback sees each value at most once.
 */
package events;

import androidx.lifecycle.Observer;

/**
 * Observer of Event LiveData that passes each event's value to the callback once.
 */
public class LambdaObserver<T> implements Observer<Event<T>> {

    public interface Callback<T> {
        void onEvent(T value);
    }

    private final Callback<T> callback;

    public LambdaObserver(Callback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onChanged(Event<T> event) {
        if (event == null) {
            return;
        }
        T value = event.getContentIfNotHandled();
        // A null value also covers an Event built with null content, which never reaches the
        // callback.
        if (value != null) {
            callback.onEvent(value);
        }
    }
}
