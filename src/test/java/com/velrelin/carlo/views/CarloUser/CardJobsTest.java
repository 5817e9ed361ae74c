/*
 * Drives the app's payment-means screens end to end under Robolectric against the Backend helper.
 * Each test signs up a fresh account, signs in through AppHost and opens a screen from Home. It
 * then plays out the outside page's outcome by handing a rewritten URL to the WebView's client.
 * The helpers must be used in order: open() follows the started activity and pauses the caller,
 * and returnTo() later delivers the finished screen's result and resumes that caller. Assertions
 * compare what the screens show with Backend.profile() and with the user stored in
 * CarloPreferences.
 */
package com.velrelin.carlo.views.CarloUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.velrelin.carlo.AppHost;
import com.velrelin.carlo.Backend;
import com.velrelin.carlo.R;
import com.velrelin.carlo.views.Fragments.CreditIntroFragment;
import com.velrelin.carlo.views.SDD.SDDActivity;
import com.velrelin.carlo.views.Utils.CarloPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import app.locale.LocaleManager;
import app.model.SavedCard;
import app.model.SddModel;

/**
 * Payment means from the program's start: a bank card from the profile tab, a bank account and its SDD mandate from
 * the wallet's "add bank" button. The issuer's and the signer's pages are outside: the test hands the page's
 * WebViewClient the redirect those pages end in, for the page the stand-in's answer named.
 */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {
    /**
     * Built by Backend.answeredAfterEachTest(); JUnit applies it around every test method in this
     * class.
     */
    @Rule
    public final TestRule answered = Backend.answeredAfterEachTest();

    /**
     * The IBAN the valid-account tests accept. The expected masked form keeps its first four and
     * last four characters and stars the middle.
     */
    private static final String IBAN = "NL91ABNA0417164300";

    /**
     * Set in setUp before each test; language() and the CarloPreferences checks read through it.
     */
    private Application app;

    @Before
    public void setUp() {
        // The backend is started before the application is fetched, so each test begins with it
        // running.
        Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aCardRegisteredOnTheIssuersPageIsStoredAndListedInTheProfile() {
        Activity home = signIn();
        Activity card = openCardRegistration(home);

        // The loaded page must carry the card query parameter and end with the language
        // LocaleManager saved. Swapping the webkit path for successpayment gives the URL the
        // issuer's page redirects to on success.
        String page = loadedPage(card);
        assertTrue(page.startsWith("https://payments.example/webkit?card=") && page.endsWith("&lang=" + language()));
        redirect(card, page.replace("/webkit?", "/successpayment?"));
        // The success text appears asynchronously, so it is polled for before the five-second
        // timer that finishes the screen is run.
        Backend.await(() -> AppHost.texts(card).contains(card.getString(R.string.credit_success)));
        leaveAfterFiveSeconds(card);
        // Home receives the card screen's result and is resumed before its texts are searched for
        // the card's masked number.
        returnTo(home, card);

        // The first card in the backend profile must match the first card of the locally stored
        // user, so the app saved the updated profile.
        SavedCard stored = Backend.profile().getCards().get(0);
        assertEquals(stored.getMaskedNumber(), CarloPreferences.getInstance(app).getLoggedInUser().getCards().get(0).getMaskedNumber());
        assertTrue(AppHost.texts(home).contains(stored.getMaskedNumber()));
    }

    @Test
    public void theIssuersCancelReturnsToTheIntroAndItsErrorLeavesWithoutACard() {
        Activity home = signIn();
        Activity card = openCardRegistration(home);
        // Kept so that, after the retry, the test can wait for a page whose URL differs from this
        // one.
        String cancelled = loadedPage(card);

        redirect(card, cancelled.replace("/webkit?", "/cancelpayment?"));
        // Cancel does not finish the activity; the card screen's nav host goes back to the intro
        // fragment.
        assertTrue(shown(card, R.id.nav_host_card) instanceof CreditIntroFragment);
        // Repeats the intro's button and its dialog confirmation, as openCardRegistration does, to
        // load a new registration page.
        card.findViewById(R.id.btnPrimary).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPrimary).performClick();
        // Polls until the WebView's last loaded URL changes, so the error redirect is built from
        // the second page, not the cancelled one.
        Backend.await(() -> !cancelled.equals(loadedPage(card)));
        redirect(card, loadedPage(card).replace("/webkit?", "/errorpayment?"));

        assertTrue(AppHost.texts(card).contains(card.getString(R.string.credit_error)));
        leaveAfterFiveSeconds(card);
        // Leaving after the error sets RESULT_CANCELED, and the backend profile still has no card.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(card).getResultCode());
        assertTrue(Backend.profile().getCards().isEmpty());
    }

    @Test
    public void aBankAccountWhoseMandateIsSignedBecomesValid() {
        Activity home = signIn();
        Activity sdd = openBankAccountForm(home);

        fillBankAccount(sdd, IBAN);
        // A null `before` accepts the first signing page loaded; its path is swapped for the
        // signer's success redirect.
        redirect(sdd, signPage(sdd, null).replace("/sddsign?", "/successsddsign?"));
        Backend.await(() -> AppHost.texts(sdd).contains(sdd.getString(R.string.msg_sign_mandate_success)));
        leaveAfterFiveSeconds(sdd);

        // Home is not resumed here; the checks use only the activity result and the backend
        // profile.
        assertEquals(Activity.RESULT_OK, shadowOf(sdd).getResultCode());
        SddModel account = Backend.profile().getBankAccount();
        assertTrue(account.isValid());
        // The account number comes back masked, keeping the IBAN's first and last four characters.
        assertEquals("NL91 **** 4300", account.getAccountNumber());
    }

    @Test
    public void refusedIbansAndAFailedSigningLeaveTheMandateToBeSignedFromTheProfile() {
        Activity home = signIn();
        Activity sdd = openBankAccountForm(home);

        // A blank IBAN is rejected by the form itself: the IBAN field's TextInputLayout shows the
        // required-field error and nothing reaches the backend.
        fillBankAccount(sdd, " ");
        assertEquals(sdd.getString(R.string.error_field_required), String.valueOf(((TextInputLayout) sdd.findViewById(R.id.ibanLayout)).getError()));
        // A well-formed but refused IBAN does reach the backend, whose message is awaited as text
        // on the screen.
        fillBankAccount(sdd, "NL00ABNA0417164300");
        Backend.await(() -> AppHost.texts(sdd).contains("This IBAN is not valid"));
        assertNull(Backend.profile().getBankAccount()); // neither IBAN was taken

        fillBankAccount(sdd, IBAN);
        // Kept so that the later signing page can be told apart from this one.
        String firstPage = signPage(sdd, null);
        // A failed signing still leaves a bank account in the backend, but one that is not valid.
        redirect(sdd, firstPage.replace("/sddsign?", "/errorssddsign?"));
        assertTrue(AppHost.texts(sdd).contains(sdd.getString(R.string.msg_sign_mandate_failed)));
        leaveAfterFiveSeconds(sdd);
        returnTo(home, sdd);
        assertFalse(Backend.profile().getBankAccount().isValid());

        Backend.await(() -> CarloPreferences.getInstance(app).getLoggedInUser().getBankAccount() != null); // the resumed home's profile
        // The profile tab offers to finish the signing: a new signing page (sdd/signature), signed this time.
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottom_profile);
        // Polls until the profile tab has laid out the signing link and shows it.
        Backend.await(() -> home.findViewById(R.id.sddActionText) != null && home.findViewById(R.id.sddActionText).isShown());
        home.findViewById(R.id.sddActionText).performClick();
        Activity signOnly = open(home);
        // The screen opened from the profile is started with the sign_only extra set to true.
        assertTrue(signOnly.getIntent().getBooleanExtra("sign_only", false));
        // Passing firstPage makes signPage wait for a signing URL different from the one that
        // failed.
        redirect(signOnly, signPage(signOnly, firstPage).replace("/sddsign?", "/successsddsign?"));
        Backend.await(() -> AppHost.texts(signOnly).contains(signOnly.getString(R.string.msg_sign_mandate_success)));
        leaveAfterFiveSeconds(signOnly);
        returnTo(home, signOnly);
        // Once Home is resumed with the successful result, the link is hidden again.
        Backend.await(() -> !home.findViewById(R.id.sddActionText).isShown());
        assertTrue(CarloPreferences.getInstance(app).getLoggedInUser().getBankAccount().isValid());
    }

    // --- the screens

    /** A new account (on this device, so without a second factor) signed in through the start screen. */
    private static Activity signIn() {
        // Robolectric's clock starts alike in each test: the names come from a random source.
        String email = "means" + UUID.randomUUID() + "@mail.example";
        // The phone number is +3162 followed by seven zero-padded digits. For example, nextInt
        // giving 42 yields +31620000042.
        Backend.signUp(email, "+3162" + String.format("%07d", ThreadLocalRandom.current().nextInt(10000000)), "secret123", "Ann", "1");
        // AppHost.signIn goes through the start screen and returns the activity it ends on, which
        // must be Home.
        Activity home = AppHost.signIn(email, "secret123");
        assertTrue(home instanceof HomeActivity);
        return home;
    }

    /** The profile tab's "add a card" link, then the intro's button and its confirmation. */
    private static Activity openCardRegistration(Activity home) {
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottom_profile);
        // Waits for the profile fragment to inflate the add-card link before clicking it.
        Backend.await(() -> home.findViewById(R.id.addCardLinkText) != null);
        home.findViewById(R.id.addCardLinkText).performClick();
        Activity card = open(home);
        assertTrue(card instanceof CreditCardActivity);
        // The intro's primary button opens a confirmation dialog, and the dialog's own primary
        // button starts loading the issuer's page.
        card.findViewById(R.id.btnPrimary).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPrimary).performClick();
        return card;
    }

    /** The wallet tab's "add bank" button. */
    private static Activity openBankAccountForm(Activity home) {
        // No tab is switched, so the button must be on the tab Home opens with; the poll waits
        // until it is shown.
        Backend.await(() -> home.findViewById(R.id.button_add_bank).isShown());
        home.findViewById(R.id.button_add_bank).performClick();
        Activity sdd = open(home);
        assertTrue(sdd instanceof SDDActivity);
        return sdd;
    }

    /**
     * Holder and BIC are fixed and only the IBAN varies. Idling the main looper after submit runs
     * what the click posted, such as the field error the refused-IBAN test reads right afterwards.
     */
    private static void fillBankAccount(Activity sdd, String iban) {
        ((EditText) sdd.findViewById(R.id.accountHolderInput)).setText("Ann Tester");
        ((EditText) sdd.findViewById(R.id.ibanInput)).setText(iban);
        ((EditText) sdd.findViewById(R.id.bicInput)).setText("ABNANL2A");
        sdd.findViewById(R.id.submitButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The signing page the mandate screen loads, once it differs from the one before. */
    private static String signPage(Activity sdd, String before) {
        // `before` may be null for the first page; equals on a non-null URL then returns false, so
        // any loaded page qualifies.
        Backend.await(() -> sdd.findViewById(R.id.webView) != null && loadedPage(sdd) != null && !loadedPage(sdd).equals(before));
        // The page must be a signing page that names a mandate in its query.
        assertTrue(loadedPage(sdd).startsWith("https://payments.example/sddsign?mandate="));
        return loadedPage(sdd);
    }

    /**
     * Returns the last URL that Robolectric's WebView shadow recorded, polling until there is one.
     * Callers compare it with earlier values to notice a new page.
     */
    private static String loadedPage(Activity activity) {
        Backend.await(() -> activity.findViewById(R.id.webView) != null && shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl() != null);
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** What the outside page ends in: the WebView hands its client the redirect to this URL. */
    private static void redirect(Activity activity, String url) {
        WebView page = activity.findViewById(R.id.webView);
        // If the client's shouldOverrideUrlLoading returns false, the URL is loaded into the
        // WebView as a real redirect would be; if it returns true, the client has handled it.
        // Idling then runs what the client posted.
        if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url)) page.loadUrl(url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The result screens leave on their own after 5 seconds. */
    private static void leaveAfterFiveSeconds(Activity activity) {
        // Advances the main looper's clock by five seconds so the delayed finish fires, then
        // checks that the activity is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.isFinishing());
    }

    /** Opens what the screen started; the system pauses the screen behind. */
    private static Activity open(Activity caller) {
        // AppHost.follow returns the activity the caller started, and it must be a different one.
        Activity next = AppHost.follow(caller);
        assertNotEquals(caller, next);
        // The caller is paused by hand as the system would do, so that returnTo can resume it
        // later.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(caller);
        return next;
    }

    /** The system hands the finished screen's result to the screen that started it, and resumes that one. */
    private static void returnTo(Activity caller, Activity finished) {
        // Passes the finished screen's result code and data to the caller's onActivityResult,
        // resumes the caller, and drains the looper so its follow-up work runs.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(caller);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the NavHostFragment by its container id and returns the fragment it marks as primary
     * navigation, which is the current destination.
     */
    private static Fragment shown(Activity activity, int host) {
        return ((NavHostFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(host))
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * The saved language that the card page's URL must end with.
     */
    private String language() {
        return LocaleManager.getInstance(app).getSavedLanguage();
    }
}
