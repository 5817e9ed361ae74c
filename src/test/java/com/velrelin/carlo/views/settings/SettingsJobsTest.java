/*
 * Drives the settings screens reached from the profile tab's menu, reusing ProfileJobsTest's
 * helpers to make a signed-in customer and open its home. One settings activity shows a list, and
 * tapping a row swaps in an inner screen: 0 is general settings, 1 is help, 2 is about. Tests act
 * on the real views and dialogs, then check the locally stored user, the LocaleManager singleton,
 * the started intents, and the server's copy fetched through CustomerApi or StandIn. The
 * social-login tests first create the account at the backend, then sign in through the Facebook or
 * Google login buttons, and check that logging out also clears that provider's session.
 */
package com.velrelin.carlo.views.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.velrelin.carlo.AppHost;
import com.velrelin.carlo.Backend;
import com.velrelin.carlo.R;
import com.velrelin.carlo.views.CarloUser.AboutActivity;
import com.velrelin.carlo.views.CarloUser.CityActivity;
import com.velrelin.carlo.views.CarloUser.OnBoardingActivity;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.android.volley.RequestQueue;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.facebook.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import api.customer.CommonRequest;
import api.customer.CustomerApi;
import app.cache.ApiClient;
import app.locale.LocaleManager;
import app.model.FriendsViewModel;
import standin.facebook.FacebookLoginStandIn;
import standin.google.GoogleSignInStandIn;
import stubs.backend.StandIn;

/** Settings from the profile tab's menu (jobs.md A10): general settings, help, about, log out, delete the account. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    @Rule
    public final TestRule answered = Backend.answeredAfterEachTest();

    private final Context app = RuntimeEnvironment.getApplication();
    private final CarloPreferences preferences = CarloPreferences.getInstance(app);
    /**
     * Each test runs on a new instance, so each gets its own address. Helpers that sign up or sign
     * in all share this one address within a test.
     */
    private final String email = "settings-" + UUID.randomUUID() + "@mail.example";

    @Before
    public void setUp() {
        Backend.start();
        AppHost.startProviders();
    }

    @After
    public void keepEnglish() {
        // LocaleManager is a process-wide singleton: a language chosen here would reach the next tests.
        LocaleManager.getInstance(app).setLanguage(app, "en");
    }

    /** A new customer's home, the profile tab, its menu's "settings": the settings screen. */
    private Activity settings(String firstName) {
        // The account is made with the field's address, so a later login or social sign-in in the
        // same test reaches that account.
        return settings(ProfileJobsTest.home(email, firstName));
    }

    private static Activity settings(Activity home) {
        ProfileJobsTest.openProfileTab(home);
        // clickMenuItem fires the toolbar menu item directly; the settings screen it starts is
        // then made real by AppHost.open.
        shadowOf(home).clickMenuItem(R.id.action_settings);
        return AppHost.open(shadowOf(home).getNextStartedActivity());
    }

    /** Taps an entry of the settings list. */
    private static void open(Activity settings, int position) {
        // The list must be laid out before a row holder exists to click, and again after so the
        // inner screen it opens is measured.
        ProfileJobsTest.settle(settings);
        ((RecyclerView) settings.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView.performClick();
        ProfileJobsTest.settle(settings);
    }

    /** A finger on the view, then the click it makes (the settings switches act on touched changes only). */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // An ACTION_DOWN at (1,1) comes before the click, so the switch sees a touch and treats
        // the change as the user's own.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.performClick();
    }

    /** The account as the stand-in now sends it (GET profile). */
    private FriendsViewModel serverProfile() {
        AtomicReference<FriendsViewModel> profile = new AtomicReference<>();
        // A fresh API call fetches the server's account; any error throws, so a failed fetch fails
        // the test rather than leaving the wait below to hang.
        CustomerApi.create(new CommonRequest(app, (type, message) -> {
            throw new AssertionError(message);
        })).getProfile(this, (user, message) -> profile.set(user));
        Backend.await(() -> profile.get() != null);
        return profile.get();
    }

    @Test
    public void settingsListLeadsToGeneralSettingsAndBack() {
        Activity settings = settings("Ada");

        assertEquals("Settings", settings.getTitle().toString());
        assertTrue(AppHost.texts(settings).containsAll(Arrays.asList("General settings", "Help", "About")));
        open(settings, 0);
        assertEquals("General settings", settings.getTitle().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.logoutText).getVisibility());
        // Back from general settings returns to the list inside the same activity, which is why
        // the title changes back and the activity does not finish.
        settings.onBackPressed();
        ProfileJobsTest.settle(settings);
        assertEquals("Settings", settings.getTitle().toString());
        assertFalse(settings.isFinishing());
    }

    /** Both switches start on (a new account) and, confirmed, go off on the server and in the stored user. */
    @Test
    public void notificationAndReceiptSwitchesAreSavedAfterConfirmation() {
        Activity settings = settings("Bob");
        open(settings, 0);
        View notifications = settings.findViewById(R.id.notificationsSwitch);
        View receipts = settings.findViewById(R.id.emailReceiptSwitch);
        // A new account starts with both switches on.
        assertTrue(((Checkable) notifications).isChecked() && ((Checkable) receipts).isChecked());

        tap(notifications);
        // Cancelling the confirmation leaves the switch checked, so nothing is sent for it.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertTrue(((Checkable) notifications).isChecked());
        tap(notifications);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_submit).performClick();
        // After submitting, the stored user changes only when the server answers, hence the wait.
        Backend.await(() -> !preferences.getUser().isNotificationsOn());
        tap(receipts);
        // The receipts switch shows its own confirmation text, checked against the string
        // resource.
        assertEquals(app.getString(R.string.email_receipt_off_confirmation),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_submit).performClick();
        Backend.await(() -> !preferences.getUser().isEmailReceiptOn());

        // The server's copy is read last to show both changes were saved there as well as locally.
        FriendsViewModel server = serverProfile();
        assertFalse(server.isNotificationsOn());
        assertFalse(server.isEmailReceiptOn());
    }

    /** Confirmed, then the screen left before the server's reply: the reply is still saved in the stored user. */
    @Test
    public void aSwitchConfirmedJustBeforeLeavingIsStillSaved() {
        Activity settings = settings("Gus");
        open(settings, 0);
        tap(settings.findViewById(R.id.notificationsSwitch));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_submit).performClick();
        // Back is pressed right after submitting, before the reply can arrive; the wait shows the
        // reply still updates the stored user after the inner screen is gone.
        settings.onBackPressed();
        Backend.await(() -> !preferences.getUser().isNotificationsOn());
        assertEquals("Settings", settings.getTitle().toString());
    }

    /** A refused change_lang puts English back on the screen without sending change_lang again for it. */
    @Test
    public void aRefusedLanguageChangePutsTheOldOneBackWithoutSendingIt() {
        Activity settings = settings("Hal");
        open(settings, 0);
        // The session ends (this token logged out), so the stand-in refuses change_lang.
        AtomicReference<String> out = new AtomicReference<>();
        // Logging out through the API ends the server session, while the app's stored user stays
        // in place. The settings screen still shows and sends requests with the ended token.
        CustomerApi.create(new CommonRequest(app, (type, message) -> out.set(message))).logout("", (data, message) -> out.set(message));
        Backend.await(() -> out.get() != null);
        AtomicInteger sent = new AtomicInteger();
        // The listener counts each finished request whose URL contains change_lang, whether it
        // succeeded or failed.
        RequestQueue.RequestFinishedListener<Object> changeLang = request -> {
            if (request.getUrl().contains("change_lang")) sent.incrementAndGet();
        };
        // The listener is added on the queue of ApiClient's shared instance, so it sees the app's
        // requests and must be removed afterwards.
        ApiClient.getInstance(app).getQueue().addRequestFinishedListener(changeLang);

        settings.findViewById(R.id.frenchRadioButton).performClick();
        // awaitRequests lets every queued request finish, including any resend, before the
        // listener is removed and the count is read.
        Backend.awaitRequests();
        ApiClient.getInstance(app).getQueue().removeRequestFinishedListener(changeLang);
        // A count of exactly 1 shows that putting the English radio back did not trigger a second
        // change_lang.
        assertEquals(1, sent.get());
        assertTrue(((Checkable) settings.findViewById(R.id.englishRadioButton)).isChecked());
        assertEquals("en", LocaleManager.getInstance(app).getLanguage());
    }

    @Test
    public void languageAndThemeAreSavedAndRestartTheApp() {
        Activity settings = settings("Cid");
        open(settings, 0);

        settings.findViewById(R.id.frenchRadioButton).performClick();
        // Choosing a language restarts the app once the server agrees, so a started activity marks
        // that the reply has come.
        Backend.await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals("fr", LocaleManager.getInstance(app).getLanguage());
        // StandIn.language reads the language the backend holds for this address, confirming it
        // was sent and stored.
        assertEquals("fr", StandIn.language(email));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        // The restart clears the task and targets the package's launch activity, so the whole app
        // restarts in the new language.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), restart.getComponent());

        settings.findViewById(R.id.darkThemeRadioButton).performClick();
        // The theme is stored locally and restarts the app at once, without a server reply, so no
        // wait is needed.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, preferences.getThemeMode());
        assertEquals(restart.getComponent(), shadowOf(settings).getNextStartedActivity().getComponent());
    }

    /** Help: the contacts come from the stand-in's about (default ones for Barcelona); About shows the version and the city's pages. */
    @Test
    public void helpUsesTheAboutContactsAndAboutOpens() {
        Activity settings = settings("Dee");
        open(settings, 1);
        // The contact buttons get listeners only after the about contacts are loaded, so their
        // presence marks that the load is done.
        Backend.await(() -> settings.findViewById(R.id.emailButton).hasOnClickListeners());
        assertEquals(View.GONE, settings.findViewById(R.id.loadingView).getVisibility());

        settings.findViewById(R.id.emailButton).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        // The email button starts a chooser; the mail intent itself is the chooser's EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:help@carlo.example", mail.getDataString());
        settings.findViewById(R.id.openUrlButton).performClick();
        assertEquals("https://wa.me/message/HELP0001", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.helpUrlView).performClick();
        assertEquals("https://carlo.example/faq", shadowOf(settings).getNextStartedActivity().getDataString());

        settings.onBackPressed();
        // Back returns to the list; row 2 then opens About as its own activity, which
        // AppHost.follow picks up.
        open(settings, 2);
        Activity about = AppHost.follow(settings);
        assertTrue(about instanceof AboutActivity);
        assertEquals("Version 6.6.3", ((TextView) about.findViewById(R.id.version_textView)).getText().toString());
        about.findViewById(R.id.tv_rate).performClick();
        assertEquals("market://details?id=com.velrelin.carlo", shadowOf(about).getNextStartedActivity().getDataString());
        // The privacy and terms pages are the city's: Barcelona's have no suffix, Valladolid's have theirs.
        about.findViewById(R.id.tv_privacy).performClick();
        assertEquals("https://www.example/privacy", shadowOf(about).getNextStartedActivity().getDataString());
        // The city is changed while About is already open, and the terms link still uses the new
        // city, so the link is read at click time.
        AppHost.chooseCity("2", "Valladolid", "val");
        about.findViewById(R.id.tv_terms).performClick();
        assertEquals("https://www.example/terms-valladolid", shadowOf(about).getNextStartedActivity().getDataString());
    }

    /** Log out: the session ends, the preferences go but the city, and the app starts again signed out. */
    @Test
    public void logoutEndsTheSessionAndKeepsTheCity() {
        Activity settings = settings("Eli");
        open(settings, 0);
        settings.findViewById(R.id.logoutText).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.logout_confirmation), ((TextView) confirm.findViewById(R.id.text)).getText().toString());
        // Confirming the logout dialog ends the session and starts the app over.
        confirm.findViewById(R.id.button_submit).performClick();

        Activity start = AppHost.follow(settings);
        assertTrue(start instanceof OnBoardingActivity);
        assertFalse(preferences.isLoggedIn());
        // Logout clears the stored preferences except the selected city, so its code is still the
        // one chosen at sign-up.
        assertEquals("es", preferences.getSelectedCity().getCode());
        // A fresh launch also lands on onboarding, showing the signed-out state was stored and not
        // just shown once.
        assertTrue(AppHost.launch() instanceof OnBoardingActivity);
    }

    /** Log out after a Facebook sign-in: the app revokes its Facebook permissions and closes that session too. */
    @Test
    public void logoutAfterFacebookSignInClosesTheFacebookSession() {
        String id = signedUpWith("facebook", "Gia", "Holm");
        // The account already exists at the backend, so the Facebook login below signs in to it
        // rather than making a new one.
        Activity start = AppHost.launchToStart();
        start.findViewById(R.id.fb_login_btn).performClick();
        FacebookLoginStandIn.logIn(start, id, email, "Gia", "Holm");
        // A started activity means the sign-in reply has come and the app moved on to home.
        Backend.await(() -> shadowOf(start).peekNextStartedActivity() != null);
        Activity settings = settings(AppHost.follow(start));
        // Both Facebook singletons are set after the sign-in; logout is expected to clear at least
        // the access token.
        assertTrue(Profile.getCurrentProfile() != null && AccessToken.getCurrentAccessToken() != null);

        open(settings, 0);
        settings.findViewById(R.id.logoutText).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_submit).performClick();

        assertTrue(AppHost.follow(settings) instanceof OnBoardingActivity);
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(preferences.isLoggedIn());
    }

    /** Log out after a Google sign-in: the app signs the Google account out, so the next Google sign-in asks for one again. */
    @Test
    public void logoutAfterGoogleSignInSignsTheGoogleAccountOut() {
        String id = signedUpWith("google", "Ivo", "Lund");
        Activity start = AppHost.launchToStart();
        start.findViewById(R.id.google_login_btn).performClick();
        GoogleSignInStandIn.signIn(start, id, email, "Ivo", "Lund");
        Backend.await(() -> shadowOf(start).peekNextStartedActivity() != null);
        Activity settings = settings(AppHost.follow(start));
        // The last signed-in Google account is this email until logout signs it out.
        assertEquals(email, GoogleSignIn.getLastSignedInAccount(app).getEmail());

        open(settings, 0);
        settings.findViewById(R.id.logoutText).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_submit).performClick();

        assertTrue(AppHost.follow(settings) instanceof OnBoardingActivity);
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        assertFalse(preferences.isLoggedIn());
    }

    /** An account made at the backend by a sign-in with this provider (as another phone did), in Barcelona; its provider id. */
    private String signedUpWith(String provider, String firstName, String lastName) {
        // nanoTime gives a provider id that does not repeat from one test to the next.
        String id = String.valueOf(System.nanoTime());
        AtomicReference<FriendsViewModel> made = new AtomicReference<>();
        CustomerApi.create(new CommonRequest(app, (type, message) -> {
            throw new AssertionError(message);
        })).socialLogin("0", "0", "", email, id, provider, firstName, lastName, "", (user, message) -> made.set(user));
        Backend.await(() -> made.get() != null);
        // The city is chosen before returning, so the following launch starts with a selected
        // city.
        AppHost.chooseCity("1", "Barcelona", "es");
        return id;
    }

    /** Delete the account: a word other than DELETE deletes nothing; DELETE does, and the account can't sign in. */
    @Test
    public void deleteAccountNeedsTheExactWordThenTheAccountIsGone() {
        Activity settings = settings("Fay");
        open(settings, 0);
        settings.findViewById(R.id.deleteAccountText).performClick();
        // The first dialog is a plain confirmation; submitting it opens a second dialog that asks
        // for the word.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_submit).performClick();
        Dialog word = ShadowDialog.getLatestDialog();

        ((EditText) word.findViewById(R.id.et_code)).setText("delete");
        word.findViewById(R.id.button_submit).performClick();
        // The word check is case-sensitive: lowercase "delete" is refused with an error on the
        // field.
        assertEquals("The text does not match", String.valueOf(((TextInputLayout) word.findViewById(R.id.input_code)).getError()));
        assertTrue(word.isShowing());
        // Nothing is started after the refused word, so the account is still there.
        assertNull(shadowOf(settings).peekNextStartedActivity());
        ((EditText) word.findViewById(R.id.et_code)).setText("DELETE");
        word.findViewById(R.id.button_submit).performClick();

        // No city is kept: the next start asks for one.
        assertTrue(AppHost.follow(settings) instanceof CityActivity);
        assertFalse(preferences.isLoggedIn());
        AtomicReference<String> refusal = new AtomicReference<>();
        CustomerApi.create(new CommonRequest(app, (type, message) -> refusal.set(message)))
                .login(email, "secret123", "", (user, message) -> refusal.set("signed in"));
        Backend.await(() -> refusal.get() != null);
        assertEquals("Wrong e-mail or password", refusal.get());
    }
}
