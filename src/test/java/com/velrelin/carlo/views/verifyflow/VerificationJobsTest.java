/*
 * Runs the account verification flow end to end: sign-ups and wallet entry points open
 * VerifyAccountActivity, whose nav host steps between code, done, phone and fully-verified
 * screens. The BackendServer kept from Backend.start() is read for the last message sent to an
 * email or phone, and codeSentTo pulls the four-digit code from it. Tests type codes or feed them
 * to the SMS retriever, then check the screen shown by the nav host, toasts, the stored next step
 * in CarloPreferences and the blocked flag. Wrong codes are chosen to differ from the real one,
 * and the third wrong code in a row blocks the account.
 */
package com.velrelin.carlo.views.verifyflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.velrelin.carlo.AppHost;
import com.velrelin.carlo.Backend;
import com.velrelin.carlo.R;
import com.velrelin.carlo.views.CarloUser.CreditCardActivity;
import com.velrelin.carlo.views.CarloUser.HomeActivity;
import com.velrelin.carlo.views.Fragments.SignUpFragment2;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.Utils.DatePickerFragment;
import com.velrelin.carlo.views.verifyflow.fragments.FullyVerified;
import com.velrelin.carlo.views.verifyflow.fragments.UpdatePhoneFragment;
import com.velrelin.carlo.views.verifyflow.fragments.VerificationCodeFragment;
import com.velrelin.carlo.views.verifyflow.fragments.VerificationDoneFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.model.PaymentProvider;
import app.model.VerifyStep;
import standin.sms.SmsRetrieverStandIn;
import stubs.backend.BackendServer;
import verify.dialog.BlockedDialog;
import verify.dialog.WarningAuthDialog;

/**
 * Verification jobs from the program's start: a sign-up in a city that verifies new customers (Gdynia in the
 * stand-in's data) opens the verification flow, and so do the wallet's verify banner and its deadline's warning and
 * blocked dialogs; the stand-in sends the codes to its outbox.
 */
@RunWith(RobolectricTestRunner.class)
public class VerificationJobsTest {
    @Rule
    public final TestRule answered = Backend.answeredAfterEachTest();

    /**
     * Set in setUp and read by codeSentTo and the SMS test to get messages the backend sent.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = Backend.start();
    }

    @Test
    public void theSentCodesVerifyEmailAndPhoneAndTheSignUpGoesOnToTheCard() {
        String email = "verify" + UUID.randomUUID() + "@mail.example";
        VerifyAccountActivity verify = signUpInGdynia(email);
        // The extra gives the first step the activity opens on; a new account starts with email
        // verification.
        assertEquals("EMAIL_VERIFY", verify.getIntent().getStringExtra("navigate_to"));

        String code = codeSentTo(email);
        // The wrong code is chosen to differ from the real one: "1111" if the real code is "0000",
        // otherwise "0000".
        enterCode(verify, code.equals("0000") ? "1111" : "0000");
        Backend.await(() -> "The code is not valid".equals(ShadowToast.getTextOfLatestToast()));
        enterCode(verify, code);
        Backend.await(() -> shown(verify) instanceof VerificationDoneFragment);
        // After the email step, done moves on to the phone step, and the backend then sends a code
        // to the stored phone.
        shown(verify).requireView().findViewById(R.id.btn_done).performClick();
        String phone = CarloPreferences.getInstance(verify).getLoggedInUser().getPhone();
        enterCode(verify, codeSentTo(phone));
        Backend.await(() -> shown(verify) instanceof FullyVerified);

        // The stand-in has nothing left to verify: the stored action is cleared.
        assertNull(CarloPreferences.getInstance(verify).getActionOrNull());
        shown(verify).requireView().findViewById(R.id.btn_continue).performClick();
        Activity card = AppHost.follow(verify);
        assertTrue(card instanceof CreditCardActivity);
        // A flow that began at sign-up continues to the card screen, tagged with its origin.
        assertEquals("from_signing", card.getIntent().getStringExtra("navigate_to"));
    }

    @Test
    public void aCustomerWithoutAPhoneVerifiesFromTheWalletAndAddsOneWhoseCodeTheSmsRetrieverReads() {
        String email = "phone" + UUID.randomUUID() + "@mail.example";
        // An empty phone makes an account with no number, so the flow must add one after the email
        // step.
        HomeActivity home = home(start(email, "", "1"));
        home.findViewById(R.id.btn_verify).performClick();
        VerifyAccountActivity verify = (VerifyAccountActivity) AppHost.follow(home);
        assertEquals("EMAIL_VERIFY", verify.getIntent().getStringExtra("navigate_to"));
        enterCode(verify, codeSentTo(email));
        Backend.await(() -> shown(verify) instanceof VerificationDoneFragment);
        // The account has no phone number: the next step adds one.
        shown(verify).requireView().findViewById(R.id.btn_done).performClick();
        // Navigation to the next step is posted, so the main looper is idled before reading which
        // screen is shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(verify) instanceof UpdatePhoneFragment);

        View form = shown(verify).requireView();
        ((EditText) form.findViewById(R.id.phone_editText)).setText("12");
        form.findViewById(R.id.btn_continue).performClick();
        assertEquals(verify.getString(R.string.invalid_phone_format),
                String.valueOf(((TextInputLayout) form.findViewById(R.id.phone_input_layout)).getError()));
        // A valid number is "97" plus eight random digits, so each run uses a different number.
        String typed = "97" + digits();
        ((EditText) form.findViewById(R.id.phone_editText)).setText(typed);
        form.findViewById(R.id.btn_continue).performClick();
        Backend.await(() -> shown(verify) instanceof VerificationCodeFragment);
        String phone = CarloPreferences.getInstance(verify).getLoggedInUser().getPhone();
        // The stored number may carry a prefix before the typed digits, so only its end is
        // compared.
        assertTrue(phone.endsWith(typed));

        // This waits until the code message to the new phone exists; the message is then handed to
        // the SMS retriever rather than typed.
        codeSentTo(phone);
        SmsRetrieverStandIn.receive(verify, backend.lastMessageTo(phone));
        Backend.await(() -> shown(verify) instanceof FullyVerified);
        assertNull(CarloPreferences.getInstance(verify).getActionOrNull());
        shown(verify).requireView().findViewById(R.id.btn_continue).performClick();
        assertTrue(AppHost.follow(verify) instanceof HomeActivity);
    }

    @Test
    public void theDeadlinesWarningOpensTheStoredStepWhoseCodeCanBeResentAfterAMinute() {
        String email = "warned" + UUID.randomUUID() + "@mail.example";
        // digits().substring(1) drops one of the eight digits, leaving a "+3161" number with seven
        // more digits.
        start(email, "+3161" + digits().substring(1), "4"); // Aix-en-Provence: 30 days to verify, and an ad over the home screen
        // The warning dialog opens on its own after launch; its static instance is polled until
        // its dialog is shown.
        Backend.await(() -> WarningAuthDialog.instance.getDialog() != null && WarningAuthDialog.instance.getDialog().isShowing());
        Activity home = WarningAuthDialog.instance.requireActivity();
        WarningAuthDialog.instance.requireView().findViewById(R.id.btnConfirm).performClick();
        VerifyAccountActivity verify = (VerifyAccountActivity) AppHost.follow(home);
        assertEquals("EMAIL_VERIFY", verify.getIntent().getStringExtra("navigate_to"));

        // The first code is sent as the screen opens, and resending waits for the minute's timer.
        View resend = verify.findViewById(R.id.resend_link);
        // Opening the screen sends the first code and disables resend, so waiting for that marks
        // the first code as sent.
        Backend.await(() -> !resend.isEnabled());
        // Advancing Robolectric's clock by 60 seconds runs the timer to its end, which enables
        // resend again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(resend.isEnabled());
        // Resetting toasts lets the next wait see only the resend toast, not an older one with the
        // same text.
        ShadowToast.reset();
        resend.performClick();
        Backend.await(() -> ("We sent a code to " + email).equals(ShadowToast.getTextOfLatestToast()) && !resend.isEnabled());
        enterCode(verify, codeSentTo(email));
        Backend.await(() -> shown(verify) instanceof VerificationDoneFragment);
        // After the email step, the stored pending step becomes phone verification.
        assertEquals(VerifyStep.PHONE_VERIFY, CarloPreferences.getInstance(verify).getActionOrNull());
    }

    @Test
    public void aCustomerBlockedByWrongCodesIsStoppedOnTheWalletAndLiftsTheBlockWithANewCode() {
        String email = "stopped" + UUID.randomUUID() + "@mail.example";
        HomeActivity home = home(start(email, "+3161" + digits().substring(1), "1"));
        home.findViewById(R.id.btn_verify).performClick();
        VerifyAccountActivity verify = (VerifyAccountActivity) AppHost.follow(home);
        String wrong = codeSentTo(email).equals("0000") ? "1111" : "0000";
        // The loop runs for i = 1 and 2, giving two wrong codes that each show the not-valid
        // toast. The third wrong code, after the loop, triggers the block.
        for (int i = 1; i < 3; i++) {
            enterCode(verify, wrong);
            Backend.await(() -> "The code is not valid".equals(ShadowToast.getTextOfLatestToast()));
            // Toasts are reset between tries, so each wait needs a new toast instead of matching
            // the last one.
            ShadowToast.reset();
        }
        enterCode(verify, wrong);
        // String.valueOf guards the startsWith call while no toast has been shown yet and the
        // latest text is null.
        Backend.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Too many wrong codes"));
        verify.onBackPressed();

        // The wallet, shown again, reads home_page: the blocked account gets the blocked dialog's state.
        reloadWallet(home);
        // The blocked flag is stored from the home data that the reloaded wallet fetches.
        Backend.await(() -> CarloPreferences.getInstance(home).isBlocked());
        // For a blocked account, scan opens the blocked dialog, whose confirm button leads back
        // into verification.
        home.findViewById(R.id.btn_scan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BlockedDialog.instance.getDialog().isShowing());
        BlockedDialog.instance.requireView().findViewById(R.id.btnConfirm).performClick();
        VerifyAccountActivity again = (VerifyAccountActivity) AppHost.follow(home);
        assertEquals("EMAIL_VERIFY", again.getIntent().getStringExtra("navigate_to"));
        // A blocked customer still gets a new code (otp/send), whose check lifts the block.
        Backend.await(() -> !again.findViewById(R.id.resend_link).isEnabled());
        enterCode(again, codeSentTo(email));
        Backend.await(() -> shown(again) instanceof VerificationDoneFragment);

        again.onBackPressed();
        reloadWallet(home);
        // The correct code lifts the block; the next wallet reload stores the flag as cleared.
        Backend.await(() -> !CarloPreferences.getInstance(home).isBlocked());
    }

    @Test
    public void wrongCodesBlockTheAccountAndItsOtherRequestsAreRefused() {
        String email = "block" + UUID.randomUUID() + "@mail.example";
        VerifyAccountActivity verify = signUpInGdynia(email);
        String wrong = codeSentTo(email).equals("0000") ? "1111" : "0000";
        for (int i = 1; i < 3; i++) {
            enterCode(verify, wrong);
            Backend.await(() -> "The code is not valid".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        enterCode(verify, wrong);
        Backend.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Too many wrong codes"));

        // The sign-up's link past the verification leads to the card, whose registration is refused (error 430).
        shown(verify).requireView().findViewById(R.id.resend_link).performClick();
        Activity card = AppHost.follow(verify);
        card.findViewById(R.id.btnPrimary).performClick();
        // The first button opens a dialog; its own primary button sends the card registration that
        // the backend refuses.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPrimary).performClick();
        Backend.await(() -> AppHost.texts(card).contains("Your account is blocked"));
    }

    // --- the screens

    /** A new customer of this city (phone "": none) stored as signed in, and the app started: the screen it reaches. */
    private static Activity start(String email, String phone, String cityId) {
        // The selected city stays Barcelona, while the account's own city is cityId, which decides
        // how verification applies to it.
        AppHost.chooseCity("1", "Barcelona", "es");
        CarloPreferences.getInstance(RuntimeEnvironment.getApplication()).saveUser(Backend.signUp(email, phone, "secret123", "Ada", cityId));
        return AppHost.launch();
    }

    /** The home screen, once its wallet shows home_page's verify banner. */
    private static HomeActivity home(Activity screen) {
        // The banner appears once the wallet has loaded, so its being shown marks the home screen
        // as ready.
        Backend.await(() -> screen.findViewById(R.id.layout_verify_account).isShown());
        return (HomeActivity) screen;
    }

    /** Another tab, then the wallet again, which reads home_page anew. */
    private static void reloadWallet(HomeActivity home) {
        home.findViewById(R.id.bottom_merchants).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.bottom_wallet).performClick();
        // Right after the tab switch the wallet view may not exist yet, so the null check keeps
        // the wait from throwing.
        Backend.await(() -> home.findViewById(R.id.layout_verify_account) != null && home.findViewById(R.id.layout_verify_account).isShown());
    }

    /** The code screen in front: waits for the code it sent, types it and taps verify. */
    private static void enterCode(VerifyAccountActivity verify, String code) {
        // The wait ensures the code screen is the one shown before it is typed into, including
        // after navigating away from the done screen.
        Backend.await(() -> shown(verify) instanceof VerificationCodeFragment);
        View screen = shown(verify).requireView();
        ((EditText) screen.findViewById(R.id.pinView)).setText(code);
        screen.findViewById(R.id.btn_verify).performClick();
    }

    /** The four-digit code of the last message the stand-in sent to this address. */
    private String codeSentTo(String address) {
        // The message may arrive after the request that triggers it, so this waits for it first.
        Backend.await(() -> backend.lastMessageTo(address) != null);
        // The first run of four digits in the message is taken as the code; assertTrue fails the
        // test if there is none.
        Matcher code = Pattern.compile("\\d{4}").matcher(backend.lastMessageTo(address));
        assertTrue(code.find());
        return code.group();
    }

    private static Fragment shown(FragmentActivity activity) {
        // The verify activity's nav host holds the steps; its primary navigation fragment is the
        // step now on screen.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_verify);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Signs up through the start screen's sign-up graph (credentials, then details in Gdynia) and follows it on. */
    private static VerifyAccountActivity signUpInGdynia(String email) {
        AppHost.chooseCity("1", "Barcelona", "es");
        FragmentActivity start = (FragmentActivity) AppHost.launchToStart();
        // The start screen's submit button moves on to the credentials step of the sign-up graph.
        click(signUpScreen(start), R.id.button_submit);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment credentials = signUpScreen(start);
        type(credentials, R.id.email_editText, email);
        type(credentials, R.id.phone_editText, "98" + digits());
        type(credentials, R.id.password_ediText, "secret123");
        type(credentials, R.id.confirmPassword_editText, "secret123");
        click(credentials, R.id.button_submit);
        // The details screen replaces the credentials screen only after the backend accepts them,
        // hence the wait.
        Backend.await(() -> signUpScreen(start) instanceof SignUpFragment2);
        Fragment details = signUpScreen(start);
        type(details, R.id.firstName_editText, "Ada");
        type(details, R.id.lastName_editText, "Lovelace");
        click(details, R.id.female_radioButton);
        click(details, R.id.birthday_editText);
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the birthday field shows a DatePickerFragment with the tag "datePicker"; its
        // dialog is an AlertDialog.
        AlertDialog picker = (AlertDialog) ((DatePickerFragment) details.getChildFragmentManager().findFragmentByTag("datePicker")).requireDialog();
        // find searches the dialog's view tree for the picker. The date is set thirty years before
        // the current year, at month 0 (January), day 1.
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(Calendar.getInstance().get(Calendar.YEAR) - 30, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AutoCompleteTextView city = details.requireView().findViewById(R.id.tv_city);
        // The city list loads asynchronously; the adapter is set only once it arrives.
        Backend.await(() -> city.getAdapter() != null);
        city.requestFocus();
        // Focus and a shown drop-down give setListSelection a list to act on, and
        // performCompletion then applies the selected row.
        city.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter cities = city.getAdapter();
        for (int i = 0; i < cities.getCount(); i++)
            if ("Gdynia".equals(((PaymentProvider) cities.getItem(i)).getName())) city.setListSelection(i);
        city.performCompletion();
        shadowOf(Looper.getMainLooper()).idle();
        click(details, R.id.button_submit);
        shadowOf(Looper.getMainLooper()).idle();
        // Submitting the details opens a terms dialog, which must be checked and confirmed before
        // the account is created.
        Dialog terms = ShadowDialog.getLatestDialog();
        terms.findViewById(R.id.checkbox).performClick();
        terms.findViewById(R.id.button).performClick();
        // A started activity marks that sign-up has finished and the app moved on to verification.
        Backend.await(() -> shadowOf(start).peekNextStartedActivity() != null);
        return (VerifyAccountActivity) AppHost.follow(start);
    }

    /** Eight random digits (Robolectric's clock starts alike in each test, so not from the time). */
    private static String digits() {
        // nextInt(100000000) gives 0 to 99999999, and %08d pads it with zeros to eight characters;
        // for example, 4213 becomes "00004213".
        return String.format("%08d", ThreadLocalRandom.current().nextInt(100000000));
    }

    private static Fragment signUpScreen(FragmentActivity start) {
        // The start activity's nav host holds the sign-up screens; its primary navigation fragment
        // is the one now on screen.
        NavHostFragment host = (NavHostFragment) start.getSupportFragmentManager().findFragmentById(R.id.fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static void type(Fragment screen, int id, String text) {
        ((EditText) screen.requireView().findViewById(id)).setText(text);
    }

    private static void click(Fragment screen, int id) {
        screen.requireView().findViewById(id).performClick();
    }

    private static <T> T find(View view, Class<T> type) {
        // The search is depth-first and checks the view itself first, so it returns the first
        // match in tree order.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        // Reached when neither the view nor any of its children match, including for a view that
        // is not a ViewGroup.
        return null;
    }
}
