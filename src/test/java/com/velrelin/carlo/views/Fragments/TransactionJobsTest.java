/*
 * Drives the app's transactions tab, transaction details, issue reports and purchases chart in
 * Robolectric against a backend started before each test. Each test signs a fresh customer in and
 * writes ledger rows with StandIn.record or real HTTP calls. It then launches Home and walks the
 * screens. Waiting is done by polling conditions with Backend.await. settle runs the main looper
 * and lays the screen out so RecyclerViews bind the rows that texts reads. page finds which pager
 * page the tab shows, and typePage switches the type spinner and waits for the tab to reload.
 */
package com.velrelin.carlo.views.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrelin.carlo.AppHost;
import com.velrelin.carlo.Backend;
import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.MyFirebaseMessagingService;
import com.velrelin.carlo.views.CarloUser.HomeActivity;
import com.velrelin.carlo.views.CarloUser.MyPurchasesGraphActivity;
import com.velrelin.carlo.views.CarloUser.TransactionDetailsActivity;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.Utils.ChartMarkerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import api.customer.CommonRequest;
import api.customer.CustomerApi;
import app.adapters.FilterAdapter2;
import app.model.FriendsViewModel;

import stubs.backend.BackendServer;
import stubs.backend.StandIn;

/** Transactions: the history by month and type, a transaction's details, reporting an issue, the purchases chart. */
@RunWith(RobolectricTestRunner.class)
public class TransactionJobsTest {
    @Rule
    public final TestRule answered = Backend.answeredAfterEachTest();

    /**
     * Both dates are fixed once, when the class loads. THIS_MONTH is the first of the current
     * month at 09:00, so the offsets the tests add (at most two days, or a day and two hours) stay
     * inside that month and keep their order; plusDays(1) is the second of the month at 09:00.
     */
    private static final LocalDateTime THIS_MONTH = LocalDateTime.now().withDayOfMonth(1).withHour(9);
    /**
     * The tenth of the previous month at 09:00; the top-up loops add at most 21 minutes, so all
     * their rows fall on that one day.
     */
    private static final LocalDateTime LAST_MONTH = THIS_MONTH.minusMonths(1).withDayOfMonth(10);

    /**
     * JUnit makes a new instance for each test method, so each test gets its own address; its
     * ledger rows and issue reports belong to that customer only.
     */
    private final String email = "transactions-" + UUID.randomUUID() + "@mail.example";

    @Before
    public void setUp() {
        Backend.start();
    }

    // Until the payment flow records them, the tests put payments in the ledger as it will (StandIn.record).
    @Test
    public void aMonthsPaymentsShowUnderItsChipAndAllShowsEveryMonth() {
        signedIn("Ada");
        // Two payments this month, a day apart, and one last month. The list below shows only this
        // month's two at first, which proves the month chip, not All, is the one selected when the
        // tab opens.
        StandIn.record(email, "0.75", 1, null, "shop", THIS_MONTH);
        StandIn.record(email, "1.20", 3, null, "shop", THIS_MONTH.plusDays(1));
        StandIn.record(email, "0.30", 2, null, "shop", LAST_MONTH);

        Activity home = transactionsTab();
        RecyclerView chips = home.findViewById(R.id.dates_recyclerView);
        // Chip labels: All at position 0, then the months, newest first, in the form title builds.
        assertEquals(Arrays.asList("All", title(THIS_MONTH), title(LAST_MONTH)), texts(home, chips, R.id.filterName_textView));
        RecyclerView list = page(home).requireView().findViewById(R.id.recyclerView);
        // Polled because the list loads after the chips.
        Backend.await(() -> texts(home, list, R.id.shopNameView).equals(Arrays.asList("Bakkerij Brood", "Koffie Kade")));

        // Position 0 is the All chip; tapping it reloads the list with last month's row added
        // after this month's two.
        chips.findViewHolderForAdapterPosition(0).itemView.performClick();
        Backend.await(() -> texts(home, list, R.id.shopNameView).equals(Arrays.asList("Bakkerij Brood", "Koffie Kade", "Stoffen Studio")));
    }

    @Test
    public void byMerchantGroupsTheMonthsPaymentsAndAGroupListsOnlyThatMerchants() {
        signedIn("Bo");
        // This month: 0.75 and 0.25 with the same third argument and 3.00 with another. The 2.00
        // of last month must stay out of this month's groups.
        StandIn.record(email, "0.75", 1, null, "shop", THIS_MONTH);
        StandIn.record(email, "0.25", 1, null, "shop", THIS_MONTH.plusDays(1));
        StandIn.record(email, "3.00", 3, null, "shop", THIS_MONTH.plusDays(1));
        StandIn.record(email, "2.00", 1, null, "shop", LAST_MONTH);

        Activity home = transactionsTab();
        RecyclerView groups = typePage(home, 2);
        // Spinner position 2 groups the selected month by merchant: the lone 3.00 payment, and the
        // 0.75 + 0.25 pair summed to 1.00.
        Backend.await(() -> texts(home, groups, R.id.groupNameTextView).equals(Arrays.asList("Bakkerij Brood", "Koffie Kade")));
        assertEquals(Arrays.asList("3.00 \u20ac", "1.00 \u20ac"), texts(home, groups, R.id.amountTextView));
        assertEquals(Arrays.asList("1 transaction", "2 transactions"), texts(home, groups, R.id.countTextView));
        // Shares of the month's 4.00 total, with one decimal: 3.00 / 4.00 = 75.0% and 1.00 / 4.00
        // = 25.0%.
        assertEquals(Arrays.asList("75.0%", "25.0%"), texts(home, groups, R.id.percentTextView));
        // Past the first page, each month's chip carries what its transactions moved in the wallets.
        assertEquals(title(THIS_MONTH) + " | +4.00 \u20ac", texts(home, home.findViewById(R.id.dates_recyclerView), R.id.filterName_textView).get(1));

        // The second group opens a screen for that merchant alone, titled with its name and
        // listing its two payments, without the 3.00 one.
        groups.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity koffieKade = AppHost.follow(home);
        assertEquals("Koffie Kade", koffieKade.getTitle().toString());
        RecyclerView list = koffieKade.findViewById(R.id.recyclerView);
        Backend.await(() -> texts(koffieKade, list, R.id.shopNameView).equals(Arrays.asList("Koffie Kade", "Koffie Kade")));
    }

    @Test
    public void theFriendsPageHasOnlyTransfersAndTheTopUpsPageLoadsTwentyAtATime() {
        String friend = femke().getEmail();
        signedIn("Cas");
        // Ten received from the friend and four sent back, a 0.50 shop payment, and then 21
        // top-ups last month, one minute apart. 21 is one more than a page of 20, so the top-ups
        // need a second page.
        StandIn.record(email, "10.00", 0, friend, "friend received", THIS_MONTH);
        StandIn.record(email, "-4.00", 0, friend, "friend", THIS_MONTH.plusHours(1));
        StandIn.record(email, "0.50", 1, null, "shop", THIS_MONTH.plusHours(2));
        for (int i = 0; i < 21; i++) StandIn.record(email, "5.00", 0, null, "top up", LAST_MONTH.plusMinutes(i));

        Activity home = transactionsTab();
        RecyclerView friends = typePage(home, 3);
        Backend.await(() -> texts(home, friends, R.id.shopNameView).equals(Arrays.asList("Femke Tester", "Femke Tester")));
        // With the Friends type picked, the chips total only transfers: +10.00 - 4.00 = +6.00,
        // both under All and under this month; the shop payment and the top-ups are left out.
        assertEquals(Arrays.asList("All | +6.00 \u20ac", title(THIS_MONTH) + " | +6.00 \u20ac"),
                texts(home, home.findViewById(R.id.dates_recyclerView), R.id.filterName_textView));
        // Newest first: the -4.00, sent an hour after the +10.00 came in, is on top.
        assertEquals(Arrays.asList("-4.00 \u20ac", "+10.00 \u20ac"), texts(home, friends, R.id.earnedCashbackTextView));

        RecyclerView topUps = typePage(home, 4);
        // 20 and the loading row, until the list is scrolled to its end.
        Backend.await(() -> {
            settle(home);
            // Index 20 is the 21st item; view type 0 there is the loading row, not a transaction.
            return topUps.getAdapter().getItemCount() == 21 && topUps.getAdapter().getItemViewType(20) == 0;
        });
        // Reaching the end asks for page 2. Its one row takes index 20 and the loading row goes,
        // so the count stays 21 while the type at index 20 changes from 0 to 1.
        topUps.scrollToPosition(20);
        Backend.await(() -> {
            settle(home);
            return topUps.getAdapter().getItemCount() == 21 && topUps.getAdapter().getItemViewType(20) == 1;
        });
    }

    /** The stand-in refuses page 2 while the list scrolls to its end: the next scroll asks for page 2 again. */
    @Test
    public void aFurtherPageThatFailedComesOnTheNextScrollWithEachRowOnce() {
        signedIn("Ivo");
        // Top-ups of 1.00 to 21.00, one minute apart. The newest, 21.00, heads the list, and 1.00
        // is the only row on page 2.
        for (int i = 1; i <= 21; i++) StandIn.record(email, i + ".00", 0, null, "top up", LAST_MONTH.plusMinutes(i));
        Activity home = transactionsTab();
        RecyclerView list = page(home).requireView().findViewById(R.id.recyclerView);
        // Page 1 is in: 20 rows plus the loading row make 21 items.
        Backend.await(() -> texts(home, list, R.id.earnedCashbackTextView).contains("+21.00 \u20ac") && list.getAdapter().getItemCount() == 21);

        // Another session token is stored for a moment, so the stand-in refuses page 2.
        CarloPreferences preferences = CarloPreferences.getInstance(RuntimeEnvironment.getApplication());
        FriendsViewModel user = preferences.getLoggedInUser();
        String token = user.getToken();
        // The real token stays in a local so it can be saved back once the refused request has
        // been answered.
        user.setToken("ended");
        preferences.saveUser(user);
        list.scrollToPosition(20);
        settle(home);
        // Waits for the refused page-2 request to be answered, so the token is restored only after
        // that request failed.
        Backend.awaitRequests();
        user.setToken(token);
        preferences.saveUser(user);
        // Scrolling back to the top and then down again is the next scroll, and it asks for page 2
        // once more.
        list.scrollToPosition(0);
        settle(home);
        list.scrollToPosition(20);
        // Polls until the 1.00 row, the only row of page 2, is bound.
        Backend.await(() -> texts(home, list, R.id.earnedCashbackTextView).contains("+1.00 \u20ac"));
        List<String> bottom = texts(home, list, R.id.earnedCashbackTextView);
        // Still 21 items: 20 rows plus the single page-2 row, with the loading row gone. The page
        // that failed and then came again added no duplicate.
        assertEquals(21, list.getAdapter().getItemCount());
        // The last three rows are 3.00, 2.00 and 1.00, each once; a 1.00 added twice would show up
        // here.
        assertEquals(Arrays.asList("+3.00 \u20ac", "+2.00 \u20ac", "+1.00 \u20ac"), bottom.subList(bottom.size() - 3, bottom.size()));
    }

    /** A transfer taken back stays in the Friends list, canceled, but the type's totals and the wallets' counts leave it out. */
    @Test
    public void aCancelledTransferStaysListedButLeavesTheTotalsAndCounts() {
        FriendsViewModel femke = femke();
        signedIn("Eda");
        String token = user().getToken();
        // Steps in order: make the two customers friends, and put 10.00 in the wallet. Then set
        // PIN 1357 with an empty old PIN, send 5 to the friend with cashback_used=5, and cancel
        // that transfer by the id the answer returns. Last, record 4.35 received from the friend.
        StandIn.befriend(email, femke.getEmail());
        StandIn.record(email, "10.00", 1, null, "shop");
        call("PUT", "change_pin_code?old_pin_code=&new_pin_code=1357&new_pin_code_confirmation=1357", token);
        // Made over the same HTTP API the app uses, with this customer's token; the transfer's id
        // is read from data.id of the JSON answer.
        int sent = call("POST", "generate_friend_transaction?my_self=0&user_id=" + femke.getId()
                + "&wallet_type_id=1&cashback_used=5&amount=5&pin_code=1357", token).getAsJsonObject("data").get("id").getAsInt();
        call("DELETE", "cancel_friend_transaction/" + sent, token);
        StandIn.record(email, "4.35", 0, femke.getEmail(), "friend received");

        Activity home = transactionsTab();
        RecyclerView friends = typePage(home, 3);
        Backend.await(() -> texts(home, friends, R.id.shopNameView).size() == 2);
        // Of the two Friends rows, only the canceled transfer carries the 'Canceled on' text.
        assertEquals(1, texts(home, friends, R.id.cancelledAtTextView).stream().filter(t -> t.startsWith("Canceled on")).count());
        // All shows +4.35: the 4.35 received counts, and the canceled -5.00 does not; counted, it
        // would read -0.65.
        assertEquals("All | +4.35 \u20ac", texts(home, home.findViewById(R.id.dates_recyclerView), R.id.filterName_textView).get(0));
        RecyclerView wallets = typePage(home, 5);
        // Position 5 counts two transactions, the 10.00 shop row and the 4.35 received; the
        // canceled transfer would make it three.
        Backend.await(() -> texts(home, wallets, R.id.countTextView).equals(Arrays.asList("2 transactions")));
    }

    @Test
    public void aRowOpensTheTransactionsDetailsWithTheWalletItWasPaidFrom() {
        signedIn("Dee");
        // record returns the new transaction's id, which the details screen shows in its title.
        int id = StandIn.record(email, "0.75", 1, null, "shop", THIS_MONTH);

        // Taps row 0 of the shown list, the only row here.
        Activity details = details(transactionsTab(), 0);
        assertEquals("Transaction #" + id, details.getTitle().toString());
        // The row's transaction fills the screen, and the stand-in's answer names the wallet it went through.
        TextView method = details.findViewById(R.id.tv_payment_method);
        // Polled because the payment method comes from the backend's answer after the screen has
        // opened.
        Backend.await(() -> method.getText().toString().equals("Cashback"));
        assertTrue(AppHost.texts(details).containsAll(Arrays.asList("Paid to", "Koffie Kade", "Completed", "+0.75 \u20ac")));
    }

    @Test
    public void aCancelledRequestsPushOpensItsDetailsAndMarksTheNotificationsSeen() {
        FriendsViewModel femke = femke();
        String friend = femke.getEmail();
        signedIn("Eva");
        // This transfer's id goes into the push body below, so the notification opens this
        // transaction.
        int id = StandIn.record(email, "10.00", 0, friend, "friend received", THIS_MONTH);
        // Femke names Eva her referrer, of which Eva gets a notification she hasn't seen yet.
        call("PUT", "set_my_referrer?referral_code=" + user().getReferralCode(), femke.getToken());
        // Exactly one unseen notification, from the referrer step; opening the push below must
        // bring the count back to 0.
        assertEquals(1, profile().getNotificationCounter());

        // Push data in the keys MyFirebaseMessagingService reads: a type, a title, a text, and a
        // JSON body with the transaction's id, type, name and created_at in yyyy-MM-dd HH:mm:ss.
        Map<String, String> push = new HashMap<>();
        push.put("ntf_type", "3");
        push.put("ntf_title", "Request cancelled");
        push.put("ntf_text", "Femke cancelled her request");
        push.put("ntf_body", "{\"id\": " + id + ", \"type\": \"friend received\", \"name\": \"Femke Tester\", \"created_at\": \""
                + THIS_MONTH.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + "\"}");
        AppHost.startProviders();
        // The message goes straight to onMessageReceived of a service Robolectric creates, so no
        // push connection is used.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("carlo@fcm.googleapis.com").setData(push).build());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The one active notification's contentIntent is a PendingIntent. Its saved Intent is
        // opened as a tap on the notification would open it.
        Activity details = AppHost.open(shadowOf(notifications.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent());

        // The wallet credited comes from the stand-in.
        Backend.await(() -> AppHost.texts(details).contains("\u20ac10.00"));
        assertTrue(AppHost.texts(details).containsAll(Arrays.asList("Received from", "Femke Tester", "Cashback")));
        // Its notification is gone, and the server counts no unseen notifications any more.
        assertEquals(0, notifications.getActiveNotifications().length);
        // Polled: the server's counter reaches 0 only after the app's request marking the
        // notifications seen has been answered.
        Backend.await(() -> profile().getNotificationCounter() == 0);
    }

    @Test
    public void anIssueAboutATransactionIsReportedFromItsDetails() {
        signedIn("Fay");
        int id = StandIn.record(email, "1.00", 2, null, "shop", THIS_MONTH);
        Activity details = details(transactionsTab(), 0);

        // The menu item puts up the dialog fragment tagged ReportIssueDialog, which reportDialog
        // looks up.
        shadowOf(details).clickMenuItem(R.id.action_reportIssue);
        Dialog dialog = reportDialog(details);
        dialog.findViewById(R.id.done_button).performClick();
        // Done with an empty text keeps the dialog open and only shows this toast; no report is
        // sent.
        assertEquals("Please describe the issue.", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.issue_editText)).setText("Charged twice");
        dialog.findViewById(R.id.done_button).performClick();
        Backend.await(() -> !dialog.isShowing());

        // The backend stores each report as the transaction id, a colon and the text; for id 12
        // that is "12: Charged twice".
        assertEquals(Collections.singletonList(id + ": Charged twice"), StandIn.issueReports(email));
        assertEquals("Thank you, our team will look into transaction #" + id, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGeneralIssueIsReportedFromAbout() {
        signedIn("Gus");
        Activity home = AppHost.launch();
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottom_profile);
        settle(home);
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Activity settings = AppHost.open(shadowOf(home).getNextStartedActivity());
        settle(settings);
        ((RecyclerView) settings.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(2).itemView.performClick();
        Activity about = AppHost.follow(settings);

        clickText(about, "Report an issue");
        Dialog dialog = reportDialog(about);
        ((EditText) dialog.findViewById(R.id.issue_editText)).setText("The map shows no shops");
        dialog.findViewById(R.id.done_button).performClick();
        Backend.await(() -> !dialog.isShowing());
        // A report made outside any transaction is stored with id 0.
        assertEquals(Collections.singletonList("0: The map shows no shops"), StandIn.issueReports(email));
    }

    // No view of the app starts the chart (its extras are the transactions tab's month chips and the chosen one, but
    // the tab wires no view to it): it is opened with those.
    @Test
    public void theChartHoldsADaysPurchasesAsOnePointAndAllOneAMonth() {
        String friend = femke().getEmail();
        signedIn("Hal");
        // This month: 0.75 on day one, then 1.20 and 0.30 on day two, and a 10.00 transfer that is
        // not a purchase. Last month: one purchase of 2.00.
        StandIn.record(email, "0.75", 1, null, "shop", THIS_MONTH);
        StandIn.record(email, "1.20", 3, null, "shop", THIS_MONTH.plusDays(1));
        StandIn.record(email, "0.30", 1, null, "shop", THIS_MONTH.plusDays(1).plusHours(2));
        StandIn.record(email, "10.00", 0, friend, "friend received", THIS_MONTH.plusDays(2));
        StandIn.record(email, "2.00", 2, null, "shop", LAST_MONTH);
        Activity home = transactionsTab();
        // The tab's chip adapter supplies the chart's two extras: its items as dates, and its
        // selected position.
        FilterAdapter2 months = (FilterAdapter2) ((RecyclerView) home.findViewById(R.id.dates_recyclerView)).getAdapter();

        Intent open = new Intent(home, MyPurchasesGraphActivity.class)
                .putExtra("dates", months.getItems()).putExtra("selected_pos", months.getSelectedPosition());
        Activity graph = AppHost.open(open);
        LineChart chart = graph.findViewById(R.id.chart);
        Backend.await(() -> chart.getData() != null);
        List<Entry> days = chart.getData().getDataSets().get(0).getEntries();
        // One point per day: day one is 0.75, and day two is 1.20 + 0.30 = 1.50. The 10.00
        // received adds no third point.
        assertEquals(2, days.size());
        assertEquals(0.75f, days.get(0).getY(), 0.001f);
        assertEquals(1.50f, days.get(1).getY(), 0.001f);
        String secondDay = THIS_MONTH.plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM"));
        // A point's x value formats back to its day as dd/MM.
        assertEquals(secondDay, chart.getXAxis().getValueFormatter().getFormattedValue(days.get(1).getX()));
        ChartMarkerView marker = (ChartMarkerView) chart.getMarker();
        // refreshContent with a null highlight fills the marker for the day-two point with its
        // day, its sum and its 2 purchases.
        marker.refreshContent(days.get(1), null);
        assertEquals(secondDay + "\n1.50 \u20ac\n2 transactions", ((TextView) marker.findViewById(R.id.textView)).getText().toString());

        RecyclerView chips = graph.findViewById(R.id.dates_recyclerView);
        settle(graph);
        // Chip 0, All, switches the chart to one point per month.
        chips.findViewHolderForAdapterPosition(0).itemView.performClick();
        // y > 2.2 tells the monthly data from the daily data, whose largest point is 1.50; this
        // month's sum is 0.75 + 1.20 + 0.30 = 2.25.
        Backend.await(() -> chart.getData() != null && chart.getData().getEntryCount() == 2
                && chart.getData().getDataSets().get(0).getEntries().get(1).getY() > 2.2f);
        List<Entry> perMonth = chart.getData().getDataSets().get(0).getEntries();
        // Older month first: last month's 2.00, then this month's 2.25.
        assertEquals(2.00f, perMonth.get(0).getY(), 0.001f);
        assertEquals(2.25f, perMonth.get(1).getY(), 0.001f);
        // In monthly mode the x axis formats its values as MM/yyyy.
        assertEquals(LAST_MONTH.format(DateTimeFormatter.ofPattern("MM/yyyy")), chart.getXAxis().getValueFormatter().getFormattedValue(perMonth.get(0).getX()));
    }

    // --- accounts and screens

    /** A new customer in Barcelona, stored as signed in on this device (as after a sign-in). */
    private void signedIn(String firstName) {
        AppHost.chooseCity("1", "Barcelona", "es");
        // The account goes into CarloPreferences as the logged-in user, the same store that user()
        // and the token swap in the paging test read back.
        CarloPreferences.getInstance(RuntimeEnvironment.getApplication())
                .saveUser(Backend.signUp(email, "", "secret123", firstName, "1"));
    }

    /** Starts the app and taps the transactions tab; returns Home once the month chips came. */
    private static Activity transactionsTab() {
        Activity home = AppHost.launch();
        // Fails here if the saved account did not make the app open on Home.
        assertTrue(home instanceof HomeActivity);
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottom_transactions);
        // Lays the screen out on each poll until the chips list exists, has an adapter, and holds
        // at least one chip; right after the tap, both the view and its adapter can still be
        // missing.
        Backend.await(() -> {
            settle(home);
            RecyclerView chips = home.findViewById(R.id.dates_recyclerView);
            return chips != null && chips.getAdapter() != null && chips.getAdapter().getItemCount() > 0;
        });
        // One more settle so the counted chips are also bound as rows for texts to read.
        settle(home);
        return home;
    }

    /** Another customer, Femke Tester, with whom money goes back and forth. */
    private static FriendsViewModel femke() {
        // A random address makes a separate account on each call. It is only signed up, not saved
        // on the device, so the test's own customer stays the one signed in.
        return Backend.signUp("femke-" + UUID.randomUUID() + "@mail.example", "", "secret123", "Femke", "1");
    }

    private FriendsViewModel user() {
        // The account as saved on the device, including the session token that call sends.
        return CarloPreferences.getInstance(RuntimeEnvironment.getApplication()).getLoggedInUser();
    }

    /** The account as the stand-in now sends it (GET profile). */
    private FriendsViewModel profile() {
        AtomicReference<FriendsViewModel> profile = new AtomicReference<>();
        // Any error the request layer reports fails the test. The profile arrives in a callback,
        // so the AtomicReference carries it out and await polls until it is set.
        CustomerApi.create(new CommonRequest(RuntimeEnvironment.getApplication(), (type, message) -> {
            throw new AssertionError(message);
        })).getProfile(this, (user, message) -> profile.set(user));
        Backend.await(() -> profile.get() != null);
        return profile.get();
    }

    /** A request to the stand-in with this session token (path with its query), as another customer's app makes it; its answer. */
    private static JsonObject call(String method, String path, String token) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/customer/" + path).openConnection();
            http.setRequestMethod(method);
            http.setRequestProperty("Authorization", "Bearer " + token);
            // getInputStream throws IOException on an HTTP error status, and the catch below turns
            // that into a test failure.
            String answer = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // A successful answer must also hold status true in its JSON.
            assertTrue(answer.contains("\"status\":true"));
            return JsonParser.parseString(answer).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the row at this position of the shown list of the transactions tab; returns the details screen it opens. */
    private static Activity details(Activity home, int position) {
        RecyclerView list = page(home).requireView().findViewById(R.id.recyclerView);
        // Waits until at least position + 1 rows are bound, so the row about to be tapped has a
        // ViewHolder.
        Backend.await(() -> texts(home, list, R.id.shopNameView).size() > position);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Activity details = AppHost.follow(home);
        assertTrue(details instanceof TransactionDetailsActivity);
        return details;
    }

    private static Dialog reportDialog(Activity activity) {
        // Runs pending main-thread work so the fragment transaction that adds the dialog is done
        // before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("ReportIssueDialog");
        // requireDialog throws if the fragment has no dialog yet, which fails the test.
        return dialog.requireDialog();
    }

    private static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Collects every view in the window whose text contains this string, ignoring case. The
        // first match is tapped; with no match, get(0) throws.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Picks a type in the tab's spinner; returns the list of the page it shows once the month chips came again. */
    private static RecyclerView typePage(Activity home, int type) {
        ((Spinner) home.findViewById(R.id.typeFilter_spinner)).setSelection(type);
        settle(home);
        // The type's months (my_purchases_dates) come back first and restart every page's list at page 1.
        View tab = page(home).getParentFragment().requireView();
        // Polls, settling each time, until the tab's form_container is visible again after the
        // reload.
        Backend.await(() -> {
            settle(home);
            return tab.findViewById(R.id.form_container).getVisibility() == View.VISIBLE;
        });
        // page is looked up again because the pager may now show a different page fragment.
        return page(home).requireView().findViewById(R.id.recyclerView);
    }

    /** The page the transactions tab's pager shows. */
    private static Fragment page(Activity home) {
        // R.id.fragment holds the NavHost; its primary navigation fragment is the tab now shown.
        NavHostFragment host = (NavHostFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.fragment);
        Fragment tab = host.getChildFragmentManager().getPrimaryNavigationFragment();
        // The pager's current index picks the child fragment whose tag ends in ':' and that index,
        // such as ':0' for the first page.
        int shown = ((androidx.viewpager.widget.ViewPager) tab.requireView().findViewById(R.id.viewPager)).getCurrentItem();
        for (Fragment f : tab.getChildFragmentManager().getFragments())
            if (f.getTag() != null && f.getTag().endsWith(":" + shown)) return f;
        // No fragment for the shown index fails the test.
        throw new AssertionError("no page " + shown);
    }

    private static String title(LocalDateTime month) {
        // The English month name, a space and the year, the form of the month chip labels.
        return month.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + month.getYear();
    }

    /** The texts of the views with this id in a list's rows, top to bottom, once the screen is laid out. */
    private static List<String> texts(Activity activity, RecyclerView list, int id) {
        // Settles first, because only rows with a bound ViewHolder can be read.
        settle(activity);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A row that is not laid out has no ViewHolder and is skipped, so a long list yields
            // only its bound rows.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && row.itemView.findViewById(id) != null)
                texts.add(((TextView) row.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Runs the main looper and lays the screen out on a phone-sized window, so lists bind their rows. */
    private static void settle(Activity activity) {
        AppHost.settle(activity, 1000);
    }
}
