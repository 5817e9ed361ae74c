package com.velrelin.carlo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.FirebaseApp;
import app.model.PaymentProvider;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import com.velrelin.carlo.views.Utils.CarloPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.keystore.AndroidKeyStoreStandIn;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the Android system does around the app and Robolectric leaves out: its key store, the manifest's providers, the
 * launcher, and each activity that the running one starts, until the app settles on a screen.
 */
public final class AppHost {
    private AppHost() {
    }

    public static void startProviders() {
        AndroidKeyStoreStandIn.register();
        forgetEarlierApplication();
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.velrelin.carlo.firebaseinitprovider");
            Robolectric.setupContentProvider(FacebookInitProvider.class, "com.velrelin.carlo.FacebookInitProvider");
            Robolectric.setupContentProvider(PicassoProvider.class, "com.velrelin.carlo.com.squareup.picasso");
        }
    }

    /**
     * Robolectric makes a new Application and main looper for each test, while statics keep the first test's (a phone
     * has one per process): lifecycle's AndroidViewModelFactory keeps its Application, so view models of later tests
     * would read an earlier test's preferences; material's SnackbarManager keeps a snackbar whose timeout was on an
     * earlier test's looper, which would hold back every later snackbar; Google sign-in's store (play-services-auth's zbn
     * over Storage) keeps an earlier test's preferences and signed-in account.
     */
    private static void forgetEarlierApplication() {
        try {
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
            Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            snackbars.setAccessible(true);
            snackbars.set(null, null);
            for (String[] store : new String[][]{{"com.google.android.gms.auth.api.signin.internal.zbn", "zbd"},
                    {"com.google.android.gms.auth.api.signin.internal.Storage", "zab"}}) {
                Field signIn = Class.forName(store[0]).getDeclaredField(store[1]);
                signIn.setAccessible(true);
                signIn.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores a city as CityActivity does on a first start. */
    public static void chooseCity(String id, String name, String code) {
        PaymentProvider city = PaymentProvider.createWithCode(name, code);
        city.setId(id);
        CarloPreferences.getInstance(RuntimeEnvironment.getApplication()).saveSelectedCity(city);
    }

    /** Starts the launcher activity, as a tap on the app's icon does, and follows it to the screen it reaches. */
    public static Activity launch() {
        startProviders();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return follow(open(launcher));
    }

    /** Starts the app signed out and takes the onboarding carousel's "start" button on to StartActivity. */
    public static Activity launchToStart() {
        Activity onboarding = launch();
        onboarding.findViewById(R.id.start_button).performClick();
        return follow(onboarding);
    }

    /**
     * Signs in as a customer does on a start in Barcelona: the carousel's "start", the start screen's sign-in link, the
     * e-mail and password; returns the screen reached (Home for an account made on this device).
     */
    public static Activity signIn(String email, String password) {
        chooseCity("1", "Barcelona", "es");
        Activity start = launchToStart();
        start.findViewById(R.id.signIn_textView).performClick();
        Activity signIn = follow(start);
        ((EditText) signIn.findViewById(R.id.email_editText)).setText(email);
        ((EditText) signIn.findViewById(R.id.password_ediText)).setText(password);
        signIn.findViewById(R.id.button_submit).performClick();
        Backend.await(signIn::isFinishing);
        return follow(signIn);
    }

    /** Opens the activity an intent names, through its whole start (create, start, resume). */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper and opens what the current screen (or the application) starts, until for 1.5 s nothing new
     * starts and none of the app's requests is open.
     */
    public static Activity follow(Activity current) {
        long quietUntil = System.currentTimeMillis() + 1500;
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < quietUntil && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                current = open(next);
                quietUntil = System.currentTimeMillis() + 1500;
            } else if (Backend.requestsOpen()) {
                quietUntil = System.currentTimeMillis() + 1500;
            }
            sleep();
        }
        return current;
    }

    /** Lays the screen out at a phone's width with room for all of it, so that lists bind their rows. */
    public static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and lays the screen out on a window this high (twice, as frames do), so lists bind their rows. */
    public static void settle(Activity activity, int height) {
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, height);
        }
    }

    /** The texts of the shown text views of a screen, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
