/*
 * Drives the sign-in screens end to end under Robolectric, against a backend that Backend.start
 * brings up before each test. Each test first creates an account through signUp, opens the sign-in
 * screen from the start screen with openSignIn, and types credentials with signIn. It then checks
 * where the app lands, what alert or toast it shows and what CarloPreferences holds. The FCM token
 * given to signUp decides whether a later sign-in comes from the same device or another one, which
 * is what sends the third test to the two-factor screen. messageShownOn reads the visible alert of
 * one activity, so a wait can end on either a finished screen or a shown error.
 */
package com.velrelin.carlo.views.CarloUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.EditText;
import android.widget.TextView;

import com.velrelin.carlo.AppHost;
import com.velrelin.carlo.Backend;
import com.velrelin.carlo.R;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.twoFactorAuth.TwoFactorAuthActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import api.customer.CustomerApi;
import app.cache.ErrorConfig;
import app.model.PaymentDetailsViewModel;
import app.model.VerifyStep;
import stubs.backend.BackendServer;

/** Sign-in jobs from the program's start: password sign-in, its refusal, the second factor, password reset. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    @Rule
    public final TestRule answered = Backend.answeredAfterEachTest();

    private static final String PASSWORD = "secret123";

    private BackendServer backend;
    private Application app;

    @Before
    public void setUp() {
        // The backend is kept so a test can read the messages it sent to an address, as the
        // two-factor test does with lastMessageTo.
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        AppHost.startProviders();
    }

    @Test
    public void signInWithPasswordReachesHomeWithTheUserStored() {
        // Signing up with this device's own FCM token makes the later sign-in come from the same
        // device, so no second factor is asked and the app goes straight home.
        String email = signUp(CarloPreferences.getInstance(app).getFcmToken());

        Activity home = signIn(openSignIn(), email, PASSWORD);

        assertTrue(home instanceof HomeActivity);
        assertTrue(CarloPreferences.getInstance(app).isLoggedIn());
        assertEquals(email, CarloPreferences.getInstance(app).getUser().getEmail());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        String email = signUp(CarloPreferences.getInstance(app).getFcmToken());
        SignInActivity screen = openSignIn();

        // With a refused password no screen is started, so following the sign-in screen is
        // expected to give back that same instance.
        assertSame(screen, signIn(screen, email, "wrong999"));

        assertFalse(screen.isFinishing());
        assertEquals("Wrong e-mail or password", messageShownOn(screen));
        // Nothing from the failed attempt or from signUp is left as a session, because signUp
        // clears the stored encrypted data.
        assertFalse(CarloPreferences.getInstance(app).isLoggedIn());
    }

    @Test
    public void signInFromAnotherDeviceAsksForTheSentCodeAndTheResentCodeLeadsHome() {
        // A token unique to this run differs from the device's own, so the sign-in looks like it
        // comes from another phone and a code is asked for by e-mail.
        String email = signUp("phone-of-sign-up-" + System.nanoTime());

        Activity twoFactor = signIn(openSignIn(), email, PASSWORD);
        assertTrue(twoFactor instanceof TwoFactorAuthActivity);
        assertEquals("TWO_AUTH_EMAIL_VERIFY", twoFactor.getIntent().getStringExtra("navigate_to"));

        // The first message is kept so the test can show that resending produced a new text.
        String firstText = backend.lastMessageTo(email);
        twoFactor.findViewById(R.id.resend_textView).performClick();
        Backend.await(() -> ("We sent a code to " + email).equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(firstText, backend.lastMessageTo(email));

        // The code is the first run of six digits in the latest message.
        Matcher code = Pattern.compile("\\d{6}").matcher(backend.lastMessageTo(email));
        assertTrue(code.find());
        ((EditText) twoFactor.findViewById(R.id.code_editText)).setText(code.group());
        twoFactor.findViewById(R.id.button_submit).performClick();
        // Submitting is asynchronous, so the test waits until the two-factor screen has started
        // its next activity before following it.
        Backend.await(() -> shadowOf(twoFactor).peekNextStartedActivity() != null);

        assertTrue(AppHost.follow(twoFactor) instanceof HomeActivity);
        // The second factor is done (the stored action is at most the verification the wallet asks for).
        assertNotEquals(VerifyStep.TWO_AUTH_EMAIL_VERIFY, CarloPreferences.getInstance(app).getActionOrNull());
    }

    @Test
    public void resetPasswordForAKnownEmailShowsTheServersMessage() {
        String email = signUp(CarloPreferences.getInstance(app).getFcmToken());
        Activity reset = requestReset(email);

        assertTrue(reset.isFinishing());
        assertEquals("We sent you an e-mail with a link to set a new password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetPasswordForAnUnknownEmailShowsTheRefusal() {
        Activity reset = requestReset("nobody" + System.nanoTime() + "@mail.example");

        assertFalse(reset.isFinishing());
        assertEquals("There is no account with this e-mail", messageShownOn(reset));
    }

    /** Creates an account as sign-up does (check_mail, then register), on the device with this FCM token. */
    private String signUp(String device) {
        // nanoTime in the address gives each test a fresh account, so runs never meet an existing
        // one.
        String email = "signin" + System.nanoTime() + "@mail.example";
        CarloPreferences prefs = CarloPreferences.getInstance(app);
        // The device's own token is remembered and restored at the end, so only the account
        // creation is tied to the given device.
        String ownDevice = prefs.getFcmToken();
        prefs.saveFcmToken(device);
        // The phone number keeps the remainder of the time by ten million, at most seven digits
        // after the prefix, so each account gets a number of its own.
        Backend.signUp(email, "+3161" + System.nanoTime() % 10000000, PASSWORD, "Ann", "1");
        // Clearing the encrypted data drops whatever session the sign-up left behind, so the test
        // starts signed out.
        prefs.clearEncryptedData();
        prefs.saveFcmToken(ownDevice);
        return email;
    }

    /** The start screen's "I already have an account" link. */
    private SignInActivity openSignIn() {
        // The city is set before the launch, and the test requires that launch to reach
        // StartActivity.
        AppHost.chooseCity("1", "Barcelona", "es");
        Activity start = AppHost.launchToStart();
        assertTrue(start instanceof StartActivity);
        start.findViewById(R.id.signIn_textView).performClick();
        return (SignInActivity) AppHost.follow(start);
    }

    private Activity signIn(SignInActivity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.email_editText)).setText(email);
        ((EditText) screen.findViewById(R.id.password_ediText)).setText(password);
        screen.findViewById(R.id.button_submit).performClick();
        // Either outcome ends the wait: a finishing screen means the app moved on, and a shown
        // alert means the server refused.
        Backend.await(() -> screen.isFinishing() || messageShownOn(screen) != null);
        return AppHost.follow(screen);
    }

    private Activity requestReset(String email) {
        SignInActivity signIn = openSignIn();
        signIn.findViewById(R.id.resetPassword_textView).performClick();
        Activity reset = AppHost.follow(signIn);
        assertTrue(reset instanceof ResetPasswordActivity);
        ((EditText) reset.findViewById(R.id.email_editText)).setText(email);
        reset.findViewById(R.id.button_submit).performClick();
        // The wait ends on the same two outcomes as in signIn: a known address finishes the reset
        // screen with a toast, and an unknown one leaves it open with an alert.
        Backend.await(() -> reset.isFinishing() || messageShownOn(reset) != null);
        return reset;
    }

    /** The message of the alert the screen shows (BaseActivity.showError), or null. */
    private static String messageShownOn(Activity screen) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && owner != screen) owner = ((ContextWrapper) owner).getBaseContext();
            // Dialogs that were shown earlier and then dismissed are skipped, so an old alert is
            // not reported.
            if (owner == screen && dialog.isShowing())
                return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        }
        return null;
    }
}
