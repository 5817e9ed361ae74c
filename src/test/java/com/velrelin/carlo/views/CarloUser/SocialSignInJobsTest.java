/*
 * Tests Google and Facebook sign-in and sign-up on the start and sign-in screens under
 * Robolectric. GoogleSignInStandIn and FacebookLoginStandIn play the provider's side, and the
 * app's own code handles the result. A returning Google user, created beforehand by posting
 * straight to the backend's social_login, must go home without the terms dialog. A new Google or
 * Facebook user must accept the terms and reach the sign-up details screen. The last two tests
 * cover failures: a cancelled Google flow and a Facebook account with no e-mail each show a toast
 * and leave the user on the same screen.
 */
package com.velrelin.carlo.views.CarloUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.velrelin.carlo.AppHost;
import com.velrelin.carlo.Backend;
import com.velrelin.carlo.R;
import com.velrelin.carlo.views.Fragments.SignUpFragment2;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.Utils.TermsDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.facebook.FacebookLoginStandIn;
import standin.google.GoogleSignInStandIn;

/** Sign-in and sign-up with Google and Facebook (A2/A3): their screens and Graph API are stand-ins, the rest is the app's. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInJobsTest {
    @Rule
    public final TestRule answered = Backend.answeredAfterEachTest();


    /**
     * JUnit makes a new instance for each test, so each test gets its own provider id and a
     * matching address.
     */
    private final String id = String.valueOf(System.nanoTime());
    private final String email = "g" + id + "@mail.example";

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void existingGoogleAccountSignsInFromSignInScreenAndGoesHome() throws IOException {
        // The account must exist at the backend before the app signs in, so the app's social login
        // finds it instead of starting a registration.
        signedUpEarlierWithGoogle(id, email);
        AppHost.chooseCity("1", "Barcelona", "es");
        Activity start = AppHost.launchToStart();
        start.findViewById(R.id.signIn_textView).performClick();
        Activity signIn = AppHost.follow(start);
        assertTrue(signIn instanceof SignInActivity);

        signIn.findViewById(R.id.google_login_btn).performClick();
        GoogleSignInStandIn.signIn(signIn, id, email, "Anna", "Berg");
        // The provider's result is handled asynchronously, so a started activity is the sign that
        // the app has finished its backend call.
        Backend.await(() -> shadowOf(signIn).peekNextStartedActivity() != null);

        // A known account is not asked to accept the terms again.
        assertFalse(ShadowDialog.getLatestDialog() instanceof TermsDialog);
        Intent home = shadowOf(signIn).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home is started with FLAG_ACTIVITY_CLEAR_TASK, so going back cannot return to the
        // sign-in screen.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The signed-in user is stored.
        assertEquals(email, CarloPreferences.getInstance(RuntimeEnvironment.getApplication()).getUser().getEmail());
    }

    @Test
    public void newGoogleAccountAcceptsTermsAndGoesToDetailsScreen() {
        AppHost.chooseCity("1", "Barcelona", "es");
        Activity start = AppHost.launchToStart();
        start.findViewById(R.id.google_login_btn).performClick();
        GoogleSignInStandIn.signIn(start, id, email, "Carl", "Dahl");
        // For an unknown account the app shows TermsDialog before going on, so the test waits for
        // the dialog rather than for a new screen.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof TermsDialog);

        Dialog terms = ShadowDialog.getLatestDialog();
        // The continue button stays disabled until the checkbox is ticked, which the next line
        // does.
        assertFalse(terms.findViewById(R.id.button).isEnabled());
        ((CheckBox) terms.findViewById(R.id.checkbox)).setChecked(true);
        terms.findViewById(R.id.button).performClick();
        Backend.await(() -> shadowOf(start).peekNextStartedActivity() != null);

        FragmentActivity details = (FragmentActivity) AppHost.follow(start);
        NavHostFragment host = (NavHostFragment) details.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The details screen opens directly on the second sign-up step of its navigation graph.
        assertEquals(R.id.signUpFragment2, host.getNavController().getCurrentDestination().getId());
        assertTrue(host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof SignUpFragment2);
        // The stored flag is expected to mark this sign-up as coming from a provider.
        assertTrue(CarloPreferences.getInstance(details).isSocialSignUp());
    }

    @Test
    public void newFacebookAccountFromSignInScreenAcceptsTermsAndGoesToDetailsScreen() {
        AppHost.chooseCity("1", "Barcelona", "es");
        Activity start = AppHost.launchToStart();
        start.findViewById(R.id.signIn_textView).performClick();
        Activity signIn = AppHost.follow(start);
        signIn.findViewById(R.id.fb_login_btn).performClick();
        FacebookLoginStandIn.logIn(signIn, id, email, "Eva", "Falk");
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof TermsDialog);

        Dialog terms = ShadowDialog.getLatestDialog();
        ((CheckBox) terms.findViewById(R.id.checkbox)).setChecked(true);
        terms.findViewById(R.id.button).performClick();
        Backend.await(() -> shadowOf(signIn).peekNextStartedActivity() != null);

        Activity details = AppHost.follow(signIn);
        // Here the details screen is reached through a deep link naming the same step, and the
        // names from Facebook are expected to be filled in.
        assertEquals("carlo://signUpFragment2", details.getIntent().getDataString());
        assertTrue(AppHost.texts(details).containsAll(Arrays.asList("Eva", "Falk")));
    }

    @Test
    public void cancelledGoogleSignInShowsErrorAndStaysOnScreen() {
        AppHost.chooseCity("1", "Barcelona", "es");
        Activity start = AppHost.launchToStart();
        start.findViewById(R.id.google_login_btn).performClick();
        // Cancelling returns no account, so there is no backend call to wait for before the toast
        // is checked.
        GoogleSignInStandIn.cancel(start);

        assertEquals(start.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
        // Following the start screen returns the same instance, meaning nothing new was started.
        assertSame(start, AppHost.follow(start));
    }

    @Test
    public void facebookAccountWithoutEmailIsRefused() {
        AppHost.chooseCity("1", "Barcelona", "es");
        Activity start = AppHost.launchToStart();
        start.findViewById(R.id.fb_login_btn).performClick();
        // A null e-mail models a Facebook profile that does not share its address.
        FacebookLoginStandIn.logIn(start, id, null, "Gus", "Holm");
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(start.getString(R.string.error_facebook_email), ShadowToast.getTextOfLatestToast());
        assertSame(start, AppHost.follow(start));
    }

    /** The account as another phone made it: a Google sign-up at the backend. */
    private static void signedUpEarlierWithGoogle(String googleId, String email) throws IOException {
        // The request goes to port 8089 on the local machine, outside the app, as a plain form
        // POST.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089/customer/social_login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The e-mail is URL-encoded so that characters such as '@' reach the server intact.
        String form = "provider=google&provider_id=" + googleId + "&first_name=Anna&last_name=Berg&email="
                + URLEncoder.encode(email, "UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // A status other than 200 fails the test here, before the app is involved at all.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
