// Stand-in for the fused location provider of Google Play services, which a JVM test lacks: a Robolectric shadow of the
// served FusedLocationProviderClient that takes its fixes from the device's own LocationManager (GPS), where
// Robolectric lets a test place the device. A request gets the last known fix at once, if there is one, then each new
// one until it is removed. Registered in src/test/resources/robolectric.properties.
package standin.location;

import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@Implements(value = FusedLocationProviderClient.class, isInAndroidSdk = false)
public class FusedLocationStandIn {
    @RealObject
    private FusedLocationProviderClient client;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    @Implementation
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        listeners.put(callback, listener);
        LocationManager device = client.getApplicationContext().getSystemService(LocationManager.class);
        // Only the GPS provider feeds updates, and only the request's interval is read; its
        // priority and other fields are ignored, unlike the fused provider, which picks its
        // sources by the request's priority.
        device.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, listener, looper);
        android.location.Location last = device.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) new Handler(looper).post(() -> listener.onLocationChanged(last));
        return Tasks.forResult(null);
    }

    @Implementation
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) client.getApplicationContext().getSystemService(LocationManager.class).removeUpdates(listener);
        return Tasks.forResult(null);
    }
}
