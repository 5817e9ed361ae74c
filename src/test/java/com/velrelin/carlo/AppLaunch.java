/*
 * Starts the local BackendServer, launches the app through AppHost and prints the class of the
 * activity reached and the texts it shows. main runs it through JUnitCore, so the Robolectric
 * runner builds the Android environment; it then prints each failure's trace and exits with 0 on
 * success or 1 otherwise.
 */
package com.velrelin.carlo;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the app's start in its host (Robolectric) with the backend stand-in running. Prints the
 * activity that the launcher leads to and the texts it shows. Not a test (surefire does not pick this name up).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    @Test
    public void start() {
        Backend.start();
        Activity screen = AppHost.launch();
        System.out.println("Screen reached: " + screen.getClass().getName());
        for (String text : AppHost.texts(screen)) {
            System.out.println("  " + text);
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLaunch.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
