/*
 * Callback for receiving message text one string at a time, plus a final signal when done.
 */
package verification;

public interface SmsListener {
        void onMessage(String message);
        void onFinished();
    }
