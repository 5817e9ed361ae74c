/*
 * Caches one FcmController and one TokenRepository per SDK instance id in static maps, so callers
 * for the same instance share the same objects. Both getters check, lock on the class, then
 * recheck, creating an entry only when the second lookup also misses.
 */
package push.fcm;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import model.SdkInstance;

import repository.LocalTokenRepository;
import repository.TokenRepository;

import app.util.j_2;

public final class FcmControllerProvider {
    public static final FcmControllerProvider instance = new FcmControllerProvider();

    /**
     * Keyed by instance id; no code here removes entries.
     */
    private static final Map<String, FcmController> controllers = new LinkedHashMap<>();

    private static final Map<String, TokenRepository> storages = new LinkedHashMap<>();

    private FcmControllerProvider() {
    }

    public final FcmController getFcmController(SdkInstance sdkInstance) {
        j_2.f(sdkInstance, "sdkInstance");
        Map<String, FcmController> cache = controllers;
        FcmController instance;
        // The unlocked lookup skips locking once an entry exists; the locked recheck stops two
        // threads that both missed from creating two controllers.
        if ((instance = cache.get(sdkInstance.getInstanceMeta().getInstanceId())) == null) {
            synchronized (FcmControllerProvider.class) {
                cache = controllers;
                if ((instance = cache.get(sdkInstance.getInstanceMeta().getInstanceId())) == null) {
                    instance = new FcmController(sdkInstance);
                }

                // Runs on every locked pass, including when the recheck found an entry, rewriting
                // the same value.
                cache.put(sdkInstance.getInstanceMeta().getInstanceId(), instance);

            }
        }

        return instance;
    }

    public final TokenRepository getTokenStorage(Context context, SdkInstance sdkInstance) {
        j_2.f(context, "context");
        j_2.f(sdkInstance, "sdkInstance");
        Map<String, TokenRepository> cache = storages;
        TokenRepository storage;
        if ((storage = cache.get(sdkInstance.getInstanceMeta().getInstanceId())) == null) {
            synchronized (FcmControllerProvider.class) {
                cache = storages;
                if ((storage = cache.get(sdkInstance.getInstanceMeta().getInstanceId())) == null) {
                    // The repository wraps a LocalTokenRepository built from the first context
                    // seen for this instance id; later contexts are not used.
                    storage = new TokenRepository(new LocalTokenRepository(context, sdkInstance));
                }

                cache.put(sdkInstance.getInstanceMeta().getInstanceId(), storage);

            }
        }

        return storage;
    }
}
