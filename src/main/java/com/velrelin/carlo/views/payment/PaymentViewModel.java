/*
 * Runs a multi-step payment flow: a scanned QR code is sent through PaymentRequests, the returned
 * ShopSummary picks the first step, and each later user choice (amount, friend, participants,
 * wallet, card, PIN) updates the shared PaymentState and moves stepData to the next PaymentStep.
 * Each network call is built from a CommonRequest holding a failure lambda plus a success lambda,
 * and both land in the private on… handlers, which clear a loading flag and publish results
 * through MutableLiveData fields exposed as read-only LiveData. The friendPayment and splitMode
 * flags choose which requests are sent and which steps are shown. A payment is created by pay; its
 * result either asks for confirmation, later sent by sendTransaction, or goes straight to the
 * summary, and analytics and revenue tracking run at whichever of those two points completes it.
 */
package com.velrelin.carlo.views.payment;

import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import kotlin.text.StringsKt;

import com.velrelin.carlo.masters.BaseViewModel;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.CarloUser.SplashScreenActivity;

import events.Event;

import tracking.RevenueTracker;

import app.details.LineItem;
import app.transaction.TransactionList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import api.customer.CommonRequest;
import api.customer.CustomerApi;
import api.customer.PaymentRequests;

import analytics.AnalyticsEvents;

import kotlin.collections.CollectionsKt;

import app.cache.ErrorType;
import app.cache.SuccessListener;

import app.model.CashbackWallet;
import app.model.CreditCardPayment;
import app.model.Friend;
import app.model.FriendsViewModel;
import app.model.PaymentMethod;
import app.model.ResultObject;
import app.model.SavedCard;
import app.model.SddModel;
import app.model.Shop;
import app.model.ShopSummary;
import app.model.Transaction;

/**
 * Each LiveData field is the same object as the MutableLiveData above it, written only inside this
 * class and handed out read-only; PaymentState and the flags are plain fields read by later calls.
 */
public final class PaymentViewModel extends BaseViewModel {
    /**
     * Set only by selectFriend and never cleared here; with splitMode it picks the wallet path or
     * the card path in submitPayment, pay, proceedToNextStep and fetchFriendsList.
     */
    private boolean friendPayment;
    /**
     * Set only by enableSplitMode; when both flags are set, split handling wins in
     * fetchFriendsList and proceedToNextStep.
     */
    private boolean splitMode;

    /**
     * A value of 1 makes proceedToNextStep skip the cashback step.
     */
    private int cashbackMode;
    /**
     * Sent with both generateTransaction and confirmTransaction; stays 0 until setInstallments is
     * called.
     */
    private int installments;
    /**
     * Mutable record of the payment being built. Its phone and label strings are parsed with new
     * BigDecimal by hasEnoughBalance and hasCardOrEnoughBalance, so by then they must hold numeric
     * text, or NumberFormatException is thrown.
     */
    private final PaymentState paymentState = new PaymentState();
    /**
     * Kept to log out and start the splash activity from onQrCodeFailed.
     */
    private Application application;

    /**
     * Written only by onQrCodeFailed; other failures go through the base class's postErrorMessage.
     */
    private final MutableLiveData<String> errorMessageData = new MutableLiveData();
    private final LiveData<String> errorMessage = errorMessageData;

    private final MutableLiveData<ShopSummary> priceQuoteData = new MutableLiveData();
    private final LiveData<ShopSummary> priceQuote = priceQuoteData;

    private final MutableLiveData<Shop> shopData = new MutableLiveData();
    private final LiveData<Shop> shop = shopData;

    /**
     * Passed as-is, possibly null, to getWalletTypePrepay by payWithCard.
     */
    private final MutableLiveData<Integer> selectedIndexData = new MutableLiveData();
    private final LiveData<Integer> selectedIndex = selectedIndexData;
    private final MutableLiveData<Friend> selectedParticipantData = new MutableLiveData();
    private final LiveData<Friend> selectedParticipant = selectedParticipantData;

    private final MutableLiveData<PaymentStep> stepData = new MutableLiveData();
    private final LiveData<PaymentStep> step = stepData;

    /**
     * Holds the PaymentMethod list loaded by fetchFriendsList.
     */
    private final MutableLiveData<List<PaymentMethod>> friendsData = new MutableLiveData();
    private final LiveData<List<PaymentMethod>> friends = friendsData;

    private final MutableLiveData<SavedCard> creditCardData = new MutableLiveData();
    private final LiveData<SavedCard> creditCard = creditCardData;

    private final MutableLiveData<CashbackWallet> walletData = new MutableLiveData();
    private final LiveData<CashbackWallet> wallet = walletData;

    /**
     * Pending or confirmed transaction. sendTransaction and onPaymentResult dereference its value
     * without a null check, so pay's result or onTransactionReceived must have set it first.
     */
    private final MutableLiveData<Transaction> transactionData = new MutableLiveData();
    private final LiveData<Transaction> transaction = transactionData;

    private final MutableLiveData<String> messageData = new MutableLiveData();
    private final LiveData<String> message = messageData;

    private final MutableLiveData<FriendsViewModel> customerData = new MutableLiveData();
    private final LiveData<FriendsViewModel> customer = customerData;
    private final MutableLiveData<List<CashbackWallet>> walletsData = new MutableLiveData();
    private final LiveData<List<CashbackWallet>> wallets = walletsData;

    /**
     * Both names refer to one ArrayList, so clearParticipants and setParticipants change what
     * getParticipants returns, what pay sends and what trackPayment checks.
     */
    private final List<Friend> participantList = new ArrayList<>();
    private final List<Friend> participants = participantList;

    /**
     * Filled by the prepay requests; onPaymentSubmitted later swaps its item list for the
     * transaction's line items.
     */
    private final MutableLiveData<TransactionList> paymentDetailsData = new MutableLiveData();
    private final LiveData<TransactionList> paymentDetails = paymentDetailsData;

    private final MutableLiveData<PinResult> pinResultData = new MutableLiveData();
    private final LiveData<PinResult> pinResult = pinResultData;

    /**
     * Driven by showLoading2 and hideLoading2; this is separate from the base class loading state
     * that showLoading and hideLoading change and getProgress exposes.
     */
    private final MutableLiveData<Boolean> loadingData = new MutableLiveData(false);
    private final LiveData<Boolean> loading = loadingData;

    /**
     * Turned true only by onCustomerLoaded.
     */
    private final MutableLiveData<Boolean> paymentSuccessData = new MutableLiveData<>(false);
    private final LiveData<Boolean> paymentSuccess = paymentSuccessData;

    private final MutableLiveData<Event<Boolean>> splitEventData = new MutableLiveData();
    private final LiveData<Event<Boolean>> splitEvent = splitEventData;

    private final MutableLiveData<Event<Boolean>> toastEventData = new MutableLiveData();
    private final LiveData<Event<Boolean>> toastEvent = toastEventData;


    /**
     * True from the start of pay until onPaymentSubmitted or onPaymentAttemptFailed runs.
     */
    private final MutableLiveData<Boolean> processingData = new MutableLiveData(false);
    private final LiveData<Boolean> processing = processingData;

    public PaymentViewModel(Application application) {
        super(application);
        this.application = application;
    }

    /**
     * Failure callback of fetchFriendsList; it clears the flag that showLoading2 set there.
     */
    private final void onLoadFailed(ErrorType errorType, String message) {
        this.hideLoading2();
        this.postErrorMessage(message);
    }

    private final void onListLoaded(List<PaymentMethod> result, String message) {
        this.hideLoading2();
        this.friendsData.setValue(result);
    }

    /**
     * Failure callback of fetchCustomer.
     */
    private final void onFriendRequestFailed(ErrorType type, String message) {
        this.hideLoading();
        this.postAlert(message);
    }

    /**
     * Success callback of fetchCustomer. The stored user's token is copied onto the new profile
     * before it is saved, so the saved user keeps it; getUser must return a non-null stored user
     * here.
     */
    private final void onCustomerLoaded(FriendsViewModel friendsViewModel, String message) {
        this.hideLoading();
        friendsViewModel.setToken(this.getUser().getToken());
        this.saveUser(friendsViewModel);
        this.paymentSuccessData.setValue(true);
    }

    /**
     * Failure callback of onQrCodeScanned. Every error type ends on STEP_INVALID_CODE with the
     * message published; only an authentication error also logs out and opens the splash screen.
     */
    private final void onQrCodeFailed(ErrorType type, String message) {
        // An expired session sends the user back to the splash screen
        if (type == ErrorType.AuthenticationError) {
            CarloPreferences.getInstance(this.application.getApplicationContext()).logout();
            Intent intent = new Intent(this.application.getApplicationContext(), SplashScreenActivity.class);
            // NEW_TASK is required by Android when starting an activity from a non-activity
            // context such as the Application; CLEAR_TASK clears the existing task, so the splash
            // screen is the only activity left in it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.application.startActivity(intent);
        }

        // Runs after the redirect as well, so the step still changes while the splash screen is
        // opening.
        this.hideLoading();
        this.errorMessageData.setValue(message);
        this.goToStep(PaymentStep.STEP_INVALID_CODE);
    }

    /**
     * Uses setValue, so it must run on the main thread, and observers get the new step before this
     * call returns.
     */
    private final void goToStep(PaymentStep step) {
        this.stepData.setValue(step);
    }

    /**
     * Success callback of onQrCodeScanned. An express summary skips manual price entry: its
     * amount, for example 12.50, becomes the label "12.50" and the flow moves on at once; any
     * other summary shows STEP_PRICE for the user to type the amount.
     */
    private final void onQrCodeResult(ShopSummary summary, String message) {
        this.hideLoading();
        this.priceQuoteData.setValue(summary);
        if (summary.isExpress()) {
            this.paymentState.setLabel(summary.getAmount().toString());
            this.proceedToNextStep();
        } else {
            this.goToStep(PaymentStep.STEP_PRICE);
        }

    }

    /**
     * Any saved card is enough. Without one, the phone value must be at least the label: phone
     * "20" and label "15.5" give true, phone "10" gives false. getCards must not return null.
     */
    private final boolean hasCardOrEnoughBalance() {
        Collection creditCards = this.getUser().getCards();
        if (!creditCards.isEmpty()) {
            return true;
        } else {
            String dueAmount = this.paymentState.getPhone();
            BigDecimal dueBal = new BigDecimal(dueAmount);
            String total = this.paymentState.getLabel();
            BigDecimal totalBal = new BigDecimal(total);
            return dueBal.compareTo(totalBal) >= 0;
        }
    }

    /**
     * Picks the first wallet flagged default for friends, else the first wallet in the list; with
     * no wallets nothing is posted and the current wallet stays.
     */
    private final void selectFriendWallet() {
        CashbackWallet wallet = null;
        MutableLiveData<CashbackWallet> target = this.walletData;
        List<CashbackWallet> items = this.walletsData.getValue();
        CashbackWallet selectedFriendWallet = null;
        if (items != null) {
            Iterator<CashbackWallet> iterator = items.iterator();

            while(iterator.hasNext()) {
                CashbackWallet element = iterator.next();
                if (element.isDefaultForFriends()) {
                    selectedFriendWallet = element;
                    break;
                }
            }
        }

        if (selectedFriendWallet == null) {
            List<CashbackWallet> allWallets = this.walletsData.getValue();
            wallet = allWallets != null ? CollectionsKt.firstOrNull(allWallets) : null;
        } else {
            wallet = selectedFriendWallet;
        }

        if (wallet != null) {
            // postValue hands the value to the main thread later, so an observer can see the new
            // step from proceedToNextStep before this wallet arrives.
            target.postValue(wallet);
        }

    }

    /**
     * Success callback of verifyTransaction's cancel request; it shows the server message and ends
     * the flow with STEP_DONE.
     */
    private final void onSplitDone(String result, String message) {
        this.hideLoading();
        this.postAlert(message);
        this.finishPayment();
    }

    /**
     * The order of choice is: the wallet whose id equals the stored user's priority wallet id, then the
     * first wallet marked default, then the first wallet in the list. The stored user must not be
     * null, or getPriorityWalletId throws.
     */
    private final void selectUserWallet() {
        CashbackWallet userWallet = null;
        MutableLiveData<CashbackWallet> target = this.walletData;
        // Read fresh from preferences on each call, so a user saved by onCustomerFetched is seen
        // here.
        FriendsViewModel user = CarloPreferences.getInstance(this.getApplication()).GetUser();
        List<CashbackWallet> items = this.walletsData.getValue();
        CashbackWallet defaultWallet = null;
        if (items != null) {
            Iterator<CashbackWallet> iterator = items.iterator();

            while(iterator.hasNext()) {
                CashbackWallet element = iterator.next();
                if (element.getId() == user.getPriorityWalletId()) {
                    defaultWallet = element;
                    break;
                }
            }
        }

        // The default-flag search and the first-wallet fallback run only when no wallet matches
        // the priority id.
        if (defaultWallet == null) {
            List<CashbackWallet> allWallets = this.walletsData.getValue();
            if (allWallets != null) {
                Iterator<CashbackWallet> walletIterator = allWallets.iterator();
                CashbackWallet markedDefault = null;
                while(walletIterator.hasNext()) {
                    CashbackWallet element = walletIterator.next();
                    if (element.isDefaultWallet()) {
                        markedDefault = element;
                        break;
                    }
                }
                defaultWallet = markedDefault;
            } else {
                defaultWallet = null;
            }

            if (defaultWallet == null) {
                List<CashbackWallet> fallbackWallets = this.walletsData.getValue();
                userWallet = fallbackWallets != null ? CollectionsKt.firstOrNull(fallbackWallets) : null;
            } else {
                userWallet = defaultWallet;
            }
        } else {
            userWallet = defaultWallet;
        }

        // Posted like selectFriendWallet, so it reaches observers after the current main-thread
        // work.
        if (userWallet != null) {
            target.postValue(userWallet);
        }

    }

    /**
     * Failure callback of sendTransaction. Network and timeout errors leave the step unchanged and
     * only set the selected flag on paymentState; every other type, including null, goes to
     * PAYMENT_FAILED.
     */
    private final void onPaymentError(ErrorType errorType, String message) {
        this.hideLoading();
        this.postAlert(message);
        if (errorType != ErrorType.NetworkError && errorType != ErrorType.TimeOutError) {
            this.goToStep(PaymentStep.PAYMENT_FAILED);
        } else {
            this.paymentState.setSelected(true);
        }

    }

    /**
     * Success callback of sendTransaction, which ends a payment that needed confirmation; it logs
     * analytics and revenue, then shows the summary.
     */
    private final void onPaymentResult(Transaction result, String message) {
        this.hideLoading();
        // Unboxed directly, so a null first-transaction flag throws NullPointerException.
        Boolean firstTransaction = result.getFirstTransaction();
        if (firstTransaction) {
            AnalyticsEvents events = new AnalyticsEvents(this.getApplication());
            events.logFirstTransaction(result.getAmount());
        }

        // Friend payments get their own event; any other type goes through trackPayment with the
        // amount as a double.
        if (Objects.equals(result.getType(), "friend")) {
            (new AnalyticsEvents(this.getApplication())).logFriendPayment();
        } else {
            this.trackPayment(result.getAmount().doubleValue());
        }

        RevenueTracker.Factory factory = RevenueTracker.Companion;
        RevenueTracker tracker = factory.forApplication(this.getApplication());
        // Revenue is always recorded in the currency of Locale.FRANCE, the euro, whatever the
        // transaction held.
        tracker.trackRevenue(result.getAmount(), Currency.getInstance(Locale.FRANCE));
        if (!Objects.equals(result.getCashbackUsed(), BigDecimal.valueOf(0L))) {
            tracker.trackEvent("Used Cashback", result.getCashbackUsed().doubleValue());
        }

        this.messageData.setValue(message);
        // Keep the details of the pending transaction on the confirmed one
        Transaction previous = this.transaction.getValue();
        // These reads must come before transactionData is overwritten below, since the name, image
        // and category are copied from the pending transaction, which must be non-null.
        result.setName(previous.getName());
        previous = this.transaction.getValue();
        result.setImageUrl(previous.getImageUrl());
        previous = this.transaction.getValue();
        result.setCategoryName(previous.getCategoryName());
        this.transactionData.setValue(result);
        this.goToStep(PaymentStep.STEP_SUMMARY);
    }

    /**
     * Failure callback of submitPin.
     */
    private final void onPinFailed(ErrorType errorType, String message) {
        this.hideLoading();
        this.postAlert(message);
        this.pinResultData.setValue(PinResult.PIN_FAILED);
    }

    /**
     * Success callback of submitPin. pay runs first and sets processing before PIN_CONFIRMED is
     * published, so observers of the PIN result already see the payment in progress.
     */
    private final void onPinConfirmed(String pinCode, String resultMessage, String result) {
        this.hideLoading();
        this.pay(pinCode);
        this.pinResultData.setValue(PinResult.PIN_CONFIRMED);
    }

    /**
     * Every call logs the payment quantity; a bill with at least one participant also logs a split
     * event.
     */
    private final void trackPayment(double total) {
        if (!this.participants.isEmpty()) {
            AnalyticsHelper.logEvent(this.getApplication(), "split_the_bill");
        }

        AnalyticsHelper.logQuantityEvent(this.getApplication(), "payment", total);
    }

    /**
     * Failure callback of sendPaymentCode; it only hides loading and shows the message.
     */
    private final void onPaymentCodeFailed(ErrorType type, String message) {
        this.hideLoading();
        this.postAlert(message);
    }

    /**
     * Success callback of sendPaymentCode, shown the same way as a failure.
     */
    private final void onPaymentCodeSent(String result, String message) {
        this.hideLoading();
        this.postAlert(message);
    }

    /**
     * Success callback of pay, where the transaction and its line items are published before the
     * next step is chosen.
     */
    private final void onPaymentSubmitted(Transaction result, String resultString) {
        this.processingData.setValue(false);
        this.messageData.setValue(resultString);
        this.transactionData.setValue(result);
        MutableLiveData<TransactionList> detailsData = this.paymentDetailsData;
        TransactionList details = detailsData.getValue();
        // With no details loaded yet, null is set again; otherwise the same object gets the
        // transaction's line items and is set again, which still notifies observers.
        if (details == null) {
            details = null;
        } else {
            ArrayList<LineItem> items = result.getPaymentDetails();
            details.setItems(items);
        }
        detailsData.setValue(details);
        String confirmationUrl = result.getUrl();
        PaymentStep nextStep;
        // A non-blank confirmation means the payment still has to be confirmed
        if (confirmationUrl != null && !StringsKt.isBlank(confirmationUrl)) {
            nextStep = PaymentStep.STEP_CONFIRM_PAYMENT;
        } else {
            // The same tracking as in onPaymentResult, because no confirmation step will follow
            // for this payment.
            if (Objects.equals(result.getType(), "friend")) {
                (new AnalyticsEvents(this.getApplication())).logFriendPayment();
            } else {
                this.trackPayment(result.getAmount().doubleValue());
            }
            Boolean firstTransaction = result.getFirstTransaction();
            if (firstTransaction) {
                AnalyticsEvents events = new AnalyticsEvents(this.getApplication());
                events.logFirstTransaction(result.getAmount());
            }
            RevenueTracker.Factory factory = RevenueTracker.Companion;
            RevenueTracker tracker = factory.forApplication(this.getApplication());
            tracker.trackRevenue(result.getAmount(), Currency.getInstance(Locale.FRANCE));
            if (!Objects.equals(result.getCashbackUsed(), BigDecimal.valueOf(0L))) {
                tracker.trackEvent("Used Cashback", result.getCashbackUsed().doubleValue());
            }
            nextStep = PaymentStep.STEP_SUMMARY;
        }
        this.goToStep(nextStep);
    }

    /**
     * Failure callback of pay. The message is shown as a Toast from the application context rather
     * than through the alert stream, and error types split as in onPaymentError.
     */
    private final void onPaymentAttemptFailed(ErrorType errorType, String message) {
        this.processingData.setValue(false);
        Toast.makeText(this.getApplication(), message, Toast.LENGTH_LONG).show();
        if (errorType != ErrorType.NetworkError && errorType != ErrorType.TimeOutError) {
            this.goToStep(PaymentStep.PAYMENT_FAILED);
        } else {
            this.paymentState.setSelected(true);
        }
    }

    /**
     * Failure callback of loadCustomer.
     */
    private final void onCustomerFailed(ErrorType errorType, String message) {
        this.hideLoading();
        this.postErrorMessage(message);
    }

    /**
     * Success callback of loadCustomer.
     */
    private final void onCustomerFetched(FriendsViewModel result, String resultString) {
        this.hideLoading();
        result.setToken(this.getUser().getToken());
        // The fetched profile has no credentials, so the server token of the stored user (kept as
        // its username) is kept before saving.
        this.saveUser(result);
        // Publishes the user read back from preferences after saving, not the fetched object, so
        // observers see what was stored.
        this.customerData.setValue(this.getUser());
    }

    /**
     * Failure callback of loadCreditCard.
     */
    private final void onCardAddFailed(ErrorType errorType, String message) {
        this.hideLoading();
        this.postErrorMessage(message);
    }

    /**
     * Success callback of loadCreditCard: the wallet types are saved, the wallets published, and
     * the amount stored in the split count. The list is set synchronously, so selectFirstWallet in
     * split mode reads the new list.
     */
    private final void onCardAdded(ResultObject result, String resultString) {
        this.hideLoading();
        CarloPreferences.getInstance(this.getApplication()).saveWalletTypes(result);
        this.walletsData.setValue(result.getWallets());
        this.setAmount(result.getAmount());
        if (this.splitMode) {
            this.selectFirstWallet();
        }
    }

    /**
     * Failure callback of payWithWallet.
     */
    private final void onCardError(ErrorType errorType, String message) {
        this.hideLoading2();
        this.postErrorMessage(message);
    }

    /**
     * Success callback of payWithWallet. In split mode the item list is emptied in place before
     * posting, so split payments show no line items.
     */
    private final void onPaymentDetailsLoaded(TransactionList result, String resultString) {
        this.hideLoading2();
        if (this.splitMode) {
            result.getItems().clear();
        }
        this.paymentDetailsData.postValue(result);
    }

    /**
     * Failure callback of payWithCard.
     */
    private final void onDetailsFailed(ErrorType errorType, String message) {
        this.hideLoading2();
        this.postErrorMessage(message);
    }

    /**
     * Success callback of payWithCard, with the same split-mode clearing as
     * onPaymentDetailsLoaded.
     */
    private final void onDetailsLoaded(TransactionList result, String resultString) {
        this.hideLoading2();
        if (this.splitMode) {
            result.getItems().clear();
        }
        this.paymentDetailsData.postValue(result);
    }

    /**
     * The request code follows the mode, with split first: split mode sends 5 even when
     * friendPayment is also set, friend payment alone sends 4, and the plain flow sends 1.
     */
    public final void fetchFriendsList() {
        this.showLoading2();
        int requestCode;
        if (this.splitMode) {
            requestCode = 5;
        } else if (this.friendPayment) {
            requestCode = 4;
        } else {
            requestCode = 1;
        }

        PaymentRequests.create(new CommonRequest(this.getApplication(), (errorType, errors) -> this.onLoadFailed(errorType, errors)))
                .getPaymentMethods(requestCode, (result, message) -> this.onListLoaded(result, message));
    }

    /**
     * postValue lets these two be called from any thread.
     */
    public final void showLoading2() {
        this.loadingData.postValue(true);
    }

    public final void hideLoading2() {
        this.loadingData.postValue(false);
    }

    public final void finishPayment() {
        this.stepData.setValue(PaymentStep.STEP_DONE);
    }

    public final List<Friend> getParticipants() {
        return this.participants;
    }

    /**
     * Returns false when the wallet list is not loaded. Otherwise returns true when no wallet is
     * active, when every balance equals zero, or, for a friend payment, when no wallet allowed for
     * friends has a non-zero balance. An empty list gives true. Example: friend payment, active
     * wallet A with 10 not allowed for friends, wallet B allowed with 0, gives true; the same
     * wallets outside a friend payment give false.
     */
    public final boolean hasUnpaidWallets() {
        List<CashbackWallet> items = this.wallets.getValue();
        if (items == null) {
            return false;
        }

        boolean anyActive = false;
        for (CashbackWallet item : items) {
            if (item.isActive()) {
                anyActive = true;
                break;
            }
        }

        if (anyActive) {
            boolean anyNonZeroBalance = false;
            for (CashbackWallet item : items) {
                if (!Objects.equals(item.getNumericBalance(), new BigDecimal("0"))) {
                    anyNonZeroBalance = true;
                    break;
                }
            }

            if (anyNonZeroBalance) {
                List<CashbackWallet> selectableWallets = new ArrayList<>();
                for (CashbackWallet item : items) {
                    if (item.isAllowedForFriends()) {
                        selectableWallets.add(item);
                    }
                }

                boolean selectableNonZeroBalance = false;
                for (CashbackWallet item : selectableWallets) {
                    if (!Objects.equals(item.getNumericBalance(), new BigDecimal("0"))) {
                        selectableNonZeroBalance = true;
                        break;
                    }
                }

                if (selectableNonZeroBalance || !this.friendPayment) {
                    return false;
                }
            }
        }

        return true;
    }

    public final int getInstallments() {
        return this.installments;
    }

    /**
     * Loads the profile; onCustomerLoaded saves it and signals paymentSuccess, while failures show
     * an alert.
     */
    public final void fetchCustomer() {
        this.showLoading();
        CommonRequest request = new CommonRequest(this.getApplication(), (errorType, errors) -> this.onFriendRequestFailed(errorType, errors));
        CustomerApi.create(request).getProfile(this, (friendsViewModel, response) -> this.onCustomerLoaded(friendsViewModel, response));
    }

    public final LiveData<PaymentStep> getStep() {
        return this.step;
    }

    public final LiveData<PinResult> getPinResult() {
        return this.pinResult;
    }

    /**
     * Split mode without friendPayment also goes through payWithCard.
     */
    public final void submitPayment() {
        if (this.friendPayment) {
            this.payWithWallet();
        } else {
            this.payWithCard();
        }

    }

    /**
     * Entry point of the flow; the result goes to onQrCodeResult, and failure to onQrCodeFailed.
     */
    public final void onQrCodeScanned(String qrCodeString) {
        this.showLoading();
        CommonRequest request = new CommonRequest(this.getApplication(), (errorType, errors) -> this.onQrCodeFailed(errorType, errors));
        PaymentRequests.create(request).getQrCodeDetails(qrCodeString, (summary, result) -> this.onQrCodeResult(summary, result));
    }

    public final LiveData<ShopSummary> getPriceQuote() {
        return this.priceQuote;
    }

    public final LiveData<String> getErrorMessage2() {
        return this.errorMessage;
    }

    public final LiveData<Friend> getSelectedParticipant() {
        return this.selectedParticipant;
    }

    public final LiveData<CashbackWallet> getWallet() {
        return this.wallet;
    }

    public final LiveData<SavedCard> getCreditCard() {
        return this.creditCard;
    }

    public final LiveData<Integer> getSelectedIndex() {
        return this.selectedIndex;
    }

    public final LiveData<Event<Boolean>> getSplitEvent() {
        return this.splitEvent;
    }

    public final LiveData<Transaction> getTransaction() {
        return this.transaction;
    }

    /**
     * Read from preferences on every call, not cached; callers here dereference it without a null
     * check.
     */
    public final FriendsViewModel getUser() {
        FriendsViewModel user = CarloPreferences.getInstance(this.getApplication()).GetUser();
        return user;
    }

    public final LiveData<TransactionList> getPaymentDetails() {
        return this.paymentDetails;
    }

    /**
     * Does nothing while the base loading flag is set, or when no transaction or id is known;
     * otherwise it cancels the friend transaction, and onSplitDone ends the flow.
     */
    public final void verifyTransaction() {
        if (!this.isLoadingValue()) {
            Transaction current = this.transaction.getValue();
            Integer id = current != null ? current.getId() : null;
            if (id == null) {
                return ;
            } else {
                int transactionId = id;
                this.showLoading();
                PaymentRequests.create(this.getRepository()).cancelFriendTransaction(transactionId, (result, errors) -> this.onSplitDone(result, errors));
            }
        }
    }

    /**
     * Split mode, or wallets that cannot pay, go straight to goToPaymentStep with a zero phone
     * value; hasUnpaidWallets is checked only outside split mode. Otherwise a friend payment shows
     * its balance step, and the plain flow shows STEP_CASHBACK only when no active shop is set,
     * the quote is not payment-only and cashbackMode is not 1. Example: no shop, paymentOnly 0 and
     * cashbackMode 0 gives STEP_CASHBACK.
     */
    public final void proceedToNextStep() {

        if (!this.splitMode && !this.hasUnpaidWallets()) {
            PaymentStep nextStep;
            if (this.friendPayment) {
                this.selectFriendWallet();
                nextStep = PaymentStep.STEP_FRIEND_BALANCE;
            } else {
                this.selectUserWallet();
                Shop currentShop = this.shop.getValue();
                if (currentShop == null || !currentShop.isActive()) {
                    ShopSummary summary = this.priceQuote.getValue();
                    if ((summary == null || summary.getPaymentOnly() != 1) && this.cashbackMode != 1) {
                        nextStep = PaymentStep.STEP_CASHBACK;
                    } else {
                        // Zero means no balance is applied when the cashback step is skipped.
                        this.paymentState.setPhone("0");
                        nextStep = PaymentStep.STEP_CONFIRM_DATA;
                    }
                } else {
                    this.paymentState.setPhone("0");
                    nextStep = PaymentStep.STEP_CONFIRM_DATA;
                }
            }

            this.goToStep(nextStep);
        } else {
            // With a zero phone value, a card payment and no saved card, hasCardOrEnoughBalance
            // gives false for any positive total, so for example a total of "15" leads to
            // STEP_REGISTER_CREDIT_CARD.
            this.paymentState.setPhone("0");
            this.goToPaymentStep();
        }
    }

    /**
     * Posts the first wallet, or nothing when the list is empty or not loaded.
     */
    public final void selectFirstWallet() {
        MutableLiveData<CashbackWallet> target = this.walletData;
        List<CashbackWallet> items = this.walletsData.getValue();
        CashbackWallet first;
        if (items == null) {
            first = null;
        } else {
            first = CollectionsKt.firstOrNull(items);
        }
        if (first != null) {
            target.postValue(first);
        }
    }

    /**
     * A null or non-card payment method skips the card and balance check. Otherwise the PIN step
     * comes first when the user has none, then the data confirmation.
     */
    public final void goToPaymentStep() {
        PaymentStep nextStep;
        if (this.paymentState.getPaymentMethod() instanceof CreditCardPayment && !this.hasCardOrEnoughBalance()) {
            nextStep = PaymentStep.STEP_REGISTER_CREDIT_CARD;
        } else {
            nextStep = !this.getUser().isPinCodeSet() ? PaymentStep.STEP_ADD_PIN_CODE : PaymentStep.STEP_CONFIRM_DATA;
        }

        this.goToStep(nextStep);
    }

    /**
     * compareTo ignores scale, so phone "10.00" against label "10" gives true; non-numeric text
     * throws NumberFormatException.
     */
    public final boolean hasEnoughBalance() {
        BigDecimal userSelectedBalanceAmount = new BigDecimal(this.paymentState.getPhone());
        BigDecimal dueBal = new BigDecimal(this.paymentState.getLabel());
        return userSelectedBalanceAmount.compareTo(dueBal) >= 0;
    }

    /**
     * Choosing a participant always returns the flow to the price step.
     */
    public final void selectParticipant(Friend participantFriend) {
        this.selectedParticipantData.setValue(participantFriend);
        this.goToStep(PaymentStep.STEP_PRICE);
    }

    /**
     * Reports the stored biometric flag.
     */
    public final boolean hasPaymentPermission() {
        CarloPreferences preferences = CarloPreferences.getInstance(this.getApplication());
        return preferences.isBiometricEnabled();
    }

    public final void clearParticipants() {
        this.participantList.clear();
    }

    public final LiveData<Event<Boolean>> getToastEvent() {
        return this.toastEvent;
    }

    /**
     * Second leg of a payment that needed confirmation. It sends the pending transaction's id, its
     * second transaction id and the installments, with true for friend or split payments, and the
     * result goes to onPaymentResult. The pending transaction and its id must be non-null.
     */
    public final void sendTransaction() {
        this.showLoading();
        CustomerApi api = CustomerApi.create(new CommonRequest(this.getApplication(), (errorType, errors) -> this.onPaymentError(errorType, errors)));
        Transaction current = this.transaction.getValue();
        int transactionId = current.getId();
        Transaction pending = this.transaction.getValue();
        api.confirmTransaction(transactionId, pending.getLwTransactionId(), this.installments, this.friendPayment || this.splitMode,
                (result, message) -> this.onPaymentResult(result, message));
    }

    public final LiveData<Boolean> getLoading2() {
        return this.loading;
    }

    public final boolean isFriendPayment() {
        return this.friendPayment;
    }

    public final LiveData<Boolean> getProcessing() {
        return this.processing;
    }

    /**
     * Ignored while the base loading flag is set. The lambda keeps the typed PIN so onPinConfirmed
     * can pass it to pay.
     */
    public final void submitPin(String pinCode, Object tag) {
        if (!this.isLoadingValue()) {
            this.showLoading();
            CommonRequest request = new CommonRequest(this.getApplication(), (errorType, errors) -> this.onPinFailed(errorType, errors));
            CustomerApi.create(request).checkPinCode(tag, pinCode, (resultMessage, resultString) -> this.onPinConfirmed(pinCode, resultMessage, resultString));
        }
    }

    public final boolean isSplitMode() {
        return this.splitMode;
    }

    public final LiveData<Boolean> getPaymentSuccess() {
        return this.paymentSuccess;
    }

    public final void goToPriceStep() {
        this.goToStep(PaymentStep.STEP_PRICE);
    }

    /**
     * Stores the method read later by goToPaymentStep and moves to the auth step.
     */
    public final void selectCreditCard(PaymentMethod card) {
        this.paymentState.setPaymentMethod(card);
        this.goToStep(PaymentStep.STEP_AUTH);
    }

    /**
     * Stores the code in paymentState and marks processing before the request, and both branches
     * share the same success listener. The plain flow sends the price quote, card, optional bank
     * account id, selected wallet id, participants and installments. Friend and split payments
     * send the chosen friend's id, null when none is chosen, plus the card and the selected wallet
     * id, also nullable.
     */
    public final void pay(String code) {
        this.paymentState.setCode(code);
        this.processingData.setValue(true);
        SuccessListener<Transaction, String> listener = (result, resultString) -> this.onPaymentSubmitted(result, resultString);
        PaymentRequests requests = PaymentRequests.create(new CommonRequest(this.getApplication(), (errorType, errors) -> this.onPaymentAttemptFailed(errorType, errors)));
        if (!this.friendPayment && !this.splitMode) {
            ShopSummary summary = this.priceQuote.getValue();
            SavedCard card = this.creditCard.getValue();
            SddModel bankAccount = this.getUser().getBankAccount();
            requests.generateTransaction(this.paymentState, summary, card, bankAccount != null ? Integer.valueOf(bankAccount.getId()) : null, this.paymentState.getSelectedId(), this.participants, this.installments, listener);
        } else {
            Friend participant = this.selectedParticipant.getValue();
            Integer friendUserId = participant == null ? null : Integer.valueOf(participant.getCustomerId());
            boolean split = this.splitMode;
            SavedCard card = this.creditCard.getValue();
            CashbackWallet selectedWallet = this.wallet.getValue();
            Integer walletId = selectedWallet == null ? null : Integer.valueOf(selectedWallet.getId());
            SddModel bankAccount = this.getUser().getBankAccount();
            requests.generateFriendTransaction(friendUserId, split, this.paymentState, card, walletId, bankAccount != null ? Integer.valueOf(bankAccount.getId()) : null, listener);
        }
    }

    /**
     * Ignored while loading; asks the API to reset the PIN code, and both outcomes only show a
     * message.
     */
    public final void sendPaymentCode(Object tag) {
        if (!this.isLoadingValue()) {
            this.showLoading();
            CommonRequest request = new CommonRequest(this.getApplication(), (type, message) -> this.onPaymentCodeFailed(type, message));
            CustomerApi.create(request).resetPinCode(tag, (result, message) -> this.onPaymentCodeSent(result, message));
        }
    }

    public final void setBiometricEnabled(boolean value) {
        CarloPreferences preferences = CarloPreferences.getInstance(this.getApplication());
        preferences.setBiometricEnabled(value);
    }

    /**
     * Same profile request as fetchCustomer, but the result is published through customer, and
     * failures go to the error message instead of an alert.
     */
    public final void loadCustomer() {
        this.showLoading();
        CommonRequest request = new CommonRequest(this.getApplication(), (errorType, errors) -> this.onCustomerFailed(errorType, errors));
        CustomerApi.create(request).getProfile(this, (result, resultString) -> this.onCustomerFetched(result, resultString));
    }

    /**
     * Replaces the list content, then moves to the split price step. Passing getParticipants
     * itself leaves the list empty, since it is cleared before the copy.
     */
    public final void setParticipants(List<? extends Friend> participants) {
        this.clearParticipants();
        this.participantList.addAll(participants);
        this.goToStep(PaymentStep.STEP_SPLIT_PRICE);
    }

    public final void setCashbackMode(int mode) {
        this.cashbackMode = mode;
    }

    public final void setInstallments(int value) {
        this.installments = value;
    }

    public final LiveData<List<CashbackWallet>> getWallets() {
        return this.wallets;
    }

    /**
     * The result goes to onCardAdded and a failure to onCardAddFailed.
     */
    public final void loadCreditCard(Integer id) {
        this.showLoading();
        CommonRequest request = new CommonRequest(this.getApplication(), (errorType, errors) -> this.onCardAddFailed(errorType, errors));
        PaymentRequests.create(request).getWalletTypes(id, (result, resultString) -> this.onCardAdded(result, resultString));
    }

    /**
     * A null quote is ignored, so an earlier quote stays.
     */
    public final void setPriceQuote(ShopSummary value) {
        if (value == null) {
            return;
        }

        this.priceQuoteData.setValue(value);
    }

    public final void setCreditCard(SavedCard creditCard) {
        this.creditCardData.setValue(creditCard);
    }

    /**
     * Set synchronously. In the plain flow the wallet id is also stored as text in selectedId,
     * which pay and payWithCard send, so the wallet must be non-null there.
     */
    public final void selectWallet(CashbackWallet wallet) {
        this.walletData.setValue(wallet);
        if (!this.friendPayment && !this.splitMode) {
            this.paymentState.setSelectedId(String.valueOf(wallet.getId()));
        }

    }

    /**
     * Asks for a prepay quote from the phone value, the label and the selected wallet, sending -1
     * when none is selected.
     */
    public final void payWithWallet() {
        this.showLoading2();
        CommonRequest request = new CommonRequest(this.getApplication(), (errorType, errors) -> this.onCardError(errorType, errors));
        PaymentRequests requests = PaymentRequests.create(request);
        String dueAmount = this.paymentState.getPhone();
        String total = this.paymentState.getLabel();
        CashbackWallet selectedWallet = this.wallet.getValue();
        int walletId;
        if (selectedWallet != null) {
            walletId = selectedWallet.getId();
        } else {
            walletId = -1;
        }

        requests.getPrepayTransaction(dueAmount, total, walletId, (result, resultString) -> this.onPaymentDetailsLoaded(result, resultString));
    }

    public final void setShop(Shop value) {
        this.shopData.setValue(value);
    }

    public final void setSelectedIndex(Integer value) {
        this.selectedIndexData.setValue(value);
    }

    /**
     * String.valueOf turns a null amount into the text "null".
     */
    public final void setAmount(BigDecimal amount) {
        this.paymentState.setSplitCount(String.valueOf(amount));
    }

    /**
     * A friend payment uses the selected wallet's balance, null when none is chosen; otherwise the
     * stored user's balance.
     */
    public final BigDecimal getBalance() {
        BigDecimal balance;
        if (this.friendPayment) {
            CashbackWallet selectedWallet = this.wallet.getValue();
            if (selectedWallet == null) {
                balance = null;
            } else {
                balance = selectedWallet.getNumericBalance();
            }
        } else {
            FriendsViewModel user = this.getUser();
            balance = user.getBalance();
        }
        return balance;
    }

    /**
     * The amount always becomes the label. Giving cash also stores it as the price and asks for
     * friends; otherwise the usual next step is chosen.
     */
    public final void onPaymentOptionSelected(String amount, boolean isGivingCash) {
        this.paymentState.setLabel(amount);
        if (isGivingCash) {
            this.paymentState.setPrice(amount);
            this.goToStep(PaymentStep.STEP_SELECT_FRIENDS);
        } else {
            this.proceedToNextStep();
        }

    }

    public final void payWithCard() {

        // The "-1" selection is replaced by the stored user's priority wallet id before the
        // request.
        if (Objects.equals(this.paymentState.getSelectedId(), "-1")) {
            FriendsViewModel user = CarloPreferences.getInstance(this.getApplication()).GetUser();
            this.paymentState.setSelectedId(String.valueOf(user.getPriorityWalletId()));
        }

        this.showLoading2();
        CommonRequest request = new CommonRequest(this.getApplication(), (errorType, errors) -> this.onDetailsFailed(errorType, errors));
        PaymentRequests requests = PaymentRequests.create(request);
        requests.getWalletTypePrepay(this.paymentState.getPhone(), this.paymentState.getLabel(), this.paymentState.getSelectedId(), this.selectedIndex.getValue(),
                (result, resultString) -> this.onDetailsLoaded(result, resultString));
    }

    /**
     * Lets a caller supply a finished transaction and jump straight to the summary.
     */
    public final void onTransactionReceived(Transaction transaction, String transactionMessage) {
        this.transactionData.setValue(transaction);
        this.messageData.setValue(transactionMessage);
        this.goToStep(PaymentStep.STEP_SUMMARY);
    }

    /**
     * Stores the string in the phone field, the value compared with the total, and then chooses
     * the payment step again.
     */
    public final void setPaymentMethod(String phone) {
        this.paymentState.setPhone(phone);
        this.goToPaymentStep();
    }

    public final void saveUser(FriendsViewModel value) {
        CarloPreferences preferences = CarloPreferences.getInstance(this.getApplication());
        preferences.saveUser(value);
    }

    public final PaymentState getPaymentState() {
        return this.paymentState;
    }

    /**
     * Marks a friend payment even when no friend is given, in which case the friend chooser is
     * shown.
     */
    public final void selectFriend(Friend friend) {
        this.friendPayment = true;
        if (friend == null) {
            this.goToStep(PaymentStep.STEP_CHOOSE_FRIEND);
        } else {
            this.selectParticipant(friend);
        }
    }

    public final LiveData<String> getMessage() {
        return this.message;
    }

    /**
     * Split mode stays on for the rest of the flow, since nothing here clears it.
     */
    public final void enableSplitMode() {
        this.splitMode = true;
        this.goToStep(PaymentStep.STEP_PRICE);
    }

    public final LiveData<List<PaymentMethod>> getFriends() {
        return this.friends;
    }

    /**
     * A new Event object is made on each call, so each emission is a distinct value.
     */
    public final void emitSplitEvent() {
        this.splitEventData.setValue(new Event<>(true));
    }

    /** The pay-flow screens' names for the base loading state and its alert, resource and blocked events. */
    public final LiveData<Boolean> getProgress() {
        return this.getLoading();
    }

    public final LiveData<Event<String>> getMessageEvent() {
        return this.getAlert();
    }

    public final LiveData<Event<Integer>> getMessageResEvent() {
        return this.getResourceId();
    }

    public final LiveData<Event<Boolean>> getLoadingBlockedEvent() {
        return this.getBlocked();
    }
}
