// Stand-in for the Google Play services app of a phone, which a JVM test lacks: a Robolectric shadow of the served
// GoogleApiAvailability that answers the app's availability check (isGooglePlayServicesAvailable(context)) as a device
// with current Play services does. The library's own check before it binds one of Play services' services (the same
// method with the API's minimum version) keeps the host's answer: the host has none of those services, so such calls
// fail at once, as before, save those the stand-ins beside this one take over (standin.maps, standin.location).
// Registered in src/test/resources/robolectric.properties.
package standin.google;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
public class PlayServicesStandIn {
    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
        // This always gives SUCCESS, whatever the context, where the real check inspects the
        // installed Play services package and its version.
        return ConnectionResult.SUCCESS;
    }
}
