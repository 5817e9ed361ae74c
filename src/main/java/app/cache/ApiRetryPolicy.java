/*
 * Keeps the timeout of DefaultRetryPolicy but reports no attempt remaining, so Volley's retry step
 * always gives up on the first failure.
 */
package app.cache;

import com.android.volley.DefaultRetryPolicy;

public class ApiRetryPolicy extends DefaultRetryPolicy {

    public ApiRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }

    @Override
    protected boolean hasAttemptRemaining() {
        return false;
    }
}
