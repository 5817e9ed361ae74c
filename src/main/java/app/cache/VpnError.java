package app.cache;

import c2.u_2;

/**
 * Access denied for VPN use; shown as VPNError.
 */
public class VpnError extends u_2 {
    public VpnError(String msg) {
        super(msg);
    }
}
