package app.cache;

import c2.u_2;

/**
 * Server rejected the client with a 400; shown as UpdateError.
 */
public class UpdateRequiredError extends u_2 {
    public UpdateRequiredError(String message) {
        super(message);
    }
}
