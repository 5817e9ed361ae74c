/*
 * Marks a 403 reply whose denial-reason header mentions vpn; reported as VPNError.
 */
package app.cache;

import com.android.volley.VolleyError;

public class VpnError extends VolleyError {
    public VpnError(String msg) {
        super(msg);
    }
}
