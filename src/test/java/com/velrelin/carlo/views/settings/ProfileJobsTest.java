/*
 * Drives the app's profile tab end to end under Robolectric, with requests answered by the test
 * backend that Backend.start() brings up before each test. Each test makes a fresh signed-up
 * customer, stores it in CarloPreferences, launches the app and then acts on real views. Expected
 * results are checked twice: in the locally stored user, and in the server copy that
 * Backend.profile() reads. The static helpers home, openProfileTab and settle are reused by
 * SettingsJobsTest. Many asserts poll with Backend.await because replies arrive asynchronously.
 */
package com.velrelin.carlo.views.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonParser;
import com.velrelin.carlo.AppHost;
import com.velrelin.carlo.Backend;
import com.velrelin.carlo.R;
import com.velrelin.carlo.views.CarloUser.CreditCardActivity;
import com.velrelin.carlo.views.CarloUser.EditProfileActivity;
import com.velrelin.carlo.views.Utils.CarloPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import api.customer.CommonRequest;
import api.customer.CustomerApi;
import app.drawable.AvatarPlaceholder;
import app.model.FriendsViewModel;

/** The profile tab (jobs.md A10): the header, editing the profile, the cards tab with its bank account and the top-up code. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    @Rule
    public final TestRule answered = Backend.answeredAfterEachTest();

    /**
     * JUnit makes a new instance for each test, so these fields are rebuilt per test, though the
     * preferences object is whatever CarloPreferences.getInstance returns for the application.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final CarloPreferences preferences = CarloPreferences.getInstance(app);

    @Before
    public void setUp() {
        // Backend.start() comes before AppHost.startProviders() so the backend is up before the
        // app's providers are started for the launch.
        Backend.start();
        AppHost.startProviders();
    }

    private static Activity home(String firstName) {
        // A random UUID in the address gives each call its own account, so tests never sign up an
        // address already taken.
        return home("profile-" + UUID.randomUUID() + "@mail.example", firstName);
    }

    /** A new customer of Barcelona (password secret123) stored as signed in, and the app started: the home screen. */
    static Activity home(String email, String firstName) {
        // The city is chosen before the user is saved and the app is launched, so the launch
        // starts with a selected city. City id "1" here matches the id passed to signUp.
        AppHost.chooseCity("1", "Barcelona", "es");
        FriendsViewModel user = Backend.signUp(email, "", "secret123", firstName, "1");
        // Saving the signed-up user marks it as logged in, so AppHost.launch() lands on the home
        // screen rather than a start or sign-up screen.
        CarloPreferences.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        return AppHost.launch();
    }

    /** The bottom bar's profile tab, laid out so that its pager makes its pages. */
    static void openProfileTab(Activity home) {
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottom_profile);
        // Selecting a tab only posts work to the looper, so settle must run before any page view
        // can be found.
        settle(home);
    }

    /** Runs the looper and lays the screen out, as a frame does. */
    static void settle(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Three rounds let work posted by one layout, such as a pager creating its pages, run in
        // the next round and be laid out in turn.
        for (int i = 0; i < 3; i++) {
            // idleFor advances Robolectric's virtual clock by 100 ms and runs what falls due, so
            // delayed posts up to that point also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A fixed 1080x1920 EXACTLY measure gives every pass the same size, so RecyclerViews
            // and pagers bind their rows deterministically.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
    }

    @Test
    public void profileTabShowsTheCustomerWithInitialsAvatar() {
        Activity home = home("Ada");
        openProfileTab(home);

        // The surname part of the expected name comes from the account Backend.signUp makes, not
        // from this test.
        assertEquals("Ada Tester", ((TextView) home.findViewById(R.id.profileName)).getText().toString());
        assertEquals(preferences.getUser().getEmail(), ((TextView) home.findViewById(R.id.profileEmail)).getText().toString());
        // No picture on the account: the base URL alone answers no image, so the initials stay.
        assertTrue(((ImageView) home.findViewById(R.id.profileImage)).getDrawable() instanceof AvatarPlaceholder);
    }

    @Test
    public void editProfileSendsNamesBirthdayAndPictureAndTheProfileShowsThem() throws IOException {
        Activity home = home("Ada");
        openProfileTab(home);
        home.findViewById(R.id.editProfileButton).performClick();
        Activity edit = AppHost.follow(home);
        assertTrue(edit instanceof EditProfileActivity);
        EditText firstName = edit.findViewById(R.id.et_first_name);
        // The form loads the profile asynchronously. Waiting until it shows "Ada" keeps that load
        // from overwriting the name typed next.
        Backend.await(() -> firstName.getText().toString().equals("Ada"));

        firstName.setText("Bea");
        ((EditText) edit.findViewById(R.id.et_birthday)).setText("21/07/1990");
        edit.findViewById(R.id.iv_profile_picture).performClick();
        // The avatar click starts an activity for result; Robolectric records it instead of
        // running a picker, so the test answers it by hand below.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(app.getCacheDir(), "chosen.png");
        // ImageIO writes a real 8x8 PNG file, so the screen gets a decodable image behind the URI
        // it receives.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        // receiveResult delivers RESULT_OK with the file URI as data, as a real content picker
        // would.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        edit.findViewById(R.id.btn_save_profile).performClick();
        // The activity finishes only once saving is done, so after this wait the stored user
        // already holds the new birthday.
        Backend.await(edit::isFinishing);

        assertEquals("21/07/1990", preferences.getUser().getBirthday());
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottom_wallet);
        openProfileTab(home);
        assertEquals("Bea Tester", ((TextView) home.findViewById(R.id.profileName)).getText().toString());
        // The avatar now comes from the base URL: the stand-in serves the uploaded picture in place of the initials.
        ImageView avatar = home.findViewById(R.id.profileImage);
        Backend.await(() -> !(avatar.getDrawable() instanceof AvatarPlaceholder));
    }

    @Test
    public void cardsTabWithoutCardsOffersToAddOneBehindThePin() {
        Activity home = home("Cas");
        openProfileTab(home);

        // With no cards and no bank account, both the cards list and the bank row are hidden,
        // leaving only the add-card text.
        assertEquals(View.GONE, home.findViewById(R.id.cardsRecyclerView).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.sddLayout).getVisibility());
        home.findViewById(R.id.addCardText).performClick();
        // The add-card click starts CreditCardActivity for a result, with an extra telling it to
        // open the PIN step first.
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CreditCardActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("should_open_pin", started.getStringExtra("navigate_to"));
    }

    /** The cards tab's cards, made the default or removed, and its bank account row, deleted from its menu. */
    @Test
    public void savedCardsBecomeDefaultOrGoAndTheBankAccountIsDeleted() {
        AppHost.chooseCity("1", "Barcelona", "es");
        // The user is saved directly rather than through home() because the cards and bank account
        // must exist before the app launches and loads the profile.
        preferences.saveUser(Backend.signUp("cards-" + UUID.randomUUID() + "@mail.example", "", "secret123", "Fay", "1"));
        // Cards are added in this order, so the second id is the newer card.
        int older = addCard(), newer = addCard();
        // registerSdd goes straight to the API; any error callback throws and fails the test, and
        // its success callback has nothing to do.
        CustomerApi.create(new CommonRequest(app, (type, message) -> {
            throw new AssertionError(message);
        })).registerSdd("Fay Tester", "NL91ABNA0417164300", "ABNANL2A", (url, message) -> { });
        Activity home = AppHost.launch();
        // The launch fetches the profile in the background; this waits until the stored user holds
        // both cards and the bank account before touching the list.
        Backend.await(() -> preferences.getLoggedInUser().getCards().size() == 2 && preferences.getLoggedInUser().getBankAccount() != null);
        openProfileTab(home);
        // Position 0 of the stored card list is the default card, and a newly added card becomes
        // it.
        assertEquals(newer, preferences.getLoggedInUser().getCards().get(0).getCardId()); // the newest is the default

        // Row 1 holds the older card. Making it default must reorder the stored list so that card
        // comes first.
        card(home, 1).findViewById(R.id.button_make_default).performClick();
        Backend.await(() -> preferences.getLoggedInUser().getCards().get(0).getCardId() == older);
        // Backend.profile() reads the server's copy, so this checks the change reached the server
        // and not just the local user.
        assertEquals(older, Backend.profile().getCards().get(0).getCardId());
        // The row of the default card hides its make-default button.
        assertEquals(View.GONE, card(home, 0).findViewById(R.id.button_make_default).getVisibility());

        // After the reorder, row 1 is the newer card; deleting it and confirming should leave only
        // the older one.
        card(home, 1).findViewById(R.id.button_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirmButton).performClick();
        Backend.await(() -> preferences.getLoggedInUser().getCards().size() == 1);
        assertEquals(older, Backend.profile().getCards().get(0).getCardId());

        home.findViewById(R.id.sddMoreButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup menu is not clicked through the UI; its click listener is called directly with
        // item 0, the delete entry.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirmButton).performClick();
        // The bank row hides once the delete reply comes back, and the server copy then has no
        // bank account.
        Backend.await(() -> home.findViewById(R.id.sddLayout).getVisibility() == View.GONE);
        assertNull(Backend.profile().getBankAccount());
    }

    /** A card registered as the card screen does it: register_card, then confirm_card on the issuer's success page. */
    private int addCard() {
        // Every API error throws an AssertionError, so a failed registration stops the test at
        // once instead of leaving the wait below to hang.
        CustomerApi api = CustomerApi.create(new CommonRequest(app, (type, message) -> {
            throw new AssertionError(message);
        }));
        AtomicInteger id = new AtomicInteger();
        // The two calls are chained: confirmCard runs only inside registerCard's callback, because
        // it needs the lw_card_id that register returns.
        api.registerCard(this, (json, message) -> {
            String card = JsonParser.parseString(json).getAsJsonObject().get("lw_card_id").getAsString();
            api.confirmCard(this, card, (done, text) -> id.set(Integer.parseInt(card)));
        });
        // Zero means the card is not confirmed yet, so this wait ends only for a nonzero card id.
        Backend.await(() -> id.get() != 0);
        return id.get();
    }

    /** The laid-out row of the cards list at this position. */
    private static View card(Activity home, int position) {
        // The list is laid out first because findViewHolderForAdapterPosition returns null for a
        // position that has no bound row.
        settle(home);
        return ((RecyclerView) home.findViewById(R.id.cardsRecyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Tab "top-up": a code of the stand-in raises the wallet tab's balance once; used again it is refused. */
    @Test
    public void topUpCodeRaisesTheWalletBalanceOnce() {
        Activity home = home("Dan");
        openTopUp(home);
        ((EditText) home.findViewById(R.id.et_code)).setText(" WELCOME5 ");
        home.findViewById(R.id.btn_submit).performClick();
        // compareTo is used instead of equals because BigDecimal.equals also compares scale: 5.0
        // equals 5.00 under compareTo but not under equals.
        Backend.await(() -> preferences.getUser().getBalance().compareTo(new BigDecimal("5.00")) == 0);
        // The wallet tab shows the new balance, and its last transaction is the top-up.
        Backend.await(() -> {
            // Each poll lays the screen out again, so the wallet views show the refreshed balance
            // and last transaction before their texts are read.
            settle(home);
            return AppHost.texts(home).containsAll(Arrays.asList("€5.00", "Top-up code WELCOME5"));
        });
        assertEquals("Top-up code WELCOME5", ((TextView) home.findViewById(R.id.shopName_textView)).getText().toString());

        // The tab is reopened so the form is shown again before the same code is submitted a
        // second time.
        openTopUp(home);
        ((EditText) home.findViewById(R.id.et_code)).setText("WELCOME5");
        home.findViewById(R.id.btn_submit).performClick();
        // The wait ends once the form content is visible again after the reply; the unchanged
        // balance then shows the second use added nothing.
        Backend.await(() -> home.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE);
        assertEquals(0, preferences.getUser().getBalance().compareTo(new BigDecimal("5.00")));
    }

    @Test
    public void blankTopUpCodeIsRefusedOnTheField() {
        Activity home = home("Eve");
        openTopUp(home);
        ((EditText) home.findViewById(R.id.et_code)).setText("  ");
        // A blank code is refused before any request is made, so the error can be checked at once
        // with no await.
        home.findViewById(R.id.btn_submit).performClick();

        // String.valueOf turns the CharSequence error into text, and gives "null" if no error was
        // set, so the comparison fails cleanly.
        assertEquals(app.getString(R.string.error_field_required), String.valueOf(((TextInputLayout) home.findViewById(R.id.til_code)).getError()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_content).getVisibility());
    }

    private static void openTopUp(Activity home) {
        openProfileTab(home);
        ((TabLayout) home.findViewById(R.id.profileTabs)).getTabAt(4).select();
        settle(home);
    }
}
