/*
 * Non-instantiable holder of string resource ids for error handling. The values are compile-time
 * ids, not message texts.
 */
package app.res;

import com.velrelin.carlo.R;

/**
 * String resources for the messages ApiRequest hands to its error listener.
 */
public final class ErrorStrings {
    public static final int authenticationError = R.string.error_authentication;
    public static final int vpnError = R.string.error_vpn;
    public static final int serverError = R.string.error_server;
    public static final int timeoutError = R.string.error_timeout;

    private ErrorStrings() {
    }
}
