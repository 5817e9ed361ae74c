/*
 * Exercises the payment PIN screen and the protected account changes end to end. Each test signs
 * up a fresh account, then drives the PinActivity navigation graph, reading the current
 * destination from its NavHostFragment. Outcomes on the server are checked with the app's own
 * CustomerApi requests, refusalOf for the PIN and loginRefusal for the password. The field email
 * is set by signedIn or by the reset-password test, and the message helpers and loginRefusal read
 * it, so an account must be created first. Results of finished screens such as the PIN gate are
 * handed back manually with returnResult, and fill idles the main looper after each entry so
 * posted work runs before the next assertion.
 */
package com.velrelin.carlo.views.CarloUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.velrelin.carlo.AppHost;
import com.velrelin.carlo.Backend;
import com.velrelin.carlo.R;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.Utils.PinCodeActivity;
import com.velrelin.carlo.views.verifyflow.VerifyAccountActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import api.customer.CommonRequest;
import api.customer.CustomerApi;
import stubs.backend.BackendServer;

/**
 * The payment PIN and the protected account changes, from the profile tab's PIN button (jobs.md A11): create the PIN,
 * change it, reset it, biometric unlock, the PIN gate, and the changes of e-mail, phone number and password.
 */
@RunWith(RobolectricTestRunner.class)
public class PinJobsTest {
    /**
     * Rule from Backend wrapped around every test; what it checks after each test is decided in
     * Backend.
     */
    @Rule
    public final TestRule answered = Backend.answeredAfterEachTest();

    /**
     * Password shared by every account this class signs up, and the old password the change tests
     * compare against.
     */
    private static final String PASSWORD = "secret123";

    /**
     * Server handle returned by Backend.start; lastMessageTo reads the messages it sent, such as
     * PINs and verification codes.
     */
    private BackendServer backend;
    private Application app;
    /**
     * Address of the current test's account, set before any helper that reads it.
     */
    private String email;

    @Before
    public void setUp() {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        AppHost.startProviders();
    }

    @Test
    public void createPinFromTheProfileTab() {
        PinActivity pin = openPinScreen(signedIn());
        assertEquals(R.id.pinIntroFragment, at(pin));
        pin.findViewById(R.id.continue_button).performClick();
        idle();
        // First entry of the new PIN moves to the confirmation step.
        type(pin, "2580");
        assertEquals(R.id.pinVerifyFragment, at(pin));

        // Mismatched confirmation keeps the verify step and clears the field for another try.
        type(pin, "2581");
        assertEquals(R.id.pinVerifyFragment, at(pin));
        assertEquals("", pinText(pin));
        // PIN is not set on the server yet, so checking 2580 is refused.
        assertNotEquals("", refusalOf("2580"));

        type(pin, "2580");
        Backend.await(() -> at(pin) == R.id.pinSuccessFragment);
        assertTrue(CarloPreferences.getInstance(app).getUser().isPinCodeSet());
        // After success the server accepts the new PIN and refuses a different one.
        assertEquals("", refusalOf("2580"));
        assertEquals("Wrong PIN, please try again", refusalOf("0852"));
        // This device has biometrics, so the success screen goes on to offer them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals(R.id.pinFingerprintFragment, at(pin));
    }

    /** Back on the success screen closes the PIN screen before its 2.5 s step on; that step must not run on the gone screen. */
    @Test
    public void leavingThePinSuccessScreenBeforeItMovesOnDoesNotCrash() {
        Activity home = signedIn();
        home.findViewById(R.id.bottom_profile).performClick();
        idle();
        home.findViewById(R.id.pinButton).performClick();
        // Built with an ActivityController instead of AppHost.follow so the test can drive the
        // screen through pause, stop and destroy itself.
        ActivityController<PinActivity> screen = Robolectric.buildActivity(PinActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        PinActivity pin = screen.get();
        pin.findViewById(R.id.continue_button).performClick();
        idle();
        type(pin, "2580");
        type(pin, "2580");
        Backend.await(() -> at(pin) == R.id.pinSuccessFragment);

        pin.onBackPressed();
        assertTrue(pin.isFinishing());
        // Destroys the activity before the delayed step is due.
        screen.pause().stop().destroy();
        // 2600 ms passes the 2.5 s delay; the test passes only if the delayed step throws nothing
        // on the destroyed screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
    }

    @Test
    public void changePinAfterTheCurrentOneIsChecked() {
        PinActivity pin = withPin("1357");
        pin.findViewById(R.id.changePinButton).performClick();
        idle();

        type(pin, "9999");
        // Wrong current PIN clears the field and stays on the change step, checked just after.
        Backend.await(() -> pinText(pin).isEmpty());
        assertEquals(R.id.pinChangeFragment, at(pin));

        type(pin, "1357");
        // Correct current PIN moves on to entering the new one, which is then typed twice.
        Backend.await(() -> at(pin) == R.id.pinEnterFragment);
        type(pin, "2468");
        type(pin, "2468");
        Backend.await(() -> at(pin) == R.id.pinMyFragment);
        // Server now accepts the new PIN and refuses the old one.
        assertEquals("", refusalOf("2468"));
        assertEquals("Wrong PIN, please try again", refusalOf("1357"));
    }

    @Test
    public void forgottenPinIsResetToOneSentByEmail() {
        PinActivity pin = withPin("1111");
        pin.findViewById(R.id.changePinButton).performClick();
        idle();
        pin.findViewById(R.id.forgotPin).performClick();
        // getLatestDialog returns the forgot-PIN dialog just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.resetPinButton).performClick();
        // The forgot link is polled until it is enabled again, which marks the reset request as
        // done.
        Backend.await(() -> pin.findViewById(R.id.forgotPin).isEnabled());

        String sent = backend.lastMessageTo(email);
        // Message has exactly four digits at the end, so its last four characters are the new PIN.
        assertTrue(sent, sent.matches("Your new Carlo PIN is \\d{4}"));
        String newPin = sent.substring(sent.length() - 4);
        // Old PIN is refused after the reset.
        assertNotEquals("", refusalOf("1111"));
        // Entering the mailed PIN on the change step moves on to the new PIN entry.
        type(pin, newPin);
        Backend.await(() -> at(pin) == R.id.pinEnterFragment);
    }

    @Test
    public void biometricUnlockStoresThePinAndConfirmsWithIt() {
        PinActivity pin = withPin("4321");
        // Turning the switch on leads to the fingerprint offer; its primary button asks for the
        // PIN first.
        pin.findViewById(R.id.switch_fingerprint).performClick();
        idle();
        assertEquals(R.id.pinFingerprintFragment, at(pin));
        pin.findViewById(R.id.btnPrimary).performClick();
        Activity verify = AppHost.follow(pin);
        assertTrue(verify instanceof VerifyPinActivity);
        type(verify, "4321");
        Backend.await(verify::isFinishing);
        // The PIN check's result is passed back to the PIN screen so it can open the biometric
        // prompt.
        returnResult(pin, verify);

        // The sensor: the host hands the prompt's callback a recognised finger.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        CarloPreferences preferences = CarloPreferences.getInstance(app);
        assertTrue(preferences.isBiometricEnabled());
        assertFalse(preferences.getPinCode().isEmpty());
        // Stored PIN is not kept as the plain digits, yet is present for the finger to replay.
        assertFalse(preferences.getPinCode().contains("4321"));
        assertEquals(R.id.fingerprintSuccessFragment, at(pin));
        // The fingerprint success screen moves on after 2.5 s, so 2600 ms reaches the PIN
        // settings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals(R.id.pinMyFragment, at(pin));

        // The PIN gate opens with the prompt; the finger replays the stored PIN, which the server accepts.
        pin.findViewById(R.id.changePhoneButton).performClick();
        Activity gate = AppHost.follow(pin);
        assertTrue(gate instanceof PinCodeActivity);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Backend.await(gate::isFinishing);
        // RESULT_OK from the gate is what lets the PIN screen start the change screen.
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
        returnResult(pin, gate);
        assertEquals(ChangePhoneActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());

        pin.findViewById(R.id.switch_fingerprint).performClick();
        // Turning the switch off clears the biometric flag without any prompt.
        assertFalse(preferences.isBiometricEnabled());
    }

    @Test
    public void changeEmailBehindThePinGate() {
        PinActivity pin = withPin("8642");
        pin.findViewById(R.id.changeEmailButton).performClick();
        Activity gate = AppHost.follow(pin);
        // Wrong PIN on the gate shows a toast, clears the field and keeps the gate open.
        type(gate, "0000");
        Backend.await(() -> pinText(gate).isEmpty());
        assertTrue(ShadowToast.showedToast("Wrong PIN, please try again"));
        assertFalse(gate.isFinishing());
        Activity change = passGate(pin, gate, "8642");
        assertTrue(change instanceof ChangeEmailActivity);

        String taken = "taken-" + UUID.randomUUID() + "@example.com";
        // Registers a second account so its address counts as taken.
        Backend.signUp(taken, "", PASSWORD, "Tom", "1");
        fill(change, R.id.newEmailInput, taken);
        fill(change, R.id.confirmEmailInput, "other@example.com");
        change.findViewById(R.id.button_submit).performClick();
        // Mismatched confirmation is reported on the confirm field's layout before any request is
        // sent.
        assertEquals(change.getString(R.string.error_not_match_email),
                ((TextInputLayout) change.findViewById(R.id.confirmEmailLayout)).getError().toString());
        fill(change, R.id.confirmEmailInput, taken);
        // With matching fields the request is sent and the server refuses the taken address in an
        // alert; the form stays open.
        assertEquals("This e-mail is already registered", alertAfterSubmit(change));
        assertFalse(change.isFinishing());

        String newEmail = "new-" + UUID.randomUUID() + "@example.com";
        fill(change, R.id.newEmailInput, newEmail);
        fill(change, R.id.confirmEmailInput, newEmail);
        change.findViewById(R.id.button_submit).performClick();
        Backend.await(change::isFinishing);
        // Success starts verification for the new address with these extras.
        Intent verify = shadowOf(change).getNextStartedActivity();
        assertEquals(VerifyAccountActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("EMAIL_VERIFY", verify.getStringExtra("navigate_to"));
        assertEquals(newEmail, verify.getStringExtra("email"));
        // The new address is verified with the code mailed to it.
        enterCodeSentTo(AppHost.open(verify), newEmail);
    }

    @Test
    public void changePhoneBehindThePinGate() {
        PinActivity pin = withPin("7531");
        pin.findViewById(R.id.changePhoneButton).performClick();
        Activity change = passGate(pin, AppHost.follow(pin), "7531");
        assertTrue(change instanceof ChangePhoneActivity);

        ((CountryCodePicker) change.findViewById(R.id.ccp)).setCountryForPhoneCode(31);
        fill(change, R.id.phone_editText, "612345678");
        change.findViewById(R.id.button_submit).performClick();
        Backend.await(change::isFinishing);
        Intent verify = shadowOf(change).getNextStartedActivity();
        assertEquals(VerifyAccountActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("PHONE_VERIFY", verify.getStringExtra("navigate_to"));
        assertEquals("31612345678", verify.getStringExtra("phone"));
        // Code is sent to the full number without a plus sign.
        enterCodeSentTo(AppHost.open(verify), "31612345678");
    }

    @Test
    public void changePasswordWithTheOldOne() {
        PinActivity pin = withPin("9753");
        pin.findViewById(R.id.changePasswordButton).performClick();
        Activity change = AppHost.follow(pin);
        assertTrue(change instanceof ChangePasswordActivity);

        fill(change, R.id.oldPasswordInput, "wrong999");
        fill(change, R.id.newPasswordInput, "newpass456");
        fill(change, R.id.confirmPasswordInput, "newpass456");
        // Wrong old password is refused by the server in an alert; the new fields are kept for the
        // retry.
        assertEquals("Your current password is wrong", alertAfterSubmit(change));
        assertFalse(change.isFinishing());

        fill(change, R.id.oldPasswordInput, PASSWORD);
        change.findViewById(R.id.button_submit).performClick();
        Backend.await(change::isFinishing);
        // Old password no longer signs in; the new one does.
        assertEquals("Wrong e-mail or password", loginRefusal(PASSWORD));
        assertEquals("", loginRefusal("newpass456"));
    }

    @Test
    public void aPasswordResetIsSetFromTheWalletWithTheCodeSentToTheEmail() {
        email = "reset-" + UUID.randomUUID() + "@example.com";
        AppHost.chooseCity("1", "Barcelona", "es");
        CarloPreferences.getInstance(app).saveUser(Backend.signUp(email, "", PASSWORD, "Pia", "1"));
        // Another device's reset screen (reset_password) leaves a new password to be set.
        AtomicReference<String> asked = new AtomicReference<>();
        // Asks the server for a password reset as another device would; either the error or the
        // success callback sets asked, which ends the wait.
        CustomerApi.create(new CommonRequest(app, (type, message) -> asked.set(message))).resetPassword(email, (data, message) -> asked.set(message));
        Backend.await(() -> asked.get() != null);

        Activity home = AppHost.launch();
        // Home shows the verify banner once the pending reset is known; its title names the
        // action.
        Backend.await(() -> home.findViewById(R.id.layout_verify_account).isShown());
        assertEquals("Set a new password", ((TextView) home.findViewById(R.id.tv_verify_title)).getText().toString());
        home.findViewById(R.id.btn_verify).performClick();
        Activity verify = AppHost.follow(home);
        // Verification screen opened for a password change rather than address verification.
        assertEquals("CHANGE_PASSWORD", verify.getIntent().getStringExtra("navigate_to"));
        enterCodeSentTo(verify, email);

        Activity change = AppHost.follow(verify);
        assertTrue(change instanceof ChangePasswordActivity);
        // A reset needs no old password, so its field is hidden.
        assertEquals(View.GONE, change.findViewById(R.id.oldPasswordLayout).getVisibility());
        fill(change, R.id.newPasswordInput, "newpass456");
        fill(change, R.id.confirmPasswordInput, "newpass456");
        change.findViewById(R.id.button_submit).performClick();
        Backend.await(change::isFinishing);
        assertEquals("Wrong e-mail or password", loginRefusal(PASSWORD));
        assertEquals("", loginRefusal("newpass456"));
    }

    /**
     * Types the code the stand-in sent to the address on the verification screen: checked, it verifies the address (the
     * done screen) or, for a password reset, opens the new-password form.
     */
    private void enterCodeSentTo(Activity verify, String address) {
        // The code may arrive after the screen opens, so the wait precedes reading the message.
        Backend.await(() -> backend.lastMessageTo(address) != null);
        // Strips every non-digit, so a message such as "Code: 4821" yields "4821" for the PIN
        // view.
        fill(verify, R.id.pinView, backend.lastMessageTo(address).replaceAll("\\D", ""));
        verify.findViewById(R.id.btn_verify).performClick();
        // Either outcome ends the wait: the screen finishes and forwards, or it shows its done
        // button.
        Backend.await(() -> verify.isFinishing() || verify.findViewById(R.id.btn_done) != null);
    }

    /** A new account signed in on this device: Home. */
    private Activity signedIn() {
        // Fresh address per test keeps accounts apart; stored in email for the later helpers.
        email = "pin-" + UUID.randomUUID() + "@example.com";
        Backend.signUp(email, "", PASSWORD, "Pia", "1");
        return AppHost.signIn(email, PASSWORD);
    }

    /** Home's profile tab, then its first page's PIN button. */
    private static PinActivity openPinScreen(Activity home) {
        home.findViewById(R.id.bottom_profile).performClick();
        idle();
        home.findViewById(R.id.pinButton).performClick();
        // Casts the followed screen, so a different screen fails with ClassCastException.
        return (PinActivity) AppHost.follow(home);
    }

    /** Signs in, sets the first PIN through the PIN screens and declines the fingerprint offer: the PIN settings. */
    private PinActivity withPin(String code) {
        PinActivity pin = openPinScreen(signedIn());
        pin.findViewById(R.id.continue_button).performClick();
        idle();
        type(pin, code);
        type(pin, code);
        Backend.await(() -> at(pin) == R.id.pinSuccessFragment);
        // Waits past the 2.5 s step to the fingerprint offer, which btnSecondary declines.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        pin.findViewById(R.id.btnSecondary).performClick();
        idle();
        assertEquals(R.id.pinMyFragment, at(pin));
        return pin;
    }

    /** The destination the PIN screen shows. */
    private static int at(PinActivity pin) {
        NavHostFragment host = (NavHostFragment) pin.getSupportFragmentManager().findFragmentById(R.id.nav_host_pin);
        // Throws if the graph has no current destination yet.
        return host.getNavController().getCurrentDestination().getId();
    }

    private static void type(Activity screen, String code) {
        // The whole code is set at once, so the PIN view sees a complete entry in one change.
        fill(screen, R.id.pinView, code);
    }

    private static String pinText(Activity screen) {
        return ((EditText) screen.findViewById(R.id.pinView)).getText().toString();
    }

    private static void fill(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        idle();
    }

    private static void idle() {
        // Runs only tasks already due; delayed steps need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the PIN on the PIN gate (PinCodeActivity) and returns the protected screen it lets the PIN settings open. */
    private static Activity passGate(PinActivity pin, Activity gate, String code) {
        type(gate, code);
        // The gate finishes only after a correct PIN is accepted.
        Backend.await(gate::isFinishing);
        returnResult(pin, gate);
        // After the result the PIN screen starts the protected screen, returned here.
        return AppHost.follow(pin);
    }

    /** Submits the form and returns the message of the alert it shows (BaseActivity.showError). */
    private static String alertAfterSubmit(Activity form) {
        form.findViewById(R.id.button_submit).performClick();
        AtomicReference<String> message = new AtomicReference<>();
        Backend.await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                Context owner = dialog.getContext();
                while (owner instanceof ContextWrapper && owner != form) owner = ((ContextWrapper) owner).getBaseContext();
                // Dismissed dialogs are skipped, so an alert from an earlier submit is not read
                // again.
                if (owner == form && dialog.isShowing())
                    message.set(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            }
            // Polling continues until a matching alert is found.
            return message.get() != null;
        });
        return message.get();
    }

    /** Hands a finished screen's result back to the screen that started it, as Android does. */
    private static void returnResult(Activity caller, Activity finished) {
        // Delivers the finished screen's code and data to onActivityResult of the caller.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Idling lets the caller act on the result before the test continues.
        idle();
    }

    /** check_pin_code through the app's own request, as the gate and the payment send it: "" if accepted, else the refusal. */
    private String refusalOf(String code) {
        AtomicReference<String> answer = new AtomicReference<>();
        // The error callback stores the server's message; a success stores "".
        CustomerApi.create(new CommonRequest(app, (type, message) -> answer.set(message)))
                .checkPinCode(this, code, (data, message) -> answer.set(""));
        // Whichever callback runs first ends the wait.
        Backend.await(() -> answer.get() != null);
        return answer.get();
    }

    /** The app's login request with this account's e-mail: "" if it signs in, else the refusal. */
    private String loginRefusal(String password) {
        AtomicReference<String> answer = new AtomicReference<>();
        CustomerApi.create(new CommonRequest(app, (type, message) -> answer.set(message)))
                .login(email, password, CarloPreferences.getInstance(app).getFcmToken(), (user, message) -> answer.set(""));
        Backend.await(() -> answer.get() != null);
        return answer.get();
    }
}
