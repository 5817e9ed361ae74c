/*
 * Exercises the friends features and friend-to-friend transfers through the app's screens, and
 * checks the other side of each action by calling the backend's customer HTTP API with each
 * account's token. Accounts come from Backend.signUp. payer() adds a PIN, 30.00 in cashback and an
 * accepted friendship, and friendsTab() stores a user in CarloPreferences and launches Home on the
 * profile's friends tab. Views are found through fragment managers, RecyclerView view holders, the
 * latest dialog and, for popup menus, the window manager's root views. settle() must run before
 * rows are read, so that lists bind them.
 */
package com.velrelin.carlo.views.CarloUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrelin.carlo.AppHost;
import com.velrelin.carlo.Backend;
import com.velrelin.carlo.R;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.payment.PaymentProcessActivity;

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
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import app.fragments.FriendsFragment;
import app.fragments.FriendsListFragment;
import app.fragments.PurchaseListFragment;
import app.model.FriendListType;
import app.model.FriendsViewModel;
import stubs.backend.BackendServer;
import stubs.backend.StandIn;

/**
 * Friends (jobs.md A7): the friends list on the profile's "friends" tab, the requests received and sent, finding a
 * customer by their code and sending a request, accepting, declining, taking back and unfriending.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {
    /**
     * Built by Backend.answeredAfterEachTest(); JUnit applies it around every test method here.
     */
    @Rule
    public final TestRule answered = Backend.answeredAfterEachTest();

    /**
     * Every account shares this password. payer() sets the PIN, which is typed on the payment
     * flow's PIN screen and sent with the direct transfer call.
     */
    private static final String PASSWORD = "secret123", PIN = "2468";

    @Before
    public void setUp() {
        // Started before each test, so that call() finds the backend on its port.
        Backend.start();
    }

    @Test
    public void aCustomerFoundByTheirCodeGetsMyRequestFromTheFriendsTab() {
        FriendsViewModel bob = account("Bob");
        Activity home = friendsTab(account("Ann"));
        RecyclerView list = friendsList(home);
        // With no friends the list holds one row, and that row opens the add-friend screen.
        Backend.await(() -> list.getAdapter().getItemCount() == 1 && shown(home).contains("My friends (0)"));
        // Settling lays out the list so that a view holder exists for position 0; without it,
        // findViewHolderForAdapterPosition can return null.
        settle(home);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_container).performClick();
        Activity add = AppHost.follow(home);
        assertEquals(RequestFriendActivity.class, add.getClass());

        ((EditText) add.findViewById(R.id.et_friend_code)).setText(bob.getReferralCode());
        add.findViewById(R.id.btn_search_friend).performClick();
        Backend.await(() -> add.findViewById(R.id.btn_send_request).isShown());
        assertEquals("Bob Tester", ((TextView) add.findViewById(R.id.tv_friend_name)).getText().toString());
        add.findViewById(R.id.btn_send_request).performClick();
        // Sending finishes the screen and leaves a toast that names the receiver.
        Backend.await(add::isFinishing);
        assertEquals("Your friend request was sent to Bob Tester", ShadowToast.getTextOfLatestToast());

        // Bob has it among the requests he received, and a notification of it.
        JsonObject received = call("GET", "friends?type=2", bob.getToken()).getAsJsonObject("data");
        assertEquals("Ann Tester", received.getAsJsonArray("data").get(0).getAsJsonObject().get("user_name").getAsString());
        assertEquals(1, received.get("pending_requests_count").getAsInt());
        // The receiver's profile counts one notification for the new request.
        assertEquals(1, call("GET", "profile", bob.getToken()).getAsJsonObject("data").get("notification_counter").getAsInt());
    }

    @Test
    public void requestsReceivedAreAcceptedOrDeclinedOneSentIsTakenBackAndAFriendRemoved() {
        // Two requests go to ann and one goes from ann to dan, all made directly before the screen
        // opens.
        FriendsViewModel ann = account("Ann"), bob = account("Bob"), cem = account("Cem"), dan = account("Dan");
        call("POST", "friends?customer_id=" + ann.getId(), bob.getToken());
        call("POST", "friends?customer_id=" + ann.getId(), cem.getToken());
        call("POST", "friends?customer_id=" + dan.getId(), ann.getToken());
        Activity home = friendsTab(ann);
        // Pending requests do not count as friends, so the header still shows zero.
        Backend.await(() -> shown(home).contains("My friends (0)"));
        home.findViewById(R.id.sentRequestsLink).performClick();
        Activity requests = AppHost.follow(home);
        assertEquals(SentFriendRequestsActivity.class, requests.getClass());

        // The expected order puts cem's request, made later, above bob's.
        RecyclerView received = list(requests, FriendListType.Pending);
        Backend.await(() -> names(requests, received).equals(List.of("Cem Tester", "Bob Tester")));
        // Row 1 is bob's request; its button_submit accepts it, leaving only cem's.
        row(received, 1).findViewById(R.id.button_submit).performClick();
        Backend.await(() -> names(requests, received).equals(List.of("Cem Tester")));
        // cancel_button declines cem's request once the confirmation dialog is answered.
        row(received, 0).findViewById(R.id.cancel_button).performClick();
        confirm("Decline this friend request?");
        Backend.await(() -> received.getAdapter().getItemCount() == 0);

        // The Sent list holds ann's request to dan; delete_imgView takes it back after
        // confirmation.
        RecyclerView sent = list(requests, FriendListType.Sent);
        Backend.await(() -> names(requests, sent).equals(List.of("Dan Tester")));
        row(sent, 0).findViewById(R.id.delete_imgView).performClick();
        confirm("Cancel this friend request?");
        Backend.await(() -> sent.getAdapter().getItemCount() == 0);

        // Bob is told, and both see each other as friends; Cem's and Dan's requests are gone.
        assertEquals("Ann Tester accepted your friend request", notifications(bob).get(0).getAsJsonObject().get("body").getAsString());
        // The accepted friendship is listed for both sides, and the counts read for cem and dan
        // are back to zero.
        assertEquals("Bob Tester", friends(ann, 1).getAsJsonArray("data").get(0).getAsJsonObject().get("user_name").getAsString());
        assertEquals("Ann Tester", friends(bob, 1).getAsJsonArray("data").get(0).getAsJsonObject().get("user_name").getAsString());
        assertEquals(0, friends(cem, 3).get("sent_requests_count").getAsInt());
        assertEquals(0, friends(dan, 2).get("pending_requests_count").getAsInt());

        // A fresh launch picks up the new friendship, and the header counts one friend.
        Activity again = friendsTab(ann);
        RecyclerView mine = friendsList(again);
        Backend.await(() -> shown(again).contains("My friends (1)") && names(again, mine).equals(List.of("Bob Tester")));
        // Row 1 is bob's: position 0 is the row without a name (the one the first test taps to add
        // a friend), so one friend makes two rows.
        row(mine, 1).findViewById(R.id.options_imgView).performClick();
        choose("Unfriend");
        confirm("Remove Bob Tester from your friends?");
        // Unfriending leaves a single row, the one without a friend's name, and bob's friends
        // count drops to zero.
        Backend.await(() -> mine.getAdapter().getItemCount() == 1);
        assertEquals(0, friends(bob, 1).get("friends_count").getAsInt());
    }

    @Test
    public void moneySentToAFriendFromTheListMovesBetweenTheWalletsAndTheSummaryCancelsIt() {
        FriendsViewModel bob = account("Bob");
        FriendsViewModel ann = payer(bob);
        Activity home = friendsTab(ann);
        RecyclerView mine = friendsList(home);
        // Home has stored the profile the stand-in sends, with its PIN.
        Backend.await(() -> CarloPreferences.getInstance(RuntimeEnvironment.getApplication()).getUser().isPinCodeSet()
                && names(home, mine).equals(List.of("Bob Tester")));
        // Bob's row options menu offers Send money, which starts the payment flow straight away.
        row(mine, 1).findViewById(R.id.options_imgView).performClick();
        choose("Send money");
        // AppHost.open starts the intent that Home recorded as its next started activity.
        Activity pay = AppHost.open(shadowOf(home).getNextStartedActivity());
        assertEquals(PaymentProcessActivity.class, pay.getClass());

        // Waits for the amount step and for its progress view to hide before typing.
        Backend.await(() -> at(pay) == R.id.scanPriceFragment && !pay.findViewById(R.id.progressView).isShown());
        ((EditText) pay.findViewById(R.id.etPrice)).setText("12");
        pay.findViewById(R.id.nextButton).performClick();
        // The next step is the send-to-friend screen; its amount field must be shown before it is
        // filled.
        Backend.await(() -> at(pay) == R.id.sendBalanceToFriendFragment && pay.findViewById(R.id.et_balance) != null
                && pay.findViewById(R.id.et_balance).isShown());
        ((EditText) pay.findViewById(R.id.et_balance)).setText("12");
        pay.findViewById(R.id.btn_send_payment).performClick();
        // The confirmation dialog is awaited until its content layout is shown.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.contentLayout) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.contentLayout).isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the PIN screen comes 70 ms after the step
        ((EditText) pay.findViewById(R.id.pinView)).setText(PIN);
        Backend.await(() -> at(pay) == R.id.scanSummaryFragment);
        assertTrue(shown(pay).toString(), shown(pay).contains("Bob Tester"));
        // 30.00 earned minus 12 sent leaves 18.00, and bob, who started with nothing, holds 12.00.
        assertEquals("18.00", balance(ann));
        assertEquals("12.00", balance(bob));

        // Cancelling from the summary and confirming returns the money: 30.00 and 0.00 again, plus
        // a notification to bob naming the amount with a euro sign.
        pay.findViewById(R.id.cancelButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_submit).performClick();
        Backend.await(pay::isFinishing);
        assertEquals("30.00", balance(ann));
        assertEquals("0.00", balance(bob));
        assertEquals("Ann Tester cancelled the transfer of \u20ac12.00", notifications(bob).get(0).getAsJsonObject().get("body").getAsString());
    }

    @Test
    public void aTransferIsCancelledFromItsDetailsOnceTheFriendHoldsItAgainAndTheListShowsItCanceled() {
        FriendsViewModel bob = account("Bob");
        FriendsViewModel ann = payer(bob);
        // A transfer of 5 with cashback_used 5, made directly with the PIN. From 30.00 earned, the
        // later 25.00 shows that 5 left ann's wallet.
        call("POST", "generate_friend_transaction?my_self=0&user_id=" + bob.getId() + "&wallet_type_id=1&cashback_used=5&amount=5&pin_code=" + PIN,
                ann.getToken());
        // Recording -3.00 for bob spends part of the 5 received, so the first cancel is refused.
        StandIn.record(bob.getEmail(), "-3.00", 1, null, "shop");
        // Home is launched by hand, without friendsTab, and then switched to the transactions tab.
        AppHost.chooseCity("1", "Barcelona", "es");
        CarloPreferences.getInstance(RuntimeEnvironment.getApplication()).saveUser(ann);
        Activity home = AppHost.launch();
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottom_transactions);
        RecyclerView list = purchases(home);
        // Waits until the first row exists as a view holder, not only until the adapter has items.
        Backend.await(() -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null);
        row(list, 0).performClick();
        Activity details = AppHost.follow(home);
        assertEquals(TransactionDetailsActivity.class, details.getClass());

        // Bob has spent part of it: the transfer stays.
        Backend.await(() -> details.findViewById(R.id.button_cancel).isShown());
        details.findViewById(R.id.button_cancel).performClick();
        confirm("Do you want to cancel this transfer?");
        Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        // The refusal comes as a dialog message, and ann's balance stays at 25.00.
        assertEquals("Bob Tester has already spent this money",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("25.00", balance(ann));

        // Recording +3.00 restores bob's 5, so the second cancel succeeds: status Canceled, button
        // gone, and balances of 30.00 and 0.00.
        StandIn.record(bob.getEmail(), "3.00", 1, null, "shop");
        details.findViewById(R.id.button_cancel).performClick();
        confirm("Do you want to cancel this transfer?");
        Backend.await(() -> ((TextView) details.findViewById(R.id.tv_status)).getText().toString().equals("Canceled"));
        assertEquals(View.GONE, details.findViewById(R.id.button_cancel).getVisibility());
        assertEquals("30.00", balance(ann));
        assertEquals("0.00", balance(bob));
        // The list that opened the details reloads, and shows the transfer canceled.
        details.finish();
        shadowOf(home).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        Backend.await(() -> {
            // settle runs inside the poll, so each attempt lays out fresh rows.
            settle(home);
            View row = list.findViewHolderForAdapterPosition(0) == null ? null : row(list, 0).findViewById(R.id.cancelledAtTextView);
            return row != null && row.isShown();
        });
    }

    // --- accounts and the stand-in

    /** A new account made as the app's sign-up makes it, in Barcelona; its last name is Tester. */
    private static FriendsViewModel account(String firstName) {
        // The address joins the lowercased first name, a random UUID and a domain, so each call
        // gets a new account; the phone is empty and the city id is 1.
        return Backend.signUp(firstName.toLowerCase() + "-" + UUID.randomUUID() + "@mail.example", "", PASSWORD, firstName, "1");
    }

    /** The stand-in's answer to a request with this session token (path with its query), as another customer's app makes it. */
    private static JsonObject call(String method, String path, String token) {
        try {
            // Goes straight to the backend's local port under /customer/, outside the app, with a
            // bearer token. Any IOException, including the one getInputStream throws for an error
            // status, fails the test as an AssertionError.
            HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/customer/" + path).openConnection();
            http.setRequestMethod(method);
            http.setRequestProperty("Authorization", "Bearer " + token);
            // The body is read whole as UTF-8 and parsed as a JSON object; a body that is not an
            // object makes getAsJsonObject throw.
            return JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A new customer with a PIN and 30.00 earned at a shop, whose friendship with friend is accepted. */
    private static FriendsViewModel payer(FriendsViewModel friend) {
        FriendsViewModel user = account("Ann");
        // The PIN is set with an empty old PIN.
        call("PUT", "change_pin_code?old_pin_code=&new_pin_code=" + PIN + "&new_pin_code_confirmation=" + PIN, user.getToken());
        // The 30.00 recorded at a shop is the starting cashback that the transfer tests count
        // from.
        StandIn.record(user.getEmail(), "30.00", 1, null, "shop");
        call("POST", "friends?customer_id=" + friend.getId(), user.getToken());
        // The friend accepts: the id comes from the first request the friend received (type=2),
        // and PUT with type=1 accepts it.
        call("PUT", "friends/" + friends(friend, 2).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt() + "?type=1", friend.getToken());
        return user;
    }

    private static String balance(FriendsViewModel user) {
        // sumCashback as a string, for example 18.00 after sending 12 of 30.00.
        return call("GET", "profile", user.getToken()).getAsJsonObject("data").get("sumCashback").getAsString();
    }

    /**
     * The inner data object of the friends answer, holding the list and its counts.
     */
    private static JsonObject friends(FriendsViewModel user, int type) {
        return call("GET", "friends?type=" + type, user.getToken()).getAsJsonObject("data");
    }

    /**
     * The first page of notifications; tests read the one at index 0.
     */
    private static com.google.gson.JsonArray notifications(FriendsViewModel user) {
        return call("GET", "get_notifications_list?page=1", user.getToken()).getAsJsonObject("data").getAsJsonArray("data");
    }

    // --- the screens

    /** Starts the app with this customer signed in and taps the profile, then its "friends" tab; returns Home. */
    private static Activity friendsTab(FriendsViewModel user) {
        // Choosing the city and saving the user before launch lets Home start already signed in.
        AppHost.chooseCity("1", "Barcelona", "es");
        CarloPreferences.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        Activity home = AppHost.launch();
        assertTrue(home instanceof HomeActivity);
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottom_profile);
        settle(home);
        ((TabLayout) home.findViewById(R.id.profileTabs)).getTabAt(3).select();
        settle(home);
        return home;
    }

    /** The list of the friends fragment that the screen shows. */
    private static RecyclerView friendsList(Activity activity) {
        // Breadth-first over fragments: child fragments are appended while the list is walked, so
        // nested ones are reached, and the first FriendsFragment found wins.
        List<Fragment> all = new ArrayList<>(((FragmentActivity) activity).getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof FriendsFragment) return all.get(i).requireView().findViewById(R.id.recyclerView);
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no friends list");
    }

    /** The list of the transactions tab's first page, once it is shown. */
    private static RecyclerView purchases(Activity home) {
        // The AtomicReference carries the found list out of the lambda. Each attempt settles and
        // searches again until a shown PurchaseListFragment exists; later matches overwrite
        // earlier ones.
        AtomicReference<RecyclerView> list = new AtomicReference<>();
        Backend.await(() -> {
            settle(home);
            List<Fragment> all = new ArrayList<>(((FragmentActivity) home).getSupportFragmentManager().getFragments());
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i) instanceof PurchaseListFragment && all.get(i).getView() != null && all.get(i).getView().isShown())
                    list.set(all.get(i).requireView().findViewById(R.id.recyclerView));
                all.addAll(all.get(i).getChildFragmentManager().getFragments());
            }
            return list.get() != null;
        });
        return list.get();
    }

    /** The list of the requests fragment of this type that the screen shows. */
    private static RecyclerView list(Activity activity, FriendListType type) {
        // Only the activity's top-level fragments are searched, and the type argument is compared
        // with ==.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
            if (f instanceof FriendsListFragment && f.requireArguments().getSerializable("type") == type)
                return f.requireView().findViewById(R.id.recyclerView);
        throw new AssertionError("no list of " + type);
    }

    /** The names the list's rows show, top to bottom. */
    private static List<String> names(Activity activity, RecyclerView list) {
        // Rows with no bound view holder or no name view are skipped, such as the row without a
        // name. The result can therefore be shorter than the item count.
        settle(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View name = list.findViewHolderForAdapterPosition(i) == null ? null : row(list, i).findViewById(R.id.name_textView);
            if (name != null) names.add(((TextView) name).getText().toString());
        }
        return names;
    }

    /** The screen the payment flow shows. */
    private static int at(Activity pay) {
        // The payment flow's NavHostFragment sits in R.id.fragment; the current destination's id
        // tells which step is shown.
        NavHostFragment host = (NavHostFragment) ((FragmentActivity) pay).getSupportFragmentManager().findFragmentById(R.id.fragment);
        return host.getNavController().getCurrentDestination().getId();
    }

    private static View row(RecyclerView list, int position) {
        // Throws NullPointerException if the row is not bound, so callers settle or await first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Confirms the confirmation dialog shown, checking its question. */
    private static void confirm(String question) {
        // The latest dialog's text is checked before its submit button is pressed, so a wrong
        // dialog fails the test instead of being confirmed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        dialog.findViewById(R.id.button_submit).performClick();
    }

    /** Taps the item with this title in the popup menu shown (the last window that holds a list). */
    @SuppressWarnings("unchecked")
    private static void choose(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // Popup menus live in their own window, outside the activity's views, so the root
            // views are read by reflection from WindowManagerGlobal's mViews list.
            Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field views = windows.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> roots = new ArrayList<>((List<View>) views.get(windows));
            // Windows are searched from the last one added, so the popup opened most recently is
            // tried first.
            for (int i = roots.size() - 1; i >= 0; i--) {
                ArrayList<View> found = new ArrayList<>();
                roots.get(i).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
                for (View item : found) {
                    // Walks up from each matching view until its parent is a ListView, then clicks
                    // that row as the list itself would.
                    for (View v = item; v.getParent() instanceof View; v = (View) v.getParent()) {
                        if (v.getParent() instanceof ListView) {
                            ListView menu = (ListView) v.getParent();
                            int position = menu.getPositionForView(v);
                            menu.performItemClick(v, position, menu.getItemIdAtPosition(position));
                            shadowOf(Looper.getMainLooper()).idle();
                            return;
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Reached when no window holds a list row with this text.
        throw new AssertionError("no menu item " + title);
    }

    private static List<String> shown(Activity activity) {
        // Settles first, so the texts reflect the latest layout.
        settle(activity);
        return AppHost.texts(activity);
    }

    /** Runs the main looper and lays the screen out on a phone-sized window, so lists bind their rows. */
    private static void settle(Activity activity) {
        // Every helper that reads rows or texts calls this first.
        AppHost.settle(activity, 2000);
    }
}
