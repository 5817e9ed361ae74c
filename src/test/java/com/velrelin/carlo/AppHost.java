package com.velrelin.carlo;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the Android system does for the app before its code runs and Robolectric leaves out: start the manifest's providers. */
public final class AppHost {
    private AppHost() {
    }

    public static void startProviders() {
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.velrelin.carlo.firebaseinitprovider");
        }
    }
}
