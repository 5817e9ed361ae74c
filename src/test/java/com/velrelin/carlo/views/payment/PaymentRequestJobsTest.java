/*
 * Robolectric tests that start from the customer's home screen and cover three things: sending
 * money to a shop, paying or declining a friend's payment request, and splitting a bill. Each test
 * uses one PaymentJobsTest instance for the signed-in customer and for the payment-flow helpers
 * (price screen, confirmation, PIN, issuer page, redirect). StandIn seeds payments, requests and
 * friendships and reads requests back. Lists fill asynchronously, so every click is followed by
 * PaymentJobsTest.idle or a Backend.await on the adapter before rows are read or tapped.
 */
package com.velrelin.carlo.views.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.velrelin.carlo.AppHost;
import com.velrelin.carlo.Backend;
import com.velrelin.carlo.R;
import com.velrelin.carlo.views.CarloUser.SendMoneyActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.UUID;

import app.fragments.MerchantsSendFragment;
import app.fragments.PaymentRequestFragment;
import stubs.backend.StandIn;

/**
 * Sending money to a merchant (the shops paid lately, then all of them) and the payment requests of the profile's
 * third tab, paid through the payment flow or declined (jobs.md A7), from the program's start. The payment steps are
 * PaymentJobsTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentRequestJobsTest {
    /**
     * Backend supplies this rule, and it wraps every test of the class.
     */
    @Rule
    public final TestRule answered = Backend.answeredAfterEachTest();

    /**
     * This PaymentJobsTest is used as a fixture, not run as a test; its setUp, sign-in helpers and
     * email and preferences fields give the account every test here acts as.
     */
    private final PaymentJobsTest payment = new PaymentJobsTest();

    @Before
    public void setUp() {
        // Must run before each test, because customer() and scanned() depend on the fixture state
        // it prepares.
        payment.setUp();
    }

    /** Home's "send money": the shops paid lately, filtered by a search; "all" pages through the city's shops. */
    @Test
    public void sendMoneyToAShopPaidLatelyOrToAnyShopOfTheCity() {
        // "1234" is the PIN that typePin enters later in the payment flow.
        Activity home = payment.customer("1234", false);
        // These two recorded payments, at shops 3 and 7, are what the recent list shows; the names
        // asserted below come from them.
        StandIn.record(payment.email, "0.20", 3, null, "shop");
        StandIn.record(payment.email, "0.50", 7, null, "shop");
        home.findViewById(R.id.btn_send_money).performClick();
        PaymentJobsTest.idle();
        Activity send = AppHost.open(shadowOf(home).getNextStartedActivity());
        assertTrue(send instanceof SendMoneyActivity);
        RecyclerView recent = send.findViewById(R.id.shops_recyclerView);
        // The adapter is only set once the recent shops have loaded, so reading it earlier would
        // fail.
        Backend.await(() -> recent.getAdapter() != null);
        AppHost.layOut(send);
        assertTrue(AppHost.texts(send).containsAll(List.of("Kaas Kamer", "Bakkerij Brood")));
        ((SearchView) send.findViewById(R.id.searchView)).setQuery("kaas", true);
        PaymentJobsTest.idle();
        // After the "kaas" query is submitted, only one of the two recent shops is left.
        assertEquals(1, recent.getAdapter().getItemCount());

        send.findViewById(R.id.btn_all).performClick();
        PaymentJobsTest.idle();
        Fragment all = ((FragmentActivity) send).getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertTrue(all instanceof MerchantsSendFragment);
        RecyclerView shops = all.requireView().findViewById(R.id.shops_recyclerView);
        Backend.await(() -> shops.getAdapter().getItemCount() == 21); // a page of 20 and the row that loads the next
        View root = send.getWindow().getDecorView();
        // The window is given a fixed 1080x1920 size so the RecyclerView has a real height; an
        // unmeasured list would not scroll or bind the loading row.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Scrolling far past the end brings the loading row on screen, and binding it fetches the
        // next page, so the count grows from 21 to 24.
        shops.scrollBy(0, 100000);
        Backend.await(() -> shops.getAdapter().getItemCount() == 24);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list returns to the top and is laid out again before row 0 is tapped.
        shops.scrollToPosition(0);
        AppHost.layOut(send);
        shops.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity pay = PaymentJobsTest.payment(send);
        PaymentJobsTest.awaitPriceScreen(pay);
        // The first shop of the full list opens the payment flow with its name on the price
        // screen.
        assertTrue(AppHost.texts(pay).contains("Koffie Kade"));
    }

    /** A friend's request to pay a share is paid by card through the payment flow and then shows as accepted. */
    @Test
    public void payAPaymentRequestFromTheProfile() {
        // A random address keeps each run's friend account separate from other runs on the same
        // backend.
        String friend = "split-" + UUID.randomUUID() + "@mail.example";
        Backend.signUp(friend, "", "secret123", "Anna", "1"); // first: the customer's sign-up is the one the app keeps
        Activity home = payment.customer("1234", true);
        // The request is for 12.50 at shop 1, and its row shows that shop as Koffie Kade.
        StandIn.requestPayment(friend, payment.email, 1, "12.50");
        View requests = requestsTab(home);
        RecyclerView list = requests.findViewById(R.id.recyclerView);
        Backend.await(() -> list.getAdapter().getItemCount() == 1);
        AppHost.layOut(home);
        // The message lists every visible text if the assertion fails.
        assertTrue(AppHost.texts(home).toString(), AppHost.texts(home).containsAll(List.of("Koffie Kade", "Anna Tester asks you to pay 12.50 \u20ac")));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_submit).performClick();
        Activity pay = PaymentJobsTest.payment(home);
        PaymentJobsTest.awaitPriceScreen(pay);
        // The request's amount is pre-filled on the price screen.
        assertEquals("12.50", ((EditText) pay.findViewById(R.id.etPrice)).getText().toString());
        pay.findViewById(R.id.nextButton).performClick();
        PaymentJobsTest.idle();
        PaymentJobsTest.awaitConfirmation(pay).findViewById(R.id.confirmButton).performClick();
        PaymentJobsTest.typePin(pay, "1234");
        // The issuer page's URL carries the amount being paid.
        assertTrue(PaymentJobsTest.issuersPage(pay).endsWith("&amount=12.50"));
        // Redirecting to the success URL is what finishes the payment and moves the flow on to the
        // summary.
        PaymentJobsTest.redirect(pay, "https://shop.example/successpayment");
        Backend.await(() -> PaymentJobsTest.at(pay) == R.id.scanSummaryFragment);
        pay.findViewById(R.id.doneButton).performClick();
        PaymentJobsTest.idle();
        assertTrue(pay.isFinishing());
        // Robolectric does not pass results between activities by itself, so the finished
        // payment's result is handed back to home here.
        shadowOf(home).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        // Layout runs inside the wait because the row is rebound asynchronously and its new status
        // only shows after a layout.
        Backend.await(() -> {
            AppHost.layOut(home);
            return AppHost.texts(home).contains(home.getString(R.string.status_accepted));
        });
    }

    /** Declining asks first: cancelled, the request stays pending; confirmed, it shows as declined. */
    @Test
    public void declineAPaymentRequest() {
        String friend = "split-" + UUID.randomUUID() + "@mail.example";
        Backend.signUp(friend, "", "secret123", "Bram", "1"); // first: the customer's sign-up is the one the app keeps
        Activity home = payment.customer("1234", false);
        // A separate request, for 4.00 at shop 7, gives the decline test its own pending row.
        StandIn.requestPayment(friend, payment.email, 7, "4.00");
        View requests = requestsTab(home);
        RecyclerView list = requests.findViewById(R.id.recyclerView);
        Backend.await(() -> list.getAdapter().getItemCount() == 1);
        AppHost.layOut(home);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cancel_button).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.declineCancelButton).performClick();
        // Cancelling closes the dialog and leaves the row as view type 1, the pending row.
        assertTrue(!ask.isShowing() && list.getAdapter().getItemViewType(0) == 1);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cancel_button).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.declineConfirmButton).performClick();
        Backend.await(() -> {
            AppHost.layOut(home);
            return !again.isShowing() && AppHost.texts(home).contains(home.getString(R.string.status_declined));
        });
    }

    /** The bill split with two friends: the customer pays an equal share, and each friend is asked for theirs. */
    @Test
    public void splitABillWithFriends() {
        // Two fresh accounts, so the friends list holds exactly these two.
        String bram = "split-" + UUID.randomUUID() + "@mail.example", cleo = "split-" + UUID.randomUUID() + "@mail.example";
        Backend.signUp(bram, "", "secret123", "Bram", "1");
        Backend.signUp(cleo, "", "secret123", "Cleo", "1");
        Activity pay = payment.scanned("1234", true, "QR-1001");
        StandIn.befriend(payment.email, bram);
        // The second friendship is recorded with the customer on the other side, and both still
        // appear as friends (2 rows).
        StandIn.befriend(cleo, payment.email);
        PaymentJobsTest.awaitPriceScreen(pay);
        ((EditText) pay.findViewById(R.id.etPrice)).setText("30");
        // The secondary button on the price screen leads to the friend picker instead of paying
        // the whole amount.
        pay.findViewById(R.id.secondaryButton).performClick();
        PaymentJobsTest.idle();
        assertEquals(R.id.scanFriendsFragment, PaymentJobsTest.at(pay));
        RecyclerView friends = pay.findViewById(R.id.recyclerView);
        Backend.await(() -> friends.getAdapter().getItemCount() == 2);
        AppHost.layOut(pay);
        pay.findViewById(R.id.button_submit).performClick();
        // Submitting with no friend selected leaves the flow on the picker.
        assertEquals(R.id.scanFriendsFragment, PaymentJobsTest.at(pay)); // nobody chosen yet
        // Tapping a row selects that friend, and both are chosen here.
        friends.findViewHolderForAdapterPosition(0).itemView.performClick();
        friends.findViewHolderForAdapterPosition(1).itemView.performClick();
        PaymentJobsTest.idle();
        pay.findViewById(R.id.button_submit).performClick();
        PaymentJobsTest.idle();
        // With friends chosen, submitting moves on to the split price screen.
        assertEquals(R.id.scanSplitPriceFragment, PaymentJobsTest.at(pay));
        pay.findViewById(R.id.confirmButton).performClick();
        PaymentJobsTest.idle();

        PaymentJobsTest.awaitConfirmation(pay).findViewById(R.id.confirmButton).performClick();
        PaymentJobsTest.typePin(pay, "1234");
        // 30 split between the customer and two friends gives 10.00 for each, so only the
        // customer's share is paid here.
        assertTrue(PaymentJobsTest.issuersPage(pay).endsWith("&amount=10.00"));
        assertTrue(StandIn.paymentRequests(bram).isEmpty()); // asked once the share is paid
        PaymentJobsTest.redirect(pay, "https://shop.example/successpayment");
        Backend.await(() -> PaymentJobsTest.at(pay) == R.id.scanSummaryFragment);
        String by = String.valueOf(payment.preferences.getUser().getId());
        // Once the share is paid, each friend has one pending request for 10.00 at shop 1, made by
        // the customer's user id.
        assertEquals(List.of("10.00 at 1 by " + by + ": pending"), StandIn.paymentRequests(bram));
        assertEquals(List.of("10.00 at 1 by " + by + ": pending"), StandIn.paymentRequests(cleo));
    }

    /** Profile in the bottom bar, then its payment requests tab; returns the tab's view. */
    private static View requestsTab(Activity home) {
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottom_profile);
        // Idle so the profile screen is attached before its tabs are looked up.
        PaymentJobsTest.idle();
        ((TabLayout) home.findViewById(R.id.profileTabs)).getTabAt(2).select();
        PaymentJobsTest.idle();
        // The tab's fragment sits two child managers deep: the activity's fragment, then its
        // primary navigation fragment, then that fragment's children; the first
        // PaymentRequestFragment found is returned.
        for (Fragment tab : ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().getFragments())
            if (tab instanceof PaymentRequestFragment) return tab.requireView();
        // Fails the test if the third tab did not attach a payment requests fragment.
        throw new AssertionError("no payment requests tab");
    }
}
