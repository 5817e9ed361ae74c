package app.cache;

public class ApiRetryPolicy extends c2.e_2 {

    public ApiRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }

    /**
     * Returning false here changes the base retry policy's behaviour.
     */
    @Override
    protected boolean d() {
        return false;
    }
}
