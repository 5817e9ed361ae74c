// Stand-in for the Google Maps renderer, the maps module that the served play-services-maps library loads from Google
// Play services on a phone, which a JVM test lacks. A Robolectric shadow of the library's module loader (its
// obfuscated class zzca) hands the library a small renderer instead; the served SupportMapFragment, GoogleMap, Marker,
// CameraUpdateFactory and BitmapDescriptorFactory then run as on a phone and call the app back. The renderer keeps each
// map's markers, camera and listeners. Its map view shows one row per marker (title and icon; a click on it is a click
// on the marker), a my-location button tagged "GoogleMapMyLocationButton" as the renderer's own, shown while the
// my-location layer is on, and takes a click elsewhere as a click on the map at the camera's target. Registered in
// src/test/resources/robolectric.properties.
package standin.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzal;
import com.google.android.gms.maps.internal.zzar;
import com.google.android.gms.maps.internal.zzat;
import com.google.android.gms.maps.internal.zzax;
import com.google.android.gms.maps.internal.zzf;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

// The library's obfuscated interfaces of the module: zzf its entry point, zzi the bitmap descriptor factory, zzx a marker;
// zzar the map-ready callback, zzat the marker-click, zzal the map-click and zzax the my-location-button listener.
@Implements(className = "com.google.android.gms.maps.internal.zzca", isInAndroidSdk = false)
public class MapsStandIn {
    private static final zzf MODULE = proxy(zzf.class, (name, args) -> {
        switch (name) {
            case "zze": // the camera update factory
                return proxy(ICameraUpdateFactoryDelegate.class, MapsStandIn::cameraUpdate);
            case "zzj": // the bitmap descriptor factory: a descriptor wraps the Bitmap or the drawable's resource id
                return proxy(zzi.class, (n, a) -> ObjectWrapper.wrap(a[0]));
            case "zzf": // a SupportMapFragment's delegate
                return new MapState().fragment;
            default:
                return null;
        }
    });

    /** The library's module loader: the renderer here, never Play services'. */
    @Implementation
    protected static zzf zza(Context context, MapsInitializer.Renderer renderer) {
        return MODULE;
    }

    /** A camera update is the camera position it leads to. */
    private static Object cameraUpdate(String name, Object[] a) {
        if (name.equals("newLatLngZoom")) {
            return ObjectWrapper.wrap(CameraPosition.fromLatLngZoom((LatLng) a[0], (Float) a[1]));
        }
        if (name.equals("newLatLngBoundsWithSize")) {
            // The zoom at which the bounds fill the view less its padding (256 px a world at zoom 0).
            LatLngBounds b = (LatLngBounds) a[0];
            int pad = (Integer) a[3];
            double span = Math.max(b.northeast.longitude - b.southwest.longitude, b.northeast.latitude - b.southwest.latitude);
            double pixels = Math.max(1, Math.min((Integer) a[1], (Integer) a[2]) - 2.0 * pad);
            // The real renderer works in the Mercator projection, but here latitude scales like
            // longitude and the larger span wins. A 10° span in a 600×400 view with no padding
            // gives log2(400·360/2560) = log2(56.25) ≈ 5.81, and a zero span counts as 1e-6° and
            // clamps to 21.
            double zoom = Math.log(pixels * 360 / (256 * Math.max(span, 1e-6))) / Math.log(2);
            return ObjectWrapper.wrap(CameraPosition.fromLatLngZoom(b.getCenter(), (float) Math.max(0, Math.min(21, zoom))));
        }
        // Only newLatLngZoom and newLatLngBounds with a size are served here; any other update,
        // such as a zoom or scroll step, throws, though the real factory supports them.
        throw new UnsupportedOperationException("camera update " + name);
    }

    /** One map: the delegates of its fragment and of the map, its markers, camera, listeners and view. */
    private static final class MapState {
        final IMapFragmentDelegate fragment = proxy(IMapFragmentDelegate.class, this::onFragment);
        final IGoogleMapDelegate map = proxy(IGoogleMapDelegate.class, this::onMap);
        final List<Pin> pins = new ArrayList<>();
        CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
        Pin infoWindow;
        boolean myLocation;
        zzat markerClick;
        zzal mapClick;
        zzax myLocationClick;
        LinearLayout rows;
        ImageView myLocationButton;

        private Object onFragment(String name, Object[] a) {
            switch (name) {
                case "onCreateView":
                    return ObjectWrapper.wrap(createView(((LayoutInflater) ObjectWrapper.unwrap((IObjectWrapper) a[0])).getContext()));
                case "getMapAsync": // the map is ready once the caller's turn on the main thread ends
                    zzar ready = (zzar) a[0];
                    new Handler(Looper.getMainLooper()).post(() -> remote(() -> ready.zzb(map)));
                    return null;
                case "getMap":
                    return map;
                case "isReady":
                    return true;
                default:
                    return null;
            }
        }

        private Object onMap(String name, Object[] a) {
            switch (name) {
                case "addMarker":
                    Pin pin = new Pin((MarkerOptions) a[0]);
                    pins.add(pin);
                    show();
                    return pin.marker;
                case "clear":
                    pins.clear();
                    infoWindow = null;
                    show();
                    return null;
                case "animateCamera":
                // animateCamera jumps at once and never calls a given callback, unlike the real
                // renderer, which animates and reports finish or cancel.
                case "moveCamera":
                    camera = ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                    return null;
                case "getCameraPosition":
                    return camera;
                case "setMyLocationEnabled":
                    myLocation = (Boolean) a[0];
                    show();
                    return null;
                case "isMyLocationEnabled":
                    return myLocation;
                case "setOnMarkerClickListener":
                    markerClick = (zzat) a[0];
                    return null;
                case "setOnMapClickListener":
                    mapClick = (zzal) a[0];
                    return null;
                case "setOnMyLocationButtonClickListener":
                    myLocationClick = (zzax) a[0];
                    return null;
                case "setMapStyle":
                    // The style is never parsed, so this reports success even for JSON that Play
                    // services would reject with false.
                    return true;
                case "getUiSettings":
                    // UI settings are accepted and ignored, and their getters give false or 0
                    // through proxy's defaults.
                    return proxy(IUiSettingsDelegate.class, (n, x) -> null);
                // Other map calls, such as adding a polyline or circle, do nothing and return null
                // or a zero value.
                default:
                    return null;
            }
        }

        private View createView(Context context) {
            RelativeLayout view = new RelativeLayout(context);
            view.setOnClickListener(v -> remote(() -> {
                if (mapClick != null) mapClick.zzb(camera.target);
            }));
            rows = new LinearLayout(context);
            rows.setOrientation(LinearLayout.VERTICAL);
            view.addView(rows);
            myLocationButton = new ImageView(context);
            myLocationButton.setTag("GoogleMapMyLocationButton");
            myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
            RelativeLayout.LayoutParams corner = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            corner.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            corner.addRule(RelativeLayout.ALIGN_PARENT_END);
            view.addView(myLocationButton, corner);
            myLocationButton.setOnClickListener(v -> remote(() -> {
                if (myLocationClick != null) myLocationClick.zzb();
            }));
            show();
            return view;
        }

        /** Shows the markers and the my-location button as they are now. */
        private void show() {
            if (rows == null) return;
            myLocationButton.setVisibility(myLocation ? View.VISIBLE : View.GONE);
            rows.removeAllViews();
            for (Pin pin : pins) {
                TextView row = new TextView(rows.getContext());
                row.setText(pin.title);
                row.setSelected(pin == infoWindow);
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(pin.icon(rows.getContext()), null, null, null);
                row.setOnClickListener(v -> remote(() -> click(pin)));
                rows.addView(row);
            }
        }

        /** A marker's click: its listener first; unless that takes it, the info window opens and the camera centres. */
        private void click(Pin pin) throws RemoteException {
            if (markerClick != null && markerClick.zzb(pin.marker)) return;
            infoWindow = pin;
            camera = new CameraPosition(pin.position, camera.zoom, 0, 0);
            show();
        }

        private final class Pin {
            final zzx marker = proxy(zzx.class, this::onMarker);
            LatLng position;
            String title;
            IObjectWrapper tag, icon;

            Pin(MarkerOptions options) {
                position = options.getPosition();
                title = options.getTitle();
                icon = options.getIcon() == null ? null : options.getIcon().zza();
            }

            Drawable icon(Context context) {
                Object image = icon == null ? null : ObjectWrapper.unwrap(icon);
                if (image instanceof Bitmap) return new BitmapDrawable(context.getResources(), (Bitmap) image);
                return image == null ? null : context.getDrawable((Integer) image);
            }

            // The marker's members by their obfuscated names (as com.google.android.gms.maps.model.Marker calls them).
            private Object onMarker(String name, Object[] a) {
                switch (name) {
                    case "zzi": // getPosition
                        return position;
                    case "zzl": // getTitle
                        return title;
                    case "zzh": // getTag
                        return tag;
                    case "zzx": // setTag
                        tag = (IObjectWrapper) a[0];
                        return null;
                    case "zzs": // setIcon
                        icon = (IObjectWrapper) a[0];
                        show();
                        return null;
                    case "zzB": // showInfoWindow
                        infoWindow = this;
                        show();
                        return null;
                    case "zzF": // isInfoWindowShown
                        return infoWindow == this;
                    case "zzC": // equals
                        return a[0] == marker;
                    case "zzg": // hashCode
                        return System.identityHashCode(this);
                    default:
                        // Marker calls not listed here, such as moving it, removing it or hiding
                        // its info window, have no effect in this stub, so a removed marker keeps
                        // its row.
                        return null;
                }
            }
        }
    }

    private interface Call {
        Object on(String name, Object[] args) throws Exception;
    }

    private interface RemoteCall {
        void run() throws RemoteException;
    }

    private static void remote(RemoteCall call) {
        try {
            call.run();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An implementation of a module interface: Object's members as for any object, the others by name. */
    private static <T> T proxy(Class<T> type, Call call) {
        return type.cast(Proxy.newProxyInstance(MapsStandIn.class.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return self == args[0];
                    case "hashCode":
                        return System.identityHashCode(self);
                    default:
                        return type.getSimpleName() + " stand-in";
                }
            }
            Object out = call.on(method.getName(), args == null ? new Object[0] : args);
            Class<?> result = method.getReturnType();
            if (out != null || !result.isPrimitive() || result == void.class) return out;
            return result == boolean.class ? (Object) false : result == int.class ? (Object) 0 : (Object) 0f;
        }));
    }
}
