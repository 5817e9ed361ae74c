/*
 * Runs the app's payment flow in Robolectric against a backend started before each test. A
 * customer is made and stored, Home is launched, and PaymentProcessActivity is walked step by
 * step. The flow is one navigation graph whose current destination at reads, so each step polls
 * until a given fragment is shown and its loading is over. Outside screens are faked where they
 * hand back: scan returns a zxing result intent, redirect gives the WebView's client the URL the
 * issuer's page ends in, and returnResult passes a finished activity's result to its caller.
 * Set-up work such as PINs, cards and top-ups goes through the app's own request classes, whose
 * errors fail the test.
 */
package com.velrelin.carlo.views.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.CaptureManager;
import com.velrelin.carlo.AppHost;
import com.velrelin.carlo.Backend;
import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.MyFirebaseMessagingService;
import com.velrelin.carlo.views.CarloUser.CreditCardActivity;
import com.velrelin.carlo.views.CarloUser.HomeActivity;
import com.velrelin.carlo.views.CarloUser.PinActivity;
import com.velrelin.carlo.views.CarloUser.ShopDetailsActivity;
import com.velrelin.carlo.views.CarloUser.VerifyPinActivity;
import com.velrelin.carlo.views.SDD.SDDActivity;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.wallet.WalletFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import api.customer.CommonRequest;
import api.customer.CustomerApi;
import api.customer.PaymentRequests;
import app.model.CreditCardPayment;
import app.model.Transaction;

/**
 * The payment flow from the program's start (jobs.md A6): scan a shop's QR code (the scanner, a camera, hands back its
 * result as zxing's CaptureActivity does), the amount, wallet and cashback, the means of payment, the PIN or a finger,
 * the card issuer's 3-D Secure page (outside: the test hands its WebViewClient the redirect the page ends in), the
 * result, quick pay from a shop's page and the top-up of one's own wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    @Rule
    public final TestRule answered = Backend.answeredAfterEachTest();

    /**
     * The password of every customer signed up here; no test types it.
     */
    private static final String PASSWORD = "secret123";

    /**
     * The Robolectric application, shared by the preferences and every CommonRequest made below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The device store the app keeps the signed-in user in; tests read the user back from it to
     * check PIN and card state after the app has updated it.
     */
    final CarloPreferences preferences = CarloPreferences.getInstance(app);
    /**
     * Set by customer to a fresh address, and null until then; read later to find the PIN reset
     * mail.
     */
    String email;

    @Before
    public void setUp() {
        Backend.start();
        AppHost.startProviders();
    }

    @Test
    public void scanAShopsCodeAndPayByCardOnTheIssuersPage() {
        // PIN 1234, one card, and QR-1001 read by the scanner; the code picks the shop the flow
        // shows.
        Activity pay = scanned("1234", true, "QR-1001");
        Backend.await(() -> at(pay) == R.id.scanPriceFragment);
        // The content shows once the wallets have loaded; the cashback badge is filled once the name is laid out (and
        // folds to its icon after a second).
        Backend.await(() -> {
            // Lays the screen out on each poll, so the shop name is measured and the cashback
            // badge filled.
            AppHost.layOut(pay);
            return AppHost.texts(pay).contains("Koffie Kade");
        });
        // 5% of the price typed below: 20 × 5% = 1.00, which the confirmation shows as +€1.00.
        assertEquals("5% cashback", ((TextView) pay.findViewById(R.id.cashBackText)).getText().toString());

        Dialog confirm = enterPrice(pay, "20");
        List<String> rows = shown(confirm.getWindow().getDecorView());
        // The confirmation lists the price, the cashback rate and amount, and the card as payment
        // method with the masked number of the customer's first stored card.
        assertTrue(rows.toString(), rows.containsAll(List.of("\u20ac20.00", "Cashback (5%)", "+\u20ac1.00", "Bank card",
                preferences.getUser().getCards().get(0).getMaskedNumber())));
        confirm.findViewById(R.id.confirmButton).performClick();
        typePin(pay, "1234");
        String page = issuersPage(pay);
        // The issuer's URL carries the card and the amount with two decimals, so 20 becomes
        // amount=20.00.
        assertTrue(page, page.startsWith("https://payments.example/3ds?card=") && page.endsWith("&amount=20.00"));

        // The success redirect ends the 3-D Secure step and moves the flow on to the summary.
        redirect(pay, "https://shop.example/successpayment");
        Backend.await(() -> at(pay) == R.id.scanSummaryFragment);
        assertTrue(AppHost.texts(pay).containsAll(List.of("Payment successful", "Koffie Kade", "+1.00 \u20ac", "Bank card")));
        Activity after = doneToHome(pay);
        // Back on Home, the wallet shows the €1.00 cashback just earned, and the last shop's name.
        assertTrue(AppHost.texts(after).contains("\u20ac1.00"));
        assertEquals("Koffie Kade", ((TextView) after.findViewById(R.id.shopName_textView)).getText().toString());
    }

    @Test
    public void anUnknownCodeShowsTheInvalidCodeScreenAndACancelledScanLeaves() {
        // No card is needed, since no payment is made in this test.
        Activity home = customer("1234", false);
        // btn_scan here, img_btn_scan in scanned: both start PaymentProcessActivity, as payment
        // checks.
        home.findViewById(R.id.btn_scan).performClick();
        Activity pay = payment(home);
        scan(pay, "SOMEONE-ELSES-CODE");
        Backend.await(() -> at(pay) == R.id.scanInvalidCodeFragment);
        assertEquals("This QR code does not belong to a Carlo shop", ((TextView) pay.findViewById(R.id.tvErrorMessage)).getText().toString());
        pay.findViewById(R.id.btn_close).performClick();
        // Close finishes the payment screen instead of going back to the scanner.
        assertTrue(pay.isFinishing());

        home.findViewById(R.id.btn_scan).performClick();
        Activity again = payment(home);
        ShadowActivity.IntentForResult scanner = shadowOf(again).getNextStartedActivityForResult();
        // The scanner, started for a result, is answered with RESULT_CANCELED and no data, as when
        // the user backs out of the camera.
        shadowOf(again).receiveResult(scanner.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(again.isFinishing());
        // The canceled scan ends the payment screen and shows the scan_canceled toast.
        assertTrue(ShadowToast.showedToast(again.getString(R.string.scan_canceled)));
    }

    /** Quick pay from a shop's page, paid from the wallet's balance: the price, the cashback step, its wallet sheet. */
    @Test
    public void quickPayFromAShopsPagePaysFromTheWalletAndEarnsTheShopsCashback() {
        // A card is needed because topUp pays with the customer's first stored card; afterwards
        // the wallet holds 30.
        Activity home = customer("2468", true);
        topUp("2468", "30");
        // The merchants tab, then the first shop in its list; the shop page's send-money button
        // starts quick pay.
        home.findViewById(R.id.bottom_merchants).performClick();
        idle();
        RecyclerView shops = home.findViewById(R.id.shops_recyclerView);
        Backend.await(() -> shops.getAdapter() != null && shops.getAdapter().getItemCount() > 0);
        shops.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity shop = AppHost.follow(home);
        assertTrue(shop instanceof ShopDetailsActivity);
        Backend.await(() -> shop.findViewById(R.id.btn_send_money).isShown());
        shop.findViewById(R.id.btn_send_money).performClick();
        Activity pay = payment(shop);
        Backend.await(() -> at(pay) == R.id.scanPriceFragment);

        // A price of 0 is refused, and the flow stays on the price screen.
        price(pay, "0");
        assertEquals(R.id.scanPriceFragment, at(pay));
        price(pay, "12");
        // A balance that covers the price leads to the cashback step instead of the confirmation;
        // the overlay must be gone before that step's views are used.
        Backend.await(() -> at(pay) == R.id.scanCashbackFragment && !pay.findViewById(R.id.progressOverlay).isShown());
        // The 30.00 from the top-up.
        assertTrue(AppHost.texts(pay).contains("\u20ac30.00"));

        // The wallet sheet lists the wallets; submit keeps the one it offers.
        pay.findViewById(R.id.walletInfoContainer).performClick();
        idle();
        Dialog wallets = ShadowDialog.getLatestDialog();
        assertTrue(shown(wallets.getWindow().getDecorView()).contains("Cashback"));
        wallets.findViewById(R.id.button_submit).performClick();
        idle();
        EditText fromWallet = pay.findViewById(R.id.et_balance);
        // 31 is more than the 30.00 balance and more than the 12 price, so the send is refused and
        // the step stays.
        fromWallet.setText("31");
        pay.findViewById(R.id.btn_send_payment).performClick();
        assertEquals(R.id.scanCashbackFragment, at(pay));
        // Fill amount enters the price, 12, which the 30.00 balance covers.
        pay.findViewById(R.id.btn_fill_amount).performClick();
        assertEquals("12", fromWallet.getText().toString());
        pay.findViewById(R.id.btn_send_payment).performClick();

        Dialog confirm = awaitConfirmation(pay);
        List<String> rows = shown(confirm.getWindow().getDecorView());
        // 12.00 comes from the wallet, €0.00 is left to pay by other means, and the cashback is 5%
        // of 12 = 0.60.
        assertTrue(rows.toString(), rows.containsAll(List.of("From your Cashback wallet", "-\u20ac12.00", "\u20ac0.00", "+\u20ac0.60")));
        // Nothing is left to pay by card, so the payment method row is hidden.
        assertFalse(confirm.findViewById(R.id.paymentMethodLayout).isShown());
        confirm.findViewById(R.id.confirmButton).performClick();
        typePin(pay, "2468");
        Backend.await(() -> at(pay) == R.id.scanSummaryFragment);
        assertTrue(AppHost.texts(pay).containsAll(List.of("Payment successful", "Koffie Kade", "12.00 \u20ac", "+0.60 \u20ac")));
        // After paying: 30.00 - 12.00 + 0.60 = 18.60 in the wallet.
        assertTrue(AppHost.texts(doneToHome(pay)).contains("\u20ac18.60"));
    }

    /** Paying what the wallet doesn't cover needs a card (added on the spot) or a bank account with a signed mandate. */
    @Test
    public void withoutACardTheConfirmationAddsOneAndABankAccountNeedsItsMandate() {
        Activity pay = scanned("1357", false, "QR-1002");
        Dialog confirm = enterPrice(pay, "8");
        // With no card stored, the confirmation offers to add one.
        assertTrue(confirm.findViewById(R.id.addCreditCardLink).isShown());

        Spinner methods = confirm.findViewById(R.id.paymentMethodSpinner);
        // Spinner position 1 is the bank account, and position 0 the card.
        assertEquals("Bank account", methods.getAdapter().getItem(1).toString());
        methods.setSelection(1);
        idle();
        assertTrue(confirm.findViewById(R.id.addBankAccountLink).isShown());
        // Confirming by bank account with none set up opens SDDActivity for the mandate; when that
        // is canceled, the confirmation stays open.
        confirm.findViewById(R.id.confirmButton).performClick();
        Intent bank = shadowOf(pay).getNextStartedActivity();
        assertEquals(SDDActivity.class.getName(), bank.getComponent().getClassName());
        shadowOf(pay).receiveResult(bank, Activity.RESULT_CANCELED, null);
        idle();

        methods.setSelection(0);
        idle();
        confirm.findViewById(R.id.confirmButton).performClick();
        Activity card = AppHost.open(shadowOf(pay).getNextStartedActivity());
        assertTrue(card instanceof CreditCardActivity);
        // The card screen's primary button, then the primary button of the dialog it opens, leads
        // to the card page in a WebView.
        card.findViewById(R.id.btnPrimary).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPrimary).performClick();
        Backend.await(() -> card.findViewById(R.id.webView) != null && shadowOf((WebView) card.findViewById(R.id.webView)).getLastLoadedUrl() != null);
        WebView cardPage = card.findViewById(R.id.webView);
        // The loaded URL, with /webkit? turned into /successpayment?, is handed to the client,
        // ending the card page as its success redirect would.
        shadowOf(cardPage).getWebViewClient().shouldOverrideUrlLoading(cardPage,
                shadowOf(cardPage).getLastLoadedUrl().replace("/webkit?", "/successpayment?"));
        Backend.await(() -> AppHost.texts(card).contains(card.getString(R.string.credit_success)));
        // Runs the main-looper work posted up to five seconds ahead, and only then is the card
        // screen's result handed back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        returnResult(pay, card);

        // The confirmation now shows the card just added.
        assertTrue(confirm.findViewById(R.id.creditCardContainer).isShown());
        confirm.findViewById(R.id.confirmButton).performClick();
        typePin(pay, "1357");
        // The card flow ends on the issuer's page for the 8.00 price.
        assertTrue(issuersPage(pay).endsWith("&amount=8.00"));
    }

    @Test
    public void aWrongPinIsRefusedAndAForgottenOneIsResetByEmail() {
        Activity pay = scanned("1111", true, "QR-1003");
        enterPrice(pay, "5").findViewById(R.id.confirmButton).performClick();

        typePin(pay, "9999");
        // A refused PIN clears the field, and the flow stays on the PIN step.
        Backend.await(() -> ((EditText) pay.findViewById(R.id.pinView)).getText().length() == 0);
        assertEquals(R.id.scanPinFragment, at(pay));

        // Forgot PIN, then the reset button of its dialog, makes the backend mail a new PIN.
        pay.findViewById(R.id.forgotPin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.resetPinButton).performClick();
        PaymentViewModel model = new ViewModelProvider((FragmentActivity) pay).get(PaymentViewModel.class);
        Backend.await(() -> !model.getLoading().getValue()); // the app's answer to the reset is in
        // The last four characters of the latest mail to this customer are the new PIN; typing it
        // on the same PIN screen goes on to the issuer's page.
        String sent = Backend.start().lastMessageTo(email);
        ((EditText) pay.findViewById(R.id.pinView)).setText(sent.substring(sent.length() - 4));
        assertTrue(issuersPage(pay).endsWith("&amount=5.00"));
    }

    /** A customer without a PIN sets one (and a finger) in the PIN screens the payment opens, then pays with the finger. */
    @Test
    public void withoutAPinThePaymentAsksForOneAndAFingerThenPaysWithIt() {
        Activity pay = scanned(null, true, "QR-1004");
        // With no PIN set, going on from the price starts PinActivity instead of the confirmation.
        price(pay, "6");
        Activity pin = AppHost.open(shadowOf(pay).getNextStartedActivity());
        assertTrue(pin instanceof PinActivity);
        pin.findViewById(R.id.continue_button).performClick();
        idle();
        ((EditText) pin.findViewById(R.id.pinView)).setText("8080");
        idle();
        ((EditText) pin.findViewById(R.id.pinView)).setText("8080");
        Backend.await(() -> preferences.getUser().isPinCodeSet());
        // 2600 ms of main-looper time pass, so the work posted after the PIN was saved runs before
        // the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        pin.findViewById(R.id.btnPrimary).performClick();
        // Setting up the finger asks for the PIN again in VerifyPinActivity; typing it finishes
        // that screen.
        Activity verify = AppHost.open(shadowOf(pin).getNextStartedActivity());
        assertTrue(verify instanceof VerifyPinActivity);
        ((EditText) verify.findViewById(R.id.pinView)).setText("8080");
        Backend.await(verify::isFinishing);
        returnResult(pin, verify);
        // The pending biometric prompt succeeds, and after the same wait PinActivity has finished.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertTrue(pin.isFinishing());
        // PinActivity's result reaches the payment screen, which then shows the confirmation.
        returnResult(pay, pin);

        Dialog confirm = awaitConfirmation(pay);
        confirm.findViewById(R.id.confirmButton).performClick();
        idle();
        // No PIN is typed: the biometric prompt's success alone loads the issuer's page for 6.00.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertTrue(issuersPage(pay).endsWith("&amount=6.00"));
    }

    /** The issuer's page cancelled goes back to the price; its error shows the failure, whose retry reopens the page. */
    @Test
    public void theIssuersCancelReturnsToThePriceAndItsErrorOffersTheRetryLink() {
        Activity pay = scanned("4242", true, "QR-1006");
        enterPrice(pay, "10").findViewById(R.id.confirmButton).performClick();
        typePin(pay, "4242");
        issuersPage(pay);
        // The cancel redirect goes back to the price screen, so a second payment can start in the
        // same activity.
        redirect(pay, "https://shop.example/cancelpayment");
        assertEquals(R.id.scanPriceFragment, at(pay));

        enterPrice(pay, "15").findViewById(R.id.confirmButton).performClick();
        typePin(pay, "4242");
        // The second attempt's page URL is kept for the retry check below.
        String page = issuersPage(pay);
        redirect(pay, "https://shop.example/errorpayment");
        // The error redirect shows the summary with the failure and a retry button.
        assertEquals(R.id.scanSummaryFragment, at(pay));
        assertTrue(AppHost.texts(pay).contains("Payment failed"));
        assertTrue(pay.findViewById(R.id.retryButton).isShown());
        pay.findViewById(R.id.retryButton).performClick();
        // Retry finishes the payment screen and starts an intent whose data is the same issuer
        // page URL.
        Backend.await(pay::isFinishing);
        Intent retry = shadowOf(pay).getNextStartedActivity();
        assertEquals(Uri.parse(page), retry.getData());
        // Neither attempt moved money: the balance in a fresh profile is zero.
        assertEquals(0, balance().signum());
    }

    /** The backend's push that the payment went through (payment_succeeded) ends the wait on the issuer's page. */
    @Test
    public void thePushThatThePaymentWentThroughShowsItsSummary() {
        Activity pay = scanned("3131", true, "QR-1007");
        enterPrice(pay, "7").findViewById(R.id.confirmButton).performClick();
        typePin(pay, "3131");
        issuersPage(pay);
        // The pending transaction's id, read from the activity's PaymentViewModel, is the id the
        // push body must name.
        int id = new ViewModelProvider((FragmentActivity) pay).get(PaymentViewModel.class).getTransaction().getValue().getId();

        Map<String, String> push = new HashMap<>();
        push.put("ntf_type", "22");
        push.put("ntf_title", "Payment succeeded");
        push.put("ntf_text", "You paid \u20ac7.00 at Kaas Kamer");
        // The body names this transaction, the shop, the amount, the cashback used and the status
        // paid.
        push.put("ntf_body", "{\"id\": " + id + ", \"type\": \"shop\", \"name\": \"Kaas Kamer\", \"amount\": \"7.00\", "
                + "\"cashback_used\": \"0.00\", \"status\": \"paid\", \"created_at\": \"2026-05-04 14:07:00\"}");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("carlo@fcm.googleapis.com").setData(push).build());
        idle();
        // The push moves the flow to the summary and starts a screen whose transaction extra is a
        // Transaction with the same id.
        assertEquals(R.id.scanSummaryFragment, at(pay));
        Intent reopened = shadowOf(pay).getNextStartedActivity();
        assertEquals(id, ((Transaction) reopened.getSerializableExtra("transaction")).getId());
        Activity summary = AppHost.open(reopened);
        assertTrue(AppHost.texts(summary).containsAll(List.of("Payment successful", "Kaas Kamer", "7.00 \u20ac")));
    }

    @Test
    public void topUpMyWalletByCardFromTheWalletsMoreOptions() {
        Activity home = customer("5555", true);
        home.findViewById(R.id.button_see_more).performClick();
        idle();
        // See more opens the bottom sheet tagged MyBottomSheetDialogFragment.
        Fragment sheet = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("MyBottomSheetDialogFragment");
        RecyclerView options = sheet.requireView().findViewById(R.id.recycler_view);
        // The sheet's list is measured and laid out by hand at 1080×2000, so row 0 gets a
        // ViewHolder to tap.
        options.measure(0, 0);
        options.layout(0, 0, 1080, 2000);
        options.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        Activity pay = payment(home);
        // The top-up opens the same price screen, naming the Cashback wallet as the one topped up.
        Backend.await(() -> at(pay) == R.id.scanPriceFragment && AppHost.texts(pay).contains("Cashback"));

        Dialog confirm = enterPrice(pay, "25");
        // The confirmation names the wallet, the 25.00 amount and the card.
        assertTrue(shown(confirm.getWindow().getDecorView()).containsAll(List.of("Cashback", "25.00 \u20ac", "Bank card")));
        confirm.findViewById(R.id.confirmButton).performClick();
        typePin(pay, "5555");
        assertTrue(issuersPage(pay).endsWith("&amount=25.00"));
        redirect(pay, "https://shop.example/successpayment");
        Backend.await(() -> at(pay) == R.id.scanSummaryFragment);
        assertTrue(AppHost.texts(pay).containsAll(List.of("Payment successful", "Top-up of your Cashback wallet", "25.00 \u20ac")));
        // Home's wallet now holds the 25.00.
        assertTrue(AppHost.texts(doneToHome(pay)).contains("\u20ac25.00"));
    }

    // --- the screens

    /**
     * A new customer of Barcelona stored on the device as after a sign-in, with a PIN (null: none) and a bank card set
     * through the app's own requests; the app started on its home screen.
     */
    Activity customer(String pin, boolean card) {
        AppHost.chooseCity("1", "Barcelona", "es");
        // A fresh address for each call, kept in the field so later steps can find this customer's
        // mail.
        email = "pay-" + UUID.randomUUID() + "@mail.example";
        // The account is saved as the logged-in user before any of the app's requests below are
        // made.
        preferences.saveUser(Backend.signUp(email, "", PASSWORD, "Pim", "1"));
        CustomerApi api = CustomerApi.create(request());
        AtomicReference<String> done = new AtomicReference<>();
        if (pin != null) {
            // Sets the PIN with an empty old PIN; the message in the callback marks the answer.
            api.changePinCode(this, "", pin, pin, (data, message) -> done.set(message));
            // getAndSet(null) checks done and clears it in one step, so the card step below waits
            // for its own answer.
            Backend.await(() -> done.getAndSet(null) != null);
        }
        if (card) {
            // Registers a card, then confirms it with the lw_card_id from the registration's JSON;
            // only the confirmation's answer sets done.
            api.registerCard(this, (data, message) -> api.confirmCard(this, json(data, "lw_card_id"), (confirmed, text) -> done.set(text)));
            Backend.await(() -> done.getAndSet(null) != null);
        }
        Activity home = AppHost.launch();
        assertTrue(home instanceof HomeActivity);
        // Waits until the launched app has refreshed the stored user: the PIN is set exactly when
        // one was given, and cards are present exactly when card is true.
        Backend.await(() -> preferences.getUser().isPinCodeSet() == (pin != null) && preferences.getUser().getCards().isEmpty() != card);
        awaitWallet(home);
        return home;
    }

    /** A new customer (see customer) who taps the home screen's scan button and scans this code: the payment screen. */
    Activity scanned(String pin, boolean card, String code) {
        // customer, then Home's scan button, the payment screen, and the scanner's result for
        // code.
        Activity home = customer(pin, card);
        home.findViewById(R.id.img_btn_scan).performClick();
        Activity pay = payment(home);
        scan(pay, code);
        return pay;
    }

    /** Tops the customer's first wallet up by card through the app's own requests, the issuer's page confirming it. */
    private void topUp(String pin, String amount) {
        // The state describes a card payment of amount: the label holds the amount and the code
        // holds the PIN.
        PaymentState state = new PaymentState();
        state.setPaymentMethod(new CreditCardPayment(1, "Bank card", "", true));
        state.setLabel(amount);
        state.setPhone("0");
        state.setCode(pin);
        AtomicReference<Transaction> pending = new AtomicReference<>(), paid = new AtomicReference<>();
        // Creates the top-up with the first stored card and the priority wallet; the answer is the
        // pending Transaction.
        PaymentRequests.create(request()).generateFriendTransaction(null, true, state, preferences.getUser().getCards().get(0),
                preferences.getUser().getPriorityWalletId(), null, (t, message) -> pending.set(t));
        Backend.await(() -> pending.get() != null);
        // Confirms that transaction by its id and its lw transaction id, which makes it paid.
        CustomerApi.create(request()).confirmTransaction(pending.get().getId(), pending.get().getLwTransactionId(), 0, true,
                (t, message) -> paid.set(t));
        Backend.await(() -> paid.get() != null);
    }

    private CommonRequest request() {
        // Each error the request layer reports is thrown as an AssertionError, failing the test.
        return new CommonRequest(app, (type, message) -> {
            throw new AssertionError(message);
        });
    }

    private static String json(String data, String key) {
        try {
            // Reads one string field of a JSON answer; malformed JSON or a missing key throws
            // JSONException, which fails the test.
            return new JSONObject(data).getString(key);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The payment screen the caller started, opened through its start. */
    static Activity payment(Activity caller) {
        // Idles first so the start that the tap posted is recorded.
        idle();
        Intent next = shadowOf(caller).getNextStartedActivity();
        // Fails if the next started screen is not PaymentProcessActivity.
        assertEquals(PaymentProcessActivity.class.getName(), next.getComponent().getClassName());
        Activity pay = AppHost.open(next);
        idle();
        return pay;
    }

    /** The scanner (a camera) reads the code: the activity result zxing's CaptureActivity hands back. */
    private static void scan(Activity pay, String code) {
        // The payment screen starts zxing's CaptureActivity for a result.
        // CaptureManager.resultIntent builds the intent it would return, with code as a QR_CODE
        // result, and RESULT_OK hands that intent back.
        ShadowActivity.IntentForResult scanner = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        Intent result = CaptureManager.resultIntent(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null), null);
        shadowOf(pay).receiveResult(scanner.intent, Activity.RESULT_OK, result);
        idle();
    }

    /** Types the price on the price screen, once its wallets are in, and goes on. */
    static void price(Activity pay, String price) {
        awaitPriceScreen(pay);
        ((EditText) pay.findViewById(R.id.etPrice)).setText(price);
        // nextButton goes on, and the idle lets the next screen or dialog come up.
        pay.findViewById(R.id.nextButton).performClick();
        idle();
    }

    /** The price screen, once its loading is over (its button is hidden until then). */
    static void awaitPriceScreen(Activity pay) {
        // Both conditions are polled together, since the price destination is reached before its
        // loading ends.
        Backend.await(() -> at(pay) == R.id.scanPriceFragment && !pay.findViewById(R.id.progressView).isShown());
    }

    /** price, then the confirmation of the payment's data. */
    static Dialog enterPrice(Activity pay, String amount) {
        price(pay, amount);
        return awaitConfirmation(pay);
    }

    /** The confirmation dialog, once its rows and (when the wallet doesn't cover the price) its means of payment are in. */
    static Dialog awaitConfirmation(Activity pay) {
        // The activity-scoped PaymentViewModel, which holds the payment details and balance check
        // used below.
        PaymentViewModel model = new ViewModelProvider((FragmentActivity) pay).get(PaymentViewModel.class);
        AtomicReference<Dialog> dialog = new AtomicReference<>();
        Backend.await(() -> {
            dialog.set(ShadowDialog.getLatestDialog());
            // The latest dialog is read again on each poll. It must be showing with the payment
            // details loaded, and either the balance covers the price or the payment method
            // spinner has an adapter. A 12 price on a 30 balance, for example, needs no spinner.
            return dialog.get() != null && dialog.get().isShowing() && model.getPaymentDetails().getValue() != null
                    && (model.hasEnoughBalance() || ((Spinner) dialog.get().findViewById(R.id.paymentMethodSpinner)).getAdapter() != null)
                    && dialog.get().findViewById(R.id.contentLayout).isShown();
        });
        return dialog.get();
    }

    static void typePin(Activity pay, String pin) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the PIN screen comes 70 ms after the step
        // Fails if the flow is not on the PIN step after that wait.
        assertEquals(R.id.scanPinFragment, at(pay));
        ((EditText) pay.findViewById(R.id.pinView)).setText(pin);
        idle();
    }

    /** The issuer's 3-D Secure page the confirmation step loads. */
    static String issuersPage(Activity pay) {
        // The confirm step's WebView has a last loaded URL only once the issuer's page was
        // requested; that URL is the result.
        Backend.await(() -> at(pay) == R.id.scanConfirmPaymentFragment && shadowOf((WebView) pay.findViewById(R.id.webView)).getLastLoadedUrl() != null);
        return shadowOf((WebView) pay.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** What the issuer's page ends in: the WebView hands its client the redirect to this URL. */
    static void redirect(Activity pay, String url) {
        WebView page = pay.findViewById(R.id.webView);
        // True means the client handled the URL itself instead of loading it, which is how the
        // flow learns how the issuer's page ended.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
        idle();
    }

    /** The summary's "done": Home, started anew, with its wallet tab from home_page. */
    private static Activity doneToHome(Activity pay) {
        // Done finishes the payment screen and starts HomeActivity anew, which is opened and
        // waited on like a fresh launch.
        pay.findViewById(R.id.doneButton).performClick();
        idle();
        assertTrue(pay.isFinishing());
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        Activity home = AppHost.open(next);
        awaitWallet(home);
        return home;
    }

    private static void awaitWallet(Activity home) {
        idle();
        Backend.await(() -> {
            // The NavHost's shown fragment must be WalletFragment with its progress bar GONE,
            // meaning the wallet has loaded.
            Fragment tab = ((NavHostFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.fragment))
                    .getChildFragmentManager().getPrimaryNavigationFragment();
            return tab instanceof WalletFragment && tab.requireView().findViewById(R.id.progress_bar).getVisibility() == View.GONE;
        });
        AppHost.layOut(home);
    }

    /** The screen the payment flow shows. */
    static int at(Activity pay) {
        // The current destination of the payment flow's NavController, compared with fragment ids
        // such as scanPriceFragment.
        NavHostFragment host = (NavHostFragment) ((FragmentActivity) pay).getSupportFragmentManager().findFragmentById(R.id.fragment);
        return host.getNavController().getCurrentDestination().getId();
    }

    /** Hands a finished screen's result back to the screen that started it, and resumes that one, as Android does. */
    private static void returnResult(Activity caller, Activity finished) {
        // The caller receives the finished screen's result code and data for the intent that
        // started that screen.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(caller);
        idle();
    }

    /** The texts of the shown text views under a view. */
    private static List<String> shown(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is INVISIBLE or GONE is dropped along with everything it holds.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Text views with empty text are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(shown(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** The customer's balance as the stand-in has it, through the app's own profile request. */
    private java.math.BigDecimal balance() {
        AtomicReference<java.math.BigDecimal> balance = new AtomicReference<>();
        // Reads the balance from a fresh profile request; the AtomicReference carries it out of
        // the callback.
        CustomerApi.create(request()).getProfile(this, (user, message) -> balance.set(user.getBalance()));
        Backend.await(() -> balance.get() != null);
        return balance.get();
    }

    static void idle() {
        // Runs the tasks the main looper already holds that are due, without moving the clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
