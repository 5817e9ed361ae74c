/*
 * Saves a push token for one SDK instance when it differs from the stored one, then notifies the
 * token registration manager and tracks a TOKEN_EVENT. onNewToken first checks that the instance's
 * token storage is enabled, then hands off to processToken2, which does the read, compare and save
 * under a per-controller lock. Log messages are built lazily by small local classes passed to the
 * logger.
 */
package push.fcm;

import android.content.Context;

import analytics.AnalyticsHelper;

import cj.g_2;

import events.EventProperties;

import ki.t_2;

import logging.ToastHelper;

import model.PushType;
import model.SdkInstance;

import repository.TokenRepository;

import tokens.TokenRegistrationManager;

import app.util.j_2;
import app.util.k_2;

public final class FcmController {
    private final SdkInstance sdkInstance;

    private final String tag;

    private final Object lock;

    public FcmController(SdkInstance sdkInstance) {
        j_2.f(sdkInstance, "sdkInstance");
        this.sdkInstance = sdkInstance;
        this.tag = "FCM_6.2.0_FcmController";
        this.lock = new Object();
    }

    /**
     * Static accessor so the local log classes can read the tag through FcmController.this.
     */
    public static final String getTag(FcmController $this) {
        return $this.tag;
    }

    private final void processToken2(Context context, String token, String registeredBy) {
        // When g_2.n(token) is true, nothing is logged, saved or sent.
        if (g_2.n(token)) {
            return;
        }

        final class ProcessTokenStartLog extends k_2<String> implements ui.a_2<String> {
            ProcessTokenStartLog() {
                super(0);
            }

            @Override
            public final String invoke() {
                return FcmController.getTag(FcmController.this) + " processToken() : Will try to process push token. Token:" + token + " registered by: " + registeredBy;
            }

        }

        ToastHelper.log$default(sdkInstance.logger, 0, null, new ProcessTokenStartLog(), 3, null);

        try {
            // Holding the lock across read, compare and save keeps two callers from interleaving,
            // so the same token arriving twice at once is saved, announced and tracked only once.
            synchronized (lock) {
                TokenRepository storage = FcmControllerProvider.instance.getTokenStorage(context, sdkInstance);
                String oldId = storage.getPushToken();
                // updating is true only when j_2.a(token, oldId) is false; the order is then save,
                // notify the registration manager, track the event.
                boolean updating = !j_2.a(token, oldId);
                if (updating) {
                    storage.savePushToken(token);
                    TokenRegistrationManager.instance.notifyTokenChanged(context, sdkInstance, PushType.FCM);
                    sendTokenEvent(registeredBy, context);
                }

                final class ProcessTokenUpdateLog extends k_2<String> implements ui.a_2<String> {
                    ProcessTokenUpdateLog() {
                        super(0);
                    }

                    @Override
                    public final String invoke() {
                        return FcmController.getTag(FcmController.this) + " processToken() oldId: = " + oldId + " token = " + token + "--updating[true/false]: " + updating;
                    }

                }

                ToastHelper.log$default(sdkInstance.logger, 0, null, new ProcessTokenUpdateLog(), 3, null);
                t_2 unit = t_2.a;
            }
        } catch (Exception e) {
            final class ProcessTokenErrorLog extends k_2<String> implements ui.a_2<String> {
                ProcessTokenErrorLog() {
                    super(0);
                }

                @Override
                public final String invoke() {
                    return j_2.m(FcmController.getTag(FcmController.this), " processToken() : ");
                }

            }

            // Any exception from the block is logged with the exception and swallowed, so the
            // caller gets no sign of failure.
            sdkInstance.logger.log(1, e, new ProcessTokenErrorLog());
        }

    }

    /**
     * Tracks the event as non-interactive, tagged with who registered the token, under this SDK
     * instance's id.
     */
    private final void sendTokenEvent(String registeredBy, Context context) {
        EventProperties data = new EventProperties();
        data.addAttribute("registered_by", registeredBy);
        data.setNonInteractive();
        AnalyticsHelper.instance.trackEvent(context, "TOKEN_EVENT", data, this.sdkInstance.getInstanceMeta().getInstanceId());
    }

    public final void onNewToken(Context context, String token, String registeredBy) {
        j_2.f(context, "context");
        j_2.f(token, "token");
        j_2.f(registeredBy, "registeredBy");
        // A disabled token storage drops the token without any log.
        if (!FcmControllerProvider.instance.getTokenStorage(context, sdkInstance).isEnabled()) {
            return;
        }
        processToken2(context, token, registeredBy);
    }
}
