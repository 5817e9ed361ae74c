/*
 * Marks a 400 reply whose body has status false; reported as UpdateError.
 */
package app.cache;

import com.android.volley.VolleyError;

public class UpdateRequiredError extends VolleyError {
    public UpdateRequiredError(String message) {
        super(message);
    }
}
