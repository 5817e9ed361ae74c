package com.velrelin.carlo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import api.customer.CommonRequest;
import api.customer.CustomerApi;

import app.cache.ApiClient;
import app.model.FriendsViewModel;
import app.model.PaymentDetailsViewModel;

import com.velrelin.carlo.views.Utils.CarloPreferences;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import com.android.volley.RequestQueue;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/** Starts the backend stand-in on the port of the app's base URL, and waits for its answers on the main looper. */
public final class Backend {
    private Backend() {
    }

    public static BackendServer start() {
        try {
            return BackendServer.start(BackendServer.DEFAULT_PORT);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper (where Volley delivers) until done says so, for at most 15 s. Where frames come only as time
     * passes (a paused choreographer), each turn moves the clock on a frame: a pending layout's sync barrier holds back
     * Volley's delivery until its frame runs.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer from the backend stand-in");
            }
            if (ShadowChoreographer.isPaused()) {
                shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until every request of the app's queue (ApiClient) has been answered and delivered. */
    public static void awaitRequests() {
        await(() -> !requestsOpen());
    }

    /** Whether a request of the app's queue is still unanswered or its answer undelivered. */
    static boolean requestsOpen() {
        RequestQueue queue = ApiClient.getInstance(RuntimeEnvironment.getApplication()).getQueue();
        // Volley's filter sees each request still in the queue; none is cancelled.
        AtomicInteger open = new AtomicInteger();
        queue.cancelAll(request -> open.incrementAndGet() < 0);
        return open.get() > 0;
    }

    /**
     * After each test, the answers to what it asked for: the app's request queue outlives a test, and an answer delivered
     * while Robolectric sets up the next one lays out a screen before there is an application.
     */
    public static TestRule answeredAfterEachTest() {
        return new ExternalResource() {
            @Override
            protected void after() {
                awaitRequests();
            }
        };
    }

    /** The signed-in customer as the stand-in has it now, read through the app's own profile request and parser. */
    public static FriendsViewModel profile() {
        AtomicReference<FriendsViewModel> user = new AtomicReference<>();
        CustomerApi.create(new CommonRequest(RuntimeEnvironment.getApplication(), (type, message) -> {
            throw new AssertionError(message);
        })).getProfile(user, (result, message) -> user.set(result));
        await(() -> user.get() != null);
        return user.get();
    }

    /** Creates an account as the app's sign-up does (check_mail, then register) and returns the user the stand-in sends. */
    public static FriendsViewModel signUp(String email, String phone, String password, String firstName, String cityId) {
        CarloPreferences preferences = CarloPreferences.getInstance(RuntimeEnvironment.getApplication());
        CommonRequest request = new CommonRequest(RuntimeEnvironment.getApplication(), (type, message) -> {
            throw new AssertionError(message);
        });
        AtomicReference<FriendsViewModel> user = new AtomicReference<>();
        CustomerApi.create(request).checkMail(email, phone, password, (payload, message) -> {
            preferences.saveEncryptedData(payload.getEncryptedData());
            PaymentDetailsViewModel details = new PaymentDetailsViewModel();
            details.setCardNumber(firstName);
            details.setCardName("Tester");
            details.setCurrency(cityId);
            details.setBillingAddress("");
            CustomerApi.create(request).register(request, details, false, false, (result, info) -> user.set(result));
        });
        await(() -> user.get() != null);
        return user.get();
    }
}
