/*
 * Exercises the referral features end to end under Robolectric. The tests follow an invite link
 * into sign-up or into the wallet, name a referrer by code, view and remove my referrer, and check
 * the referral program tab with its monthly chips and cashback. They also share the invite and
 * check the screens shown when nobody has been referred. Accounts come from account, which signs
 * up through Backend using a per-test id. Links between accounts and payments that the UI need not
 * show are set up directly with call, using each user's token against the backend's customer API.
 * Helpers idle the main looper after taps whose effects are posted to it, Backend.await polls for
 * results of network calls, and the find helpers search fragments and views depth first to reach
 * screens nested in navigation hosts and tabs.
 */
package com.velrelin.carlo.views.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.velrelin.carlo.AppHost;
import com.velrelin.carlo.Backend;
import com.velrelin.carlo.R;
import com.velrelin.carlo.views.CarloUser.CopyToClipboardActivity;
import com.velrelin.carlo.views.CarloUser.CreditCardActivity;
import com.velrelin.carlo.views.CarloUser.HomeActivity;
import com.velrelin.carlo.views.CarloUser.InviteFriendsActivity;
import com.velrelin.carlo.views.CarloUser.InviteesListActivity;
import com.velrelin.carlo.views.CarloUser.MyReferrerActivity;
import com.velrelin.carlo.views.CarloUser.ReferralActivity;
import com.velrelin.carlo.views.CarloUser.StartActivity;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.Utils.DatePickerFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.fragments.ReferralInfoFragment;
import app.model.FriendsViewModel;
import app.model.PaymentProvider;

import standin.dynamiclinks.DynamicLinksStandIn;
import stubs.backend.StandIn;

/**
 * Referral and invites: naming my referrer after sign-up or from the wallet, my referrer, the referral program tab,
 * the invite link and the invitees, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferralJobsTest {
    @Rule
    public final TestRule answered = Backend.answeredAfterEachTest();

    private static final String PASSWORD = "secret123";

    /**
     * A fresh instance per test gives each test its own id, which ends up in every e-mail and
     * phone number made here.
     */
    private final String id = String.valueOf(System.nanoTime());

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void aFriendWhoOpensMyInviteLinkAndSignsUpNamesMeAsReferrerThenAddsACard() {
        FriendsViewModel ann = account("ann", "Ann");
        // The link is made for the city code "es", the same city chosen next, so the app takes Ann
        // as a known referrer.
        Uri link = inviteLink(ann, "es");
        AppHost.chooseCity("1", "Barcelona", "es");
        AppHost.startProviders();
        // DynamicLinksStandIn.open turns the long link into something AppHost can open; following
        // it lands on onboarding, whose start button leads to StartActivity.
        Activity onboarding = AppHost.follow(AppHost.open(DynamicLinksStandIn.open(link)));
        onboarding.findViewById(R.id.start_button).performClick();
        FragmentActivity start = (FragmentActivity) AppHost.follow(onboarding);
        assertEquals(StartActivity.class, start.getClass());

        // The e-mail carries the same id, so a repeated run never meets an existing account.
        Fragment details = signUpDetails(start, "bob" + id + "@mail.example");
        // The sign-up form took Ann's code from the link.
        assertEquals(ann.getEmail(), text(details.requireView(), R.id.referral_editText));
        details.requireView().findViewById(R.id.button_submit).performClick();
        acceptTerms();
        // Submitting the details and accepting the terms registers Bob; the wait ends when
        // StartActivity launches the next screen.
        Backend.await(() -> shadowOf(start).peekNextStartedActivity() != null);
        FragmentActivity referral = (FragmentActivity) AppHost.follow(start);
        assertEquals(ReferralActivity.class, referral.getClass());

        // The known-referrer screen loads Ann by the link's id (get_customer_by_id).
        Fragment known = fragment(referral, ReferralKnownFragment.class);
        // The name arrives after a backend call, so the test waits for non-empty text before
        // comparing it.
        Backend.await(() -> text(known.requireView(), R.id.textView_name).length() > 0);
        assertEquals("Ann Tester referred you", text(known.requireView(), R.id.textView_name));
        known.requireView().findViewById(R.id.button_submit).performClick();
        // Confirming finishes the referral screen, and a newly signed-up user is then sent on to
        // add a card.
        Backend.await(referral::isFinishing);
        assertEquals(CreditCardActivity.class, AppHost.follow(referral).getClass());
        // The backend's program for Ann lists Bob first among the invited users, which shows the
        // referral was stored at the server and not only shown on screen.
        assertEquals("Bob", program(ann).getAsJsonArray("invited_list").get(0).getAsJsonObject().get("first_name").getAsString());
    }

    @Test
    public void namingMyReferrerByCodeFromTheWalletLinksUsAndGoesBackHome() {
        FriendsViewModel ann = account("ann", "Ann");
        // Bob signs in with no referrer, so the wallet offers the referrer button.
        Activity home = signIn(account("bob", "Bob"));
        home.findViewById(R.id.btn_referrer).performClick();
        FragmentActivity referral = (FragmentActivity) AppHost.follow(home);
        Fragment unknown = fragment(referral, ReferralUnknownFragment.class);

        ((EditText) unknown.requireView().findViewById(R.id.email_editText)).setText(ann.getReferralCode());
        unknown.requireView().findViewById(R.id.button_submit).performClick();
        // The confirmation is recognised by its tv_name view, because another dialog may be the
        // latest one while the lookup runs.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_name) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The view passed to text is itself the wanted view here, which text accepts.
        assertEquals("Ann Tester", text(confirm.findViewById(R.id.tv_name), R.id.tv_name));
        confirm.findViewById(R.id.button_submit).performClick();
        Backend.await(referral::isFinishing);

        home = AppHost.follow(referral);
        assertEquals(HomeActivity.class, home.getClass());
        // Home reloads the profile, which now has an invitation: the wallet no longer asks.
        assertEquals(View.GONE, home.findViewById(R.id.container_referrer).getVisibility());
        // The same server-side check as in the first test.
        assertEquals("Bob", program(ann).getAsJsonArray("invited_list").get(0).getAsJsonObject().get("first_name").getAsString());
    }

    @Test
    public void aLinkFromAnotherCityAndAnUnknownCodeLeaveTheReferrerToSkipWhichNamesNobody() {
        FriendsViewModel bob = account("bob", "Bob");
        signIn(bob);
        // Ann's invite link from Valladolid, opened in Barcelona, leads to naming the referrer by hand.
        Activity home = AppHost.follow(AppHost.open(DynamicLinksStandIn.open(inviteLink(account("ann", "Ann"), "val"))));
        home.findViewById(R.id.btn_referrer).performClick();
        FragmentActivity referral = (FragmentActivity) AppHost.follow(home);
        // The unknown-referrer fragment may be added only after a check, so the test waits for it
        // to appear.
        Backend.await(() -> fragment(referral, ReferralUnknownFragment.class) != null);
        View unknown = fragment(referral, ReferralUnknownFragment.class).requireView();

        ((EditText) unknown.findViewById(R.id.email_editText)).setText("nobody" + id + "@mail.example");
        unknown.findViewById(R.id.button_submit).performClick();
        // The lookup is over when the form is shown again and the progress indicator is gone; only
        // then can the missing confirmation be asserted.
        Backend.await(() -> unknown.findViewById(R.id.form_container).getVisibility() == View.VISIBLE
                && unknown.findViewById(R.id.proccess_indicator).getVisibility() == View.GONE);
        // No dialog with tv_name means no referrer was offered for the unknown address.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_name) != null);

        // Skipping leaves the referrer unset, so home still shows the referrer container.
        unknown.findViewById(R.id.cancel_button).performClick();
        Backend.await(referral::isFinishing);
        home = AppHost.follow(referral);
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals(View.VISIBLE, home.findViewById(R.id.container_referrer).getVisibility());
        // A JSON null under data prints as the string "null", which is how the test checks that
        // the backend holds no referrer for Bob.
        assertEquals("null", call("GET", "my_referrer", bob).get("data").toString());
    }

    @Test
    public void aShopsInviteLinkNamesTheShopAsMyReferrerFromTheWallet() {
        FriendsViewModel bob = account("bob", "Bob");
        signIn(bob);
        // A deep link of type merchant with id 1 and city code es, which the test expects to name
        // a shop rather than a user.
        Uri deepLink = Uri.parse("https://invite.example/invite?id=1&type=merchant&city=es");
        // It is wrapped into a long link in the same way as in inviteLink, with the deep link
        // encoded into the link parameter.
        Uri link = Uri.parse("https://invite.example/?link=" + Uri.encode(deepLink.toString()) + "&apn=com.velrelin.carlo&amv=3");
        Activity home = AppHost.follow(AppHost.open(DynamicLinksStandIn.open(link)));
        home.findViewById(R.id.btn_referrer).performClick();
        FragmentActivity referral = (FragmentActivity) AppHost.follow(home);

        // The known-referrer screen loads the shop by the link's id (get_shop_by_id).
        Fragment known = fragment(referral, ReferralKnownFragment.class);
        Backend.await(() -> text(known.requireView(), R.id.textView_name).length() > 0);
        assertEquals("Koffie Kade  referred you", text(known.requireView(), R.id.textView_name));
        known.requireView().findViewById(R.id.button_submit).performClick();
        Backend.await(referral::isFinishing);
        assertEquals(HomeActivity.class, AppHost.follow(referral).getClass());
        // The backend's my_referrer answer holds the shop's name under data.
        assertEquals("Koffie Kade", call("GET", "my_referrer", bob).getAsJsonObject("data").get("name").getAsString());
    }

    @Test
    public void aLinkWithNeitherCodeNorIdOpensTheSignUpFormWithAnEmptyCode() {
        AppHost.chooseCity("1", "Barcelona", "es");
        AppHost.startProviders();
        // This query has a type, a city and a first name, but neither id nor referral_code.
        Activity onboarding = AppHost.follow(AppHost.open(DynamicLinksStandIn.open(link("type=user&city=es&fname=Ann"))));
        onboarding.findViewById(R.id.start_button).performClick();
        Fragment details = signUpDetails((FragmentActivity) AppHost.follow(onboarding), "bob" + id + "@mail.example");
        // With no code in the link, the referral field is expected to be empty.
        assertEquals("", text(details.requireView(), R.id.referral_editText));
    }

    @Test
    public void aLinkWithoutATypeOpensTheKnownReferrerScreenWithNobodyLoaded() {
        signIn(account("bob", "Bob"));
        // Without a type the app still opens the known-referrer screen, but it has nobody to load.
        Activity home = AppHost.follow(AppHost.open(DynamicLinksStandIn.open(link("id=1&city=es"))));
        home.findViewById(R.id.btn_referrer).performClick();
        FragmentActivity referral = (FragmentActivity) AppHost.follow(home);
        View known = fragment(referral, ReferralKnownFragment.class).requireView();
        assertEquals("", text(known, R.id.textView_name));
        // The form is shown even though no name was loaded.
        assertEquals(View.VISIBLE, known.findViewById(R.id.form_container).getVisibility());
    }

    @Test
    public void myReferrerShowsWhoReferredMeAndRemovingThemClearsIt() {
        FriendsViewModel ann = account("ann", "Ann");
        FriendsViewModel bob = account("bob", "Bob");
        // The referrer is set through the API before sign-in, so home already knows about Bob's
        // referrer.
        call("PUT", "set_my_referrer?referral_code=" + ann.getReferralCode(), bob);
        Activity home = signIn(bob);
        View tab = referralTab(home);

        tab.findViewById(R.id.iv_menu).performClick();
        // The popup's entries are matched by their displayed title.
        chooseFromPopup(home.getString(R.string.my_referrer));
        Activity mine = AppHost.follow(home);
        assertEquals(MyReferrerActivity.class, mine.getClass());
        Backend.await(() -> text(mine.getWindow().getDecorView(), R.id.textView_name).length() > 0);
        assertEquals("Ann Tester", text(mine.getWindow().getDecorView(), R.id.textView_name));
        // The since line shows today's date, because the referrer was named during this test.
        assertEquals(mine.getString(R.string.since, today()),
                text(mine.getWindow().getDecorView(), R.id.date_textView));

        mine.findViewById(R.id.iv_options).performClick();
        chooseFromPopup(mine.getString(R.string.remove_referrer));
        // The latest dialog is the removal confirmation, and its submit button carries out the
        // removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_submit).performClick();
        Backend.await(mine::isFinishing);
        assertEquals("null", call("GET", "my_referrer", bob).get("data").toString());
        // Once the referrer is gone, the stored user's invitation id is back at 0.
        assertEquals(0, CarloPreferences.getInstance(mine).getLoggedInUser().getInvitationId());
    }

    @Test
    public void referralProgramTabListsMyInviteesOfTheMonthAndCopiesMyCode() {
        FriendsViewModel ann = account("ann", "Ann");
        // Bob names Ann through the API, so Ann's program holds one invitee this month.
        call("PUT", "set_my_referrer?referral_code=" + ann.getReferralCode(), account("bob", "Bob"));
        Activity home = signIn(ann);
        View tab = referralTab(home);

        TextView count = tab.findViewById(R.id.tv_people_referred);
        // The count stays hidden until the program has loaded.
        Backend.await(() -> count.getVisibility() == View.VISIBLE);
        String month = month(LocalDate.now());
        // List rows appear only after layout, so each poll lays out the screen before reading its
        // texts; both the month chip and Bob's referral date must be shown.
        Backend.await(() -> {
            AppHost.layOut(home);
            List<String> texts = AppHost.texts(home);
            return texts.stream().anyMatch(t -> t.startsWith(month)) && texts.contains("Referred on " + today());
        });
        // With one invitee, the count reads as the invitees_title_count string filled with 1.
        assertEquals(home.getString(R.string.invitees_title_count, 1), count.getText().toString());

        // Tapping the nickname copies Ann's referral code to the clipboard.
        tab.findViewById(R.id.tv_nickname).performClick();
        assertEquals(ann.getReferralCode(), clipboard());

        // The count is also the way into the full invitees list.
        count.performClick();
        Activity invitees = AppHost.follow(home);
        assertEquals(InviteesListActivity.class, invitees.getClass());
        Backend.await(() -> AppHost.texts(invitees).contains("Bob Tester"));
    }

    /** Bob, whom I referred, pays 20.00 at a shop: I earn data.json's 2% of it, on my month's chip, his row and my profile. */
    @Test
    public void anInviteesPaymentAtAShopEarnsMeReferralCashback() {
        FriendsViewModel ann = account("ann", "Ann");
        FriendsViewModel bob = account("bob", "Bob");
        call("PUT", "set_my_referrer?referral_code=" + ann.getReferralCode(), bob);
        // StandIn.record gives Bob 20.00 as a top up, so he has money to pay with.
        StandIn.record(bob.getEmail(), "20.00", 0, null, "top up");
        // A PIN is set, changing from an empty old PIN, because the payment below sends one.
        call("PUT", "change_pin_code?old_pin_code=&new_pin_code=2468&new_pin_code_confirmation=2468", bob);
        // Bob pays 20.00 at the shop with code QR-1001 from wallet 1, using that PIN.
        call("POST", "generate_transaction?code=QR-1001&amount=20.00&cashback_amount=20.00&priority_wallet_id=1&pin_code=2468", bob);

        Activity home = signIn(ann);
        referralTab(home);
        Backend.await(() -> {
            AppHost.layOut(home);
            // 2% of 20.00 is 0.40, which must appear on this month's chip, on the All chip and as
            // the amount on Bob's row.
            return AppHost.texts(home).containsAll(Arrays.asList(month(LocalDate.now()) + " | +0.40 \u20ac", "All | +0.40 \u20ac", "0.40 \u20ac"));
        });
        FriendsViewModel profile = Backend.profile();
        assertEquals("0.40", profile.getCashbackEarnedReferral());
        // compareTo ignores scale, so a balance stored as 0.4 or 0.400 also passes, where equals
        // would fail.
        assertEquals(0, profile.getBalance().compareTo(new BigDecimal("0.40")));
    }

    /** The program's months come newest first by when each invitee named me, so the tab opens on the latest month. */
    @Test
    public void theProgramsMonthsComeNewestFirstByWhenEachInviteeNamedMe() {
        FriendsViewModel ann = account("ann", "Ann");
        FriendsViewModel bob = account("bob", "Bob");
        FriendsViewModel cy = account("cy", "Cy");
        call("PUT", "set_my_referrer?referral_code=" + ann.getReferralCode(), cy);
        // Cy's referral is moved back one month, so the program has two months: Cy in the older
        // one and Bob in this one.
        StandIn.namedReferrerAt(cy.getEmail(), LocalDateTime.now().minusMonths(1));
        call("PUT", "set_my_referrer?referral_code=" + ann.getReferralCode(), bob);

        Activity home = signIn(ann);
        referralTab(home);
        String thisMonth = month(LocalDate.now()), lastMonth = month(LocalDate.now().minusMonths(1));
        // Bob's row dated today shows that the newest month has been drawn.
        Backend.await(() -> AppHost.texts(home).contains("Referred on " + today()));
        List<String> texts = AppHost.texts(home);
        int newest = -1, oldest = -1;
        // The loop keeps the last index of each month's title, and the newest month must come
        // before the older one among the screen's texts.
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).startsWith(thisMonth)) newest = i;
            if (texts.get(i).startsWith(lastMonth)) oldest = i;
        }
        // The texts are used as the failure message, so a wrong order can be read from the report.
        assertTrue(texts.toString(), newest >= 0 && newest < oldest);
    }

    @Test
    public void sharingMyInviteSendsAShortLinkToMeThatTheChooserCanCopy() {
        FriendsViewModel ann = account("ann", "Ann");
        Activity home = signIn(ann);
        referralTab(home).findViewById(R.id.btn_share).performClick();
        // Sharing runs as posted work, and idling the looper lets it start the chooser.
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String message = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The short link is the message's last line; if the message had no newline, lastIndexOf
        // would give -1 and the whole text would be parsed.
        Uri shortLink = Uri.parse(message.substring(message.lastIndexOf('\n') + 1));
        assertEquals("invite.example", shortLink.getHost());
        // Opened on a phone, the short link hands the app Ann's invite: her id, city and names.
        Uri invite = FirebaseDynamicLinks.getInstance().getDynamicLink(DynamicLinksStandIn.open(shortLink)).getResult().getLink();
        assertEquals(String.valueOf(ann.getId()), invite.getQueryParameter("id"));
        assertEquals("es", invite.getQueryParameter("city"));
        assertEquals("Ann", invite.getQueryParameter("fname"));

        // The first of the chooser's initial intents is the app's copy entry.
        Intent copy = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(CopyToClipboardActivity.class, AppHost.open(copy).getClass());
        // The whole message, not just the link, ends up on the clipboard.
        assertEquals(message, clipboard());
    }

    @Test
    public void withNobodyReferredInviteFriendsShowsTheStepsAndTheInviteesListShowsTheReferScreen() {
        FriendsViewModel ann = account("ann", "Ann");
        Activity home = signIn(ann);
        View tab = referralTab(home);
        // With no invitees the tab shows the invite container, and the wait also covers the
        // program's load.
        Backend.await(() -> tab.findViewById(R.id.container_invite).getVisibility() == View.VISIBLE);

        tab.findViewById(R.id.btn_invite).performClick();
        Activity invite = AppHost.follow(home);
        assertEquals(InviteFriendsActivity.class, invite.getClass());
        // The steps text includes Ann's referral code once it has loaded.
        Backend.await(() -> AppHost.texts(invite).contains("Share your code " + ann.getReferralCode() + " or your invite link with a friend"));
        assertTrue(AppHost.texts(invite).contains(invite.getString(R.string.no_referrals_yet)));

        tab.findViewById(R.id.iv_menu).performClick();
        chooseFromPopup(home.getString(R.string.invitees_title));
        FragmentActivity invitees = (FragmentActivity) AppHost.follow(home);
        assertEquals(InviteesListActivity.class, invitees.getClass());
        // With no invitees to list, the invitees screen shows ReferFragment.
        Backend.await(() -> fragment(invitees, ReferFragment.class) != null);
        assertTrue(AppHost.texts(invitees).contains(invitees.getString(R.string.no_referrals_yet)));
    }

    // --- accounts and the stand-in

    /** A new account made as the app's sign-up makes it, in Barcelona; its last name is Tester. */
    private FriendsViewModel account(String name, String firstName) {
        // The phone number is "9", then the character code of the name's first letter, then the
        // id's last seven digits: "ann" gives "997" and "bob" gives "998" before the same digits,
        // so the two accounts in one test never share a number.
        return Backend.signUp(name + id + "@mail.example", "9" + (int) name.charAt(0) + id.substring(id.length() - 7),
                PASSWORD, firstName, "1");
    }

    /** The long form of the link InviteFragment shares, made in the city with this code. */
    private static Uri inviteLink(FriendsViewModel user, String city) {
        // The referral_code parameter carries the user's e-mail, and the last name is Tester, as
        // account makes every user.
        Uri deepLink = Uri.parse("https://invite.example/invite?id=" + user.getId() + "&type=user&city=" + city
                + "&referral_code=" + user.getEmail() + "&fname=" + user.getFirstName() + "&lname=Tester");
        // The deep link is encoded into the link parameter so its own query survives, and apn and
        // amv complete the long Firebase Dynamic Links form.
        return Uri.parse("https://invite.example/?link=" + Uri.encode(deepLink.toString()) + "&apn=com.velrelin.carlo&amv=3");
    }

    /** The long form of a link whose deep link to invite.example has this query. */
    private static Uri link(String query) {
        // The link is wrapped as in inviteLink, but with any query the test wants, including ones
        // that lack parameters.
        Uri deepLink = Uri.parse("https://invite.example/invite?" + query);
        return Uri.parse("https://invite.example/?link=" + Uri.encode(deepLink.toString()) + "&apn=com.velrelin.carlo&amv=3");
    }

    private static Activity signIn(FriendsViewModel user) {
        // AppHost.signIn drives the sign-in, and landing anywhere but HomeActivity, such as a
        // second-factor screen, fails the test here.
        Activity home = AppHost.signIn(user.getEmail(), PASSWORD);
        assertEquals(HomeActivity.class, home.getClass());
        return home;
    }

    /** The stand-in's answer to a request with the user's session (path with its query). */
    private static JsonObject call(String method, String path, FriendsViewModel user) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + stubs.backend.BackendServer.DEFAULT_PORT
                    + "/customer/" + path).openConnection();
            http.setRequestMethod(method);
            // The user's token goes as a bearer token, so the request acts as that user.
            http.setRequestProperty("Authorization", "Bearer " + user.getToken());
            // HttpURLConnection throws IOException when reading the body of an error status, and
            // that turns into a failed test below.
            String body = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (IOException e) {
            // Wrapping the IOException in an AssertionError spares the callers from declaring it.
            throw new AssertionError(e);
        }
    }

    /** The user's whole referral program (every month). */
    private static JsonObject program(FriendsViewModel user) {
        JsonElement data = call("GET", "referral_program?page=0", user).get("data");
        return data.getAsJsonObject();
    }

    // --- the screens

    /** Profile in the bottom bar, then its "Referral program" tab; returns the tab's view. */
    private static View referralTab(Activity home) {
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottom_profile);
        // Switching the bottom tab commits fragments through posted work, so the looper is idled
        // before the tab layout is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((TabLayout) home.findViewById(R.id.profileTabs)).getTabAt(1).select();
        // The looper is idled again so the selected tab's fragment has a view before it is
        // searched for.
        shadowOf(Looper.getMainLooper()).idle();
        // fragment finds only fragments that have a view, so this returns the tab now shown.
        return fragment((FragmentActivity) home, ReferralInfoFragment.class).requireView();
    }

    /** Taps the entry of the popup menu shown last. */
    private static void chooseFromPopup(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        // The application shadow tracks popup windows, and the latest one is the menu just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = find(popup.getContentView(), ListView.class);
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Each entry's string form is compared with the title.
            if (title.equals(String.valueOf(items.getItem(i)))) {
                list.performItemClick(null, i, items.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The failure names the missing entry.
        throw new AssertionError("no " + title + " in the menu");
    }

    /** Start -> credentials (check_mail) -> details, filled in but not sent; returns the details screen. */
    private static Fragment signUpDetails(FragmentActivity start, String email) {
        // The start screen's submit button opens the credentials step.
        start.findViewById(R.id.button_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View credentials = current(start).requireView();
        ((EditText) credentials.findViewById(R.id.email_editText)).setText(email);
        ((EditText) credentials.findViewById(R.id.phone_editText)).setText("93" + email.replaceAll("\\D", "").substring(0, 8));
        ((EditText) credentials.findViewById(R.id.password_ediText)).setText(PASSWORD);
        ((EditText) credentials.findViewById(R.id.confirmPassword_editText)).setText(PASSWORD);
        credentials.findViewById(R.id.button_submit).performClick();
        Backend.await(() -> current(start) instanceof SignUpFragment2);
        Fragment details = current(start);
        AutoCompleteTextView city = details.requireView().findViewById(R.id.tv_city);
        // The city list comes from the backend, and the form can't be completed until its adapter
        // is set.
        Backend.await(() -> city.getAdapter() != null);
        ((EditText) details.requireView().findViewById(R.id.firstName_editText)).setText("Bob");
        ((EditText) details.requireView().findViewById(R.id.lastName_editText)).setText("Tester");
        details.requireView().findViewById(R.id.male_radioButton).performClick();
        // The birthday field opens DatePickerFragment under the tag datePicker once the looper
        // runs.
        details.requireView().findViewById(R.id.birthday_editText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ((DatePickerFragment) details.getChildFragmentManager()
                .findFragmentByTag("datePicker")).requireDialog();
        // The date is set on the picker inside the dialog and then confirmed with the dialog's
        // positive button.
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(1990, Calendar.MAY, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        city.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // The city is chosen by name from the loaded list, and selecting then completing acts like
        // a tap in the dropdown.
        for (int i = 0; i < city.getAdapter().getCount(); i++) {
            if ("Barcelona".equals(((PaymentProvider) city.getAdapter().getItem(i)).getName())) {
                city.setListSelection(i);
                city.performCompletion();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    private static void acceptTerms() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog terms = ShadowDialog.getLatestDialog();
        // Ticking the checkbox enables the button, so the click on the button then goes through.
        terms.findViewById(R.id.checkbox).performClick();
        terms.findViewById(R.id.button).performClick();
    }

    private static Fragment current(FragmentActivity start) {
        // The nav host sits in R.id.fragment, and its primary navigation fragment is the step now
        // shown.
        return start.getSupportFragmentManager().findFragmentById(R.id.fragment).getChildFragmentManager()
                .getPrimaryNavigationFragment();
    }

    /** The added fragment of this type anywhere in the activity, or null. */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            // Only fragments with a view count, so one that is added but has no view yet is
            // skipped; the search goes depth first through the child managers.
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    private static <T> T find(View view, Class<T> type) {
        // The search is depth first over the view tree, and the first match in child order wins.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        // Callers may pass the wanted view itself, as the confirmation check does.
        View view = root.getId() == id ? root : root.findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The month's title on the program's chips. */
    private static String month(LocalDate day) {
        // The title is the full English month name, a space, then the year, which is how the chips
        // begin.
        return day.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + day.getYear();
    }

    /** Today as the referral screens show dates. */
    private static String today() {
        // The pattern is day/month/four-digit year, which the "Referred on" and since lines both
        // use.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date());
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The first item of the primary clip is what the app copied.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
