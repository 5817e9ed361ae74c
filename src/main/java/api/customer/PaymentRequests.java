/*
 * Builds and sends the customer-side payment calls. Each public method builds a URL on the
 * customer host and an ApiRequest typed by the parser that reads the reply, then adds its own
 * query parameters. It then adds CommonRequest's shared params and session token and sends. Every
 * method keeps the same order: build the URL, create the request, add its parameters,
 * addCommonParams, addSessionToken, an optional tag, then send, so anything added to a request
 * must come before send. Results go only to the passed SuccessListener and failures to the error
 * listener taken from the ErrorConfig given to create; nothing is returned.
 */
package api.customer;

import android.text.TextUtils;

import com.velrelin.carlo.views.payment.PaymentState;

import app.cache.ApiRequest;
import app.cache.ErrorConfig;
import app.cache.HttpMethod;
import app.cache.SuccessListener;

import app.json.EmptyParser;
import app.json.GsonParser2;
import app.json.PaymentMethodListParser;
import app.json.ReservationParser;
import app.json.ResultParser;
import app.json.SettingsParser;
import app.json.SplitBillListParser;
import app.json.StringParser;
import app.json.TransactionListParser;
import app.json.TransactionParser;

import app.model.CreditCardPayment;
import app.model.DailySummary2;
import app.model.Friend;
import app.model.FriendsLists;
import app.model.PaymentMethod;
import app.model.PaymentTransaction;
import app.model.ResultObject;
import app.model.SavedCard;
import app.model.ShopSummary;
import app.model.Transaction;

import app.network.Host;
import app.network.UrlBuilder;

import app.transaction.TransactionList;
import app.transaction.TransactionListResponseParser;

import java.util.ArrayList;
import java.util.List;

public class PaymentRequests extends CommonRequest {

    /**
     * Private so instances come only from create; the new object takes the controller's context
     * and error listener, so failures of every request made here go to that controller's listener.
     */
    private PaymentRequests(ErrorConfig controller){
        super(controller.getContext(), controller.getErrorListener());
    }

    /**
     * A fresh instance per call; PaymentRequests adds no fields of its own, so all per-request
     * data lives in the ApiRequest built inside each method.
     */
    public static PaymentRequests create(ErrorConfig controller){
        return new PaymentRequests(controller);
    }

    /**
     * Uses HTTP DELETE with the id placed in the path, e.g. transactionId 42 gives
     * cancel_friend_transaction/42; EmptyParser reads the reply and no tag is set.
     */
    public void cancelFriendTransaction(int transactionId, SuccessListener<String, String> successCallback){
        String url = new UrlBuilder(Host.customer, "cancel_friend_transaction/" + transactionId, getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Delete, new EmptyParser(), successCallback, getErrorListener());
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    /**
     * A PUT whose only specific parameter is payment_request_id; the caller's cacheTag is set on
     * the request just before send.
     */
    public void declinePaymentRequest(Object cacheTag, int paymentRequestId, SuccessListener<String, String> successCallback){
        String url = new UrlBuilder(Host.customer, "decline_payment_requests", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Put, new EmptyParser(), successCallback, getErrorListener());
        request.addQueryParam("payment_request_id", String.valueOf(paymentRequestId));
        addCommonParams(request);
        addSessionToken(request);
        request.setTag(cacheTag);
        request.send();
    }

    /**
     * Asks for a prepay quote as a TransactionList; -1 for walletTypeId means none, so
     * wallet_type_id is left off, while any other value, zero included, is sent, e.g. 3 gives
     * wallet_type_id=3.
     */
    public void getPrepayTransaction(String cashBackAmount, String totalAmount, int walletTypeId, SuccessListener<TransactionList, String> successCallback){
        String url = new UrlBuilder(Host.customer, "friend_transaction/prepay", getContext()).build();
        ApiRequest<TransactionList, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get, new TransactionListResponseParser(), successCallback, getErrorListener());
        request.addQueryParam("cash_back_amount", cashBackAmount);
        request.addQueryParam("total_amount", totalAmount);
        if(walletTypeId != -1){
            request.addQueryParam("wallet_type_id", String.valueOf(walletTypeId));
        }
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    /**
     * Posts a friend transfer and parses the reply as a Transaction. state must be non-null since
     * it is read without a check; user_id, walletTypeId and sddId are optional and dropped when
     * null.
     */
    public void generateFriendTransaction(Integer user_id, boolean mySelf, PaymentState state, SavedCard card, Integer walletTypeId, Integer sddId, SuccessListener<Transaction, String> successCallback) {
        String url = new UrlBuilder(Host.customer, "generate_friend_transaction", getContext()).build();
        ApiRequest<Transaction, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Post, new TransactionParser(), successCallback, getErrorListener());
        if (user_id != null) {
            request.addQueryParam("user_id", String.valueOf(user_id));
        }
        if (walletTypeId != null) {
            request.addQueryParam("wallet_type_id", String.valueOf(walletTypeId));
        }

        // With mySelf true the wallet id is sent twice; e.g. walletTypeId 4 and mySelf true give
        // wallet_type_id=4, target_wallet_id=4 and my_self=1, while mySelf false sends only
        // wallet_type_id=4 and my_self=0.
        if(walletTypeId != null && mySelf) {
            request.addQueryParam("target_wallet_id", String.valueOf(walletTypeId));
        }
        if(state.getPaymentMethod() != null) {
            request.addQueryParam("payment_type_id", String.valueOf(state.getPaymentMethod().getId()));
        }
        if(sddId != null){
            request.addQueryParam("sdd_id",String.valueOf(sddId));
        }

        request.addQueryParam("my_self", String.valueOf(mySelf ? 1 : 0));
        // These two parameters take the state's getPhone and getLabel values as they are, with no
        // null check.
        request.addQueryParam("cashback_used", state.getPhone());
        request.addQueryParam("amount", state.getLabel());

        // Unlike generateTransaction, the card id goes only when the chosen payment method is a
        // CreditCardPayment; a card passed with any other method, or with no method, is not sent.
        if (card != null && state.getPaymentMethod() instanceof CreditCardPayment) {
            request.addQueryParam("lw_card_id", String.valueOf(card.getCardId()));
        }
        // The state's selected flag is sent as 1 or 0, and three_ds_secure below is always 1.
        request.addQueryParam("network_error", state.isSelected() ? "1" : "0");
        if (state.getCode() != null) {
            request.addQueryParam("pin_code", state.getCode());
        }
        request.addQueryParam("three_ds_secure", "1");
        addCommonParams(request);
        addSessionToken(request);
        request.send();


    }
    /**
     * Posts a payment to a shop or against an existing payment request and parses the reply as a
     * Transaction. state and friends must be non-null; shop must be non-null when paymentRequestId
     * is 0.
     */
    public void generateTransaction(PaymentState state, ShopSummary shop, SavedCard card, Integer sddId, String walletTypeId,List<Friend> friends, int paymentRequestId, SuccessListener<Transaction, String> successCallback) {
        String url = new UrlBuilder(Host.customer, "generate_transaction", getContext()).build();
        ApiRequest<Transaction, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Post, new TransactionParser(), successCallback, getErrorListener());

        String name;
        String value;
        // paymentRequestId 0 means a direct shop payment, so the shop's QR code goes as code; any
        // other value, e.g. 15, sends payment_request_id=15 and shop is never read.
        if (paymentRequestId == 0) {
            value = shop.getQrCode();
            name = "code";
        } else {
            value = String.valueOf(paymentRequestId);
            name = "payment_request_id";
        }
        request.addQueryParam(name, value);

        if (state.getPaymentMethod() != null) {
            request.addQueryParam("payment_type_id", String.valueOf(state.getPaymentMethod().getId()));
        }
        if(sddId != null){
            request.addQueryParam("sdd_id",String.valueOf(sddId));
        }
        // walletTypeId is already a String here and goes as priority_wallet_id, not as
        // wallet_type_id the way generateFriendTransaction sends it.
        if(walletTypeId != null){
            request.addQueryParam("priority_wallet_id",String.valueOf(walletTypeId));
        }
        request.addQueryParam("cashback_amount", state.getPhone());
        request.addQueryParam("amount", state.getLabel());
        if (state.getCode() != null) {
            request.addQueryParam("pin_code", state.getCode());
        }
        // The friend name from state is sent under the key type, only when present.
        if(state.getFriendName() != null) {
            request.addQueryParam("type", state.getFriendName());
        }
        // Any non-null card is sent here, whatever the payment method.
        if (card != null) {
            request.addQueryParam("lw_card_id", String.valueOf(card.getCardId()));
        }
        request.addQueryParam("network_error", state.isSelected() ? "1" : "0");

        // Participants go as one value, the list's own toString text, and only when the list has
        // entries; an empty list leaves the key off.
        if(!friends.isEmpty()) {
            request.addQueryParam("participants", friends.toString());
        }
        request.addQueryParam("three_ds_secure", "1");
        addCommonParams(request);
        addSessionToken(request);
        request.send();

    }

    /**
     * Fetches wallet types as a ResultObject; shopId narrows the query when given, otherwise no
     * shop_id is sent.
     */
    public void getWalletTypes(Integer shopId, SuccessListener<ResultObject, String> successCallback) {
        String url = new UrlBuilder(Host.customer, "wallet_type", getContext()).build();
        ApiRequest<ResultObject, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get, new ResultParser(), successCallback, getErrorListener());
        if(shopId != null) {
            request.addQueryParam("shop_id", String.valueOf(shopId));
        }
        addCommonParams(request);
        addSessionToken(request);

        request.send();
    }

    /**
     * month, year and filter are sent as given with no null checks; StringParser hands the reply
     * to the listener as a String.
     */
    public void getMyPurchases(Object cacheTag, String month, String year, String filter, SuccessListener<String, String> successCallback){
        String url = new UrlBuilder(Host.customer, "my_purchases", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get, new StringParser(), successCallback, getErrorListener());
        request.addQueryParam("month", month);
        request.addQueryParam("year", year);
        request.addQueryParam("filter", filter);
        addCommonParams(request);
        addSessionToken(request);
        request.setTag(cacheTag);
        request.send();
    }

    /**
     * The int filter goes as the type parameter; PaymentMethodListParser turns the reply into the
     * list passed to the listener.
     */
    public void getPaymentMethods(int filter, SuccessListener<List<PaymentMethod>, String> successCallback){
        String url = new UrlBuilder(Host.customer, "payment_method", getContext()).build();
        ApiRequest<List<PaymentMethod>, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get, new PaymentMethodListParser(), successCallback, getErrorListener());
        request.addQueryParam("type", String.valueOf(filter));
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    /**
     * One page of payment requests per call, read by SplitBillListParser into an ArrayList of
     * PaymentTransaction; the caller passes the page number and the cacheTag.
     */
    public void getPaymentRequests(Object cacheTag, int page, SuccessListener<ArrayList<PaymentTransaction>, String> successCallback){
        String url = new UrlBuilder(Host.customer, "payment_requests", getContext()).build();
        ApiRequest<ArrayList<PaymentTransaction>, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get, new SplitBillListParser(), successCallback, getErrorListener());
        request.addQueryParam("page", String.valueOf(page));
        addCommonParams(request);
        addSessionToken(request);
        request.setTag(cacheTag);
        request.send();
    }

    /**
     * The month argument travels under the key filter and is left off when null; the reply is read
     * by SettingsParser into a DailySummary2.
     */
    public void getMyPurchasesDates(Object cacheTag, String month, SuccessListener<DailySummary2, String> successCallback){
        String url = new UrlBuilder(Host.customer, "my_purchases_dates", getContext()).build();
        ApiRequest<DailySummary2, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get, new SettingsParser(), successCallback, getErrorListener());
        if(month != null) {
            request.addQueryParam("filter", month);
        }
        addCommonParams(request);
        addSessionToken(request);
        request.setTag(cacheTag);
        request.send();
    }

    /**
     * Same month and year parameters as getMyPurchases, but takes no cacheTag from the caller.
     */
    public void getMyPurchaseGraph(String month, String year, SuccessListener<String, String> successCallback){
        String url = new UrlBuilder(Host.customer, "my_purchase_graph", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get, new StringParser(), successCallback, getErrorListener());
        request.addQueryParam("month", month);
        request.addQueryParam("year", year);
        addCommonParams(request);
        addSessionToken(request);
        // A fixed tag rather than a caller-supplied one, so every graph request carries the same
        // tag.
        request.setTag("get_graph");
        request.send();
    }

    /**
     * Looks up a scanned code; GsonParser2 maps the reply onto ShopSummary, the type whose QR code
     * generateTransaction later sends.
     */
    public void getQrCodeDetails(String code, SuccessListener<ShopSummary, String> successCallback){
        String url = new UrlBuilder(Host.customer, "get_qr_code_details", getContext()).build();
        ApiRequest<ShopSummary, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get, new GsonParser2<>(ShopSummary.class), successCallback, getErrorListener());
        request.addQueryParam("code", code);
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    /**
     * Sends nothing beyond the common params and token; besides the listener, the tag is the
     * caller's only input.
     */
    public void getReferralProgramDates(Object cacheTag, SuccessListener<DailySummary2, String> successCallback){
        String url = new UrlBuilder(Host.customer, "referral_program_dates", getContext()).build();
        ApiRequest<DailySummary2, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get, new SettingsParser(), successCallback, getErrorListener());
        addCommonParams(request);
        addSessionToken(request);
        request.setTag(cacheTag);
        request.send();
    }

    /**
     * The month and year filter applies only when both are non-empty; e.g. month "03" with an
     * empty year sends only page.
     */
    public void getReferralProgram(Object cacheTag, String month, String year, int page, SuccessListener<FriendsLists, String> successCallback){
        String url = new UrlBuilder(Host.customer, "referral_program", getContext()).build();
        ApiRequest<FriendsLists, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get, new ReservationParser(), successCallback, getErrorListener());
        request.addQueryParam("page", String.valueOf(page));
        if(!TextUtils.isEmpty(month) && !TextUtils.isEmpty(year)){
            request.addQueryParam("month", month);
            request.addQueryParam("year", year);
        }
        addCommonParams(request);
        addSessionToken(request);
        request.setTag(cacheTag);
        request.send();
    }

    /**
     * Fetches one transaction by id, with filter sent under the key type.
     */
    public void getTransaction(int transId, String filter, SuccessListener<Transaction, String> successCallback){
        String url = new UrlBuilder(Host.customer, "transaction", getContext()).build();
        ApiRequest<Transaction, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get, new TransactionParser(), successCallback, getErrorListener());
        request.addQueryParam("id", String.valueOf(transId));
        request.addQueryParam("type", filter);
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    /**
     * page, month and year always go; the type string then picks which key, if any, carries
     * filterValue.
     */
    public void getCustomerTransactions(Object cacheTag, String month, String year, int page, String type, String filterValue, SuccessListener<ArrayList<Transaction>, String> successCallback){
        String url = new UrlBuilder(Host.customer, "customer_transactions", getContext()).build();
        ApiRequest<ArrayList<Transaction>, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get, new TransactionListParser(), successCallback, getErrorListener());
        request.addQueryParam("page", String.valueOf(page));
        request.addQueryParam("month", month);
        request.addQueryParam("year", year);
        // A null or empty type sends neither filter nor filterValue. Types 2, 3 and 6 send
        // filterValue as category_id, merchant_id or wallet_id, e.g. type "3" with "57" sends
        // filter=3 and merchant_id=57. Any other non-empty type sends filter alone and does not
        // send filterValue.
        if(!TextUtils.isEmpty(type)) {
            request.addQueryParam("filter", type);
            if (type.equals("2")) {
                request.addQueryParam("category_id", filterValue);
            }else if(type.equals("3")){
                request.addQueryParam("merchant_id", filterValue);
            }else if(type.equals("6")) {
                request.addQueryParam("wallet_id", filterValue);
            }
        }
        addCommonParams(request);
        addSessionToken(request);
        request.setTag(cacheTag);
        request.send();
    }

    /**
     * Like getPrepayTransaction but the wallet goes as priority_wallet_id, added with no check,
     * plus an optional shop_id.
     */
    public void getWalletTypePrepay(String cashBackAmount, String totalAmount, String walletTypeId, Integer shopId, SuccessListener<TransactionList, String> successCallback){
        String url = new UrlBuilder(Host.customer, "wallet_type_prepay", getContext()).build();
        ApiRequest<TransactionList, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get, new TransactionListResponseParser(), successCallback, getErrorListener());
        request.addQueryParam("cash_back_amount", cashBackAmount);
        request.addQueryParam("total_amount", totalAmount);
        request.addQueryParam("priority_wallet_id", walletTypeId);
        if(shopId != null) {
            request.addQueryParam("shop_id", String.valueOf(shopId));
        }
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }
}
