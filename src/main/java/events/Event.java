/*
 * The handled flag lives in the event object, not in the observer, so when several observers share
 * one Event only the first to read it gets the value.
 */
package events;

/**
 * A value held in LiveData that is meant to be handled once, such as a message or a navigation
 * step; observers reattached after a configuration change do not get it again.
 */
public class Event<T> {
    private final T content;
    private boolean handled = false;

    public Event(T content) {
        this.content = content;
    }

    /** The value the first time; null once it has been handled. */
    public T getContentIfNotHandled() {
        if (handled) {
            return null;
        }
        handled = true;
        return content;
    }
}
