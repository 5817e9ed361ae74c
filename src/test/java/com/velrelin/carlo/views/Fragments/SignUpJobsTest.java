/*
 * Drives StartActivity's e-mail sign-up under Robolectric against a local backend and checks
 * either the session saved after registering or the errors the forms show. Each test begins in
 * openStart, which starts the backend, chooses a city and launches to the start screen. Helpers
 * then move the nav host's current fragment forward by typing into fields and clicking views,
 * idling the main looper or polling with Backend.await so that posted work and navigation run.
 * Tests share the start activity and one password, and they vary e-mails and phone digits by
 * System.nanoTime so repeated runs send fresh values.
 */
package com.velrelin.carlo.views.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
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
import com.velrelin.carlo.views.CarloUser.ReferralActivity;
import com.velrelin.carlo.views.CarloUser.StartActivity;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.Utils.DatePickerFragment;
import com.velrelin.carlo.views.Utils.TermsDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.model.FriendsViewModel;
import app.model.PaymentProvider;

import stubs.backend.BackendServer;

/**
 * Sign-up with e-mail through StartActivity's sign-up graph: start (SignUpFragment1) -> credentials
 * (SignUpFragment3, check_mail) -> details (SignUpFragment2: city, birthday, consents, register).
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobsTest {
    /**
     * JUnit applies this rule around every test method; what it checks is defined in Backend.
     */
    @Rule
    public final TestRule answered = Backend.answeredAfterEachTest();

    /**
     * Typed into both the password and confirmation fields so they match, and sent again by
     * checkMailAccepts.
     */
    private static final String PASSWORD = "secret123";

    /**
     * The launched start screen; current() finds the nav host in it, and preferences and started
     * activities are read from it.
     */
    private FragmentActivity start;

    @Before
    public void openStart() {
        // The backend and the chosen city must be in place before launch, because the start screen
        // is created during launchToStart.
        Backend.start();
        AppHost.chooseCity("1", "Barcelona", "es");
        Activity screen = AppHost.launchToStart();
        // Guards the cast below, since helpers need a FragmentActivity for its support fragment
        // manager.
        assertEquals(StartActivity.class, screen.getClass());
        start = (FragmentActivity) screen;
    }

    @Test
    public void signUpWithEmailStoresTheUserAndOpensTheScreenAfterRegister() {
        String email = unique("new");
        // The phone is a two-digit prefix plus the last eight digits of nanoTime, for example "98"
        // + "12345678" = "9812345678"; each test uses its own prefix.
        Fragment details = toDetails(email, "98" + digits(8));

        // Twenty years minus one day, so the person is 19 and a day short of turning 20.
        fillDetails(details, yearsAgo(20));
        type(details, R.id.referral_editText, "KADE10"); // a shop's code in the stand-in's data
        click(details, R.id.button_submit);
        acceptTerms();
        // Registering waits on a backend reply, so the test polls until an activity start has been
        // recorded.
        Backend.await(() -> shadowOf(start).peekNextStartedActivity() != null);

        CarloPreferences preferences = CarloPreferences.getInstance(start);
        FriendsViewModel user = preferences.getLoggedInUser();
        assertTrue(preferences.isLoggedIn());
        assertTrue(preferences.getServerToken().length() > 0);
        assertEquals(email, user.getEmail());
        assertEquals("1", user.getCityId()); // city id of Barcelona
        assertFalse(user.getBirthday().isEmpty()); // birthday
        assertTrue(user.getInvitationId() > 0); // invitation of the referral code
        // A new account has no pending verification, so the code opens the referral screen.
        assertNull(user.getVerifyAction());
        assertEquals(ReferralActivity.class, AppHost.follow(start).getClass());
    }

    @Test
    public void anUnderAgeBirthdayIsRefusedByTheForm() {
        String email = unique("young");
        // One day short of 14, so still 13, which the form must reject.
        Fragment details = toDetails(email, "97" + digits(8));

        fillDetails(details, yearsAgo(14));
        click(details, R.id.button_submit);
        // Lets the click's validation run before the assertions read the form.
        shadowOf(Looper.getMainLooper()).idle();

        // No consent dialog appeared, so submit stopped before the terms step.
        assertFalse(ShadowDialog.getLatestDialog() instanceof TermsDialog);
        // getError returns a CharSequence; String.valueOf turns a missing error into "null", which
        // fails the comparison.
        assertEquals(details.getString(R.string.signUp_birthdayError),
                String.valueOf(((TextInputLayout) details.requireView().findViewById(R.id.input_birthday)).getError()));
        // No account was made: the e-mail is still free for a sign-up.
        assertTrue(checkMailAccepts(email));
    }

    @Test
    public void anEmptyEmailIsRefusedByTheForm() {
        // The e-mail field is left empty while every other field is valid, so only the e-mail
        // check can fail.
        Fragment credentials = toCredentials();
        type(credentials, R.id.phone_editText, "96" + digits(8));
        type(credentials, R.id.password_ediText, PASSWORD);
        type(credentials, R.id.confirmPassword_editText, PASSWORD);
        click(credentials, R.id.button_submit);
        shadowOf(Looper.getMainLooper()).idle();

        TextInputLayout emailLayout = credentials.requireView().findViewById(R.id.input_email);
        assertEquals(credentials.getString(R.string.error_field_required), String.valueOf(emailLayout.getError()));
        // The flow stayed on the credentials screen, and its form remained visible.
        assertTrue(current() instanceof SignUpFragment3);
        assertEquals(View.VISIBLE, credentials.requireView().findViewById(R.id.form_container).getVisibility());
    }

    // --- the screens, as a user goes through them

    private Fragment current() {
        // The primary navigation fragment of the NavHostFragment is the destination on screen.
        NavHostFragment host = (NavHostFragment) start.getSupportFragmentManager().findFragmentById(R.id.fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private Fragment toCredentials() {
        // Valid only as the first navigation step after openStart, while the first screen is still
        // showing.
        assertTrue(current() instanceof SignUpFragment1);
        click(current(), R.id.button_submit);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current() instanceof SignUpFragment3);
        return current();
    }

    private Fragment toDetails(String email, String phone) {
        Fragment credentials = toCredentials();
        type(credentials, R.id.email_editText, email);
        type(credentials, R.id.phone_editText, phone);
        type(credentials, R.id.password_ediText, PASSWORD);
        type(credentials, R.id.confirmPassword_editText, PASSWORD);
        click(credentials, R.id.button_submit);
        // Leaving the credentials screen depends on a backend reply, so one looper idle is not
        // enough.
        Backend.await(() -> current() instanceof SignUpFragment2);
        Fragment details = current();
        AutoCompleteTextView city = details.requireView().findViewById(R.id.tv_city);
        // pickCity reads this adapter, which is set only once the city list has arrived.
        Backend.await(() -> city.getAdapter() != null);
        return details;
    }

    private void fillDetails(Fragment details, Calendar birthday) {
        type(details, R.id.firstName_editText, "Ada");
        type(details, R.id.lastName_editText, "Lovelace");
        click(details, R.id.female_radioButton);
        pickBirthday(details, birthday);
        pickCity(details, "Barcelona");
    }

    /** Taps the birthday field, turns the date picker's spinners to the date and taps OK. */
    private void pickBirthday(Fragment details, Calendar date) {
        click(details, R.id.birthday_editText);
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the birthday field adds the picker as a child fragment of the details screen
        // under the tag "datePicker".
        DatePickerFragment picker = (DatePickerFragment) details.getChildFragmentManager().findFragmentByTag("datePicker");
        assertNotNull(picker);
        AlertDialog dialog = (AlertDialog) picker.requireDialog();
        // Searches the dialog's view tree for the spinner DatePicker, because it has no id to look
        // it up by.
        DatePicker spinners = find(dialog.getWindow().getDecorView(), DatePicker.class);
        // Calendar.MONTH is zero-based and is passed unchanged, so the picker expects zero-based
        // months.
        spinners.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // The positive button delivers the chosen date back to the form.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the city's name in the city field and taps it in the list that drops down. */
    private void pickCity(Fragment details, String name) {
        AutoCompleteTextView city = details.requireView().findViewById(R.id.tv_city);
        city.requestFocus();
        // Focus and showDropDown make the list populate before the adapter's items are read.
        city.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter adapter = city.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are compared by exact getName, and the first match wins.
            if (name.equals(((PaymentProvider) adapter.getItem(i)).getName())) {
                city.setListSelection(i);
                // After setListSelection, performCompletion replaces the text and fires the
                // item-click listener as a tap would.
                city.performCompletion();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when no item has that name.
        throw new AssertionError("no city " + name + " in the list");
    }

    /** Ticks the terms in the consent dialog, and the newsletter, then taps accept. */
    private void acceptTerms() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof TermsDialog && terms.isShowing());
        // The accept button must start disabled and stays so until the terms box is ticked.
        assertFalse(terms.findViewById(R.id.button).isEnabled());
        terms.findViewById(R.id.checkbox).performClick();
        // The newsletter box is ticked too, so the register request carries both consents.
        terms.findViewById(R.id.checkbox_news).performClick();
        terms.findViewById(R.id.button).performClick();
    }

    /** Whether the stand-in's check_mail still takes this e-mail for a new sign-up. */
    private boolean checkMailAccepts(String email) {
        try {
            // Posts a form-encoded body straight to the backend's check_mail on localhost.
            java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(
                    "http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/customer/check_mail").openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            // The e-mail is URL-encoded, while the password is sent as it is.
            http.getOutputStream().write(("email=" + java.net.URLEncoder.encode(email, "UTF-8") + "&password=" + PASSWORD).getBytes("UTF-8"));
            String body = new String(http.getInputStream().readAllBytes(), "UTF-8");
            // Finds "status":true by substring rather than by parsing the JSON.
            return body.contains("\"status\":true");
        } catch (java.io.IOException e) {
            // A network failure turns into a test failure.
            throw new AssertionError(e);
        }
    }

    /**
     * Fails with ClassCastException if the id is not an EditText; AutoCompleteTextView passes
     * because it extends EditText.
     */
    private static void type(Fragment screen, int id, String text) {
        ((EditText) screen.requireView().findViewById(id)).setText(text);
    }

    private static void click(Fragment screen, int id) {
        screen.requireView().findViewById(id).performClick();
    }

    /**
     * Depth-first and pre-order over the view tree, it returns the first view of the type found,
     * or null when none matches.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Calendar yearsAgo(int years) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -years);
        // Subtracting the years and then adding one day gives a birthday tomorrow that many years
        // ago, so the age is years minus one.
        date.add(Calendar.DAY_OF_MONTH, 1);
        return date;
    }

    private static String unique(String name) {
        // nanoTime makes each address differ between calls and runs.
        return name + System.nanoTime() + "@mail.example";
    }

    private static String digits(int n) {
        String s = String.valueOf(System.nanoTime());
        // Keeps the last n characters of nanoTime's decimal string, for example "123456789012345"
        // with n = 8 gives "89012345".
        return s.substring(s.length() - n);
    }
}
