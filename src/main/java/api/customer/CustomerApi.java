/*
 * Wraps customer server actions so that each public method builds and sends one HTTP request. Each
 * method takes the same path: UrlBuilder turns ApiService.customer plus an action string,
 * sometimes with an id appended, into a URL. An ApiRequest, or a MultipartApiRequest for the
 * profile update, is then created with the HTTP method, a parser that shapes the response into the
 * listener's result type, the caller's SuccessListener and the error listener from CommonRequest.
 * Parameters are added, addCommonParams is applied and send() is called. Most calls also go
 * through addSessionToken, while login, socialLogin, register, resetPassword and a few lookups
 * skip it.
 */
package api.customer;

import android.text.TextUtils;
import android.util.Log;

import app.cache.ApiRequest;
import app.cache.ErrorConfig;
import app.cache.HttpMethod;
import app.cache.MultipartApiRequest;
import app.cache.SuccessListener;

import java.io.File;
import java.util.ArrayList;

import app.model.ContactInfo;
import app.model.Ad;
import app.model.EncryptedPayload;
import app.model.FriendListType;
import app.model.FriendsResponse;
import app.model.FriendsViewModel;
import app.model.HomeData;
import app.model.NamedEntity;
import app.model.PaymentDetailsViewModel;
import app.model.PaymentProvider;
import app.model.ReferralMessages;
import app.model.SavedCard;
import app.model.Shop;
import app.model.ShopReferralCode;
import app.model.Story;
import app.model.TopUpRedeem;
import app.model.Transaction;
import app.model.WalletTransaction;

import app.json.CategoryListParser;
import app.json.CustomerParser;
import app.json.EmptyParser;
import app.json.EncryptedDataParser;
import app.json.FriendsResponseParser;
import app.json.GsonParser;
import app.json.HomeParser;
import app.json.HowdyLinkParser;
import app.json.InvitedMessagesParser;
import app.json.NotificationListParser;
import app.json.NullableGsonParser;
import app.json.ObjectListParser;
import app.json.ObjectParser;
import app.json.OldUserParser;
import app.json.ReferralParser;
import app.json.ShopListParser;
import app.json.ShopParser;
import app.json.ShopResponseParser;
import app.json.StringParser;
import app.json.TransactionParser;
import app.json.UrlParser;

import app.endpoint.ApiService;
import app.endpoint.UrlBuilder;

import com.velrelin.carlo.views.Utils.CarloPreferences;

/**
 * Declares no fields of its own, so the only shared state is the context and error listener held
 * by CommonRequest, and every request built here receives that same error listener.
 */
@SuppressWarnings({"rawtypes", "unused"})
public class CustomerApi extends CommonRequest {

    // Unpacks the ErrorConfig into the context and error listener that CommonRequest keeps; every
    // method later reads them back through getContext() and getErrorListener().
    public CustomerApi(ErrorConfig errorConfig) {
        super(errorConfig.getContext(), errorConfig.getErrorListener());
    }

    // Static factory equivalent to the constructor, returning a new instance on every call.
    public static CustomerApi create(ErrorConfig errorConfig) {
        return new CustomerApi(errorConfig);
    }

    // Fetches the city list filtered by is_main, building the URL with buildPath() where
    // getCitiesByMain uses build(); no session token is added.
    public void getCities(Object tag, String isMain, SuccessListener<ArrayList<PaymentProvider>, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "get_cities", getContext()).buildPath();
        ApiRequest<ArrayList<PaymentProvider>, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get,
                new ObjectListParser(), listener, getErrorListener());
        request.addQueryParam("is_main", isMain);
        addCommonParams(request);
        request.setTag(tag);
        request.send();
    }
    // Loads one customer by id through CustomerParser, producing the same FriendsViewModel type
    // that getProfile, login and getCustomerInfo return.
    public void getCustomerById(String customerId, SuccessListener<FriendsViewModel, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "get_customer_by_id", getContext()).build();
        ApiRequest<FriendsViewModel, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get,
                new CustomerParser(), listener, getErrorListener());
        request.addQueryParam("customer_id", customerId);
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }
    // Loads the profile for the current session with only the common and session parameters, and
    // attaches the caller's tag.
    public void getProfile(Object tag, SuccessListener<FriendsViewModel, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "profile", getContext()).build();
        ApiRequest<FriendsViewModel, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get,
                new CustomerParser(), listener, getErrorListener());
        addCommonParams(request);
        addSessionToken(request);
        request.setTag(tag);
        request.send();
    }

    // Requests one page of a friend list; type is sent as its numeric getValue(), so type must not
    // be null. Example: a type whose value is 1, keyword null and pageNumber 2 sends page=2 and
    // type=1, with no keyword parameter.
    public void getFriends(Object tag, FriendListType type, String keyword, int pageNumber, SuccessListener<FriendsResponse, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "friends", getContext()).build();
        ApiRequest<FriendsResponse, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get,
                new FriendsResponseParser(), listener, getErrorListener());
        request.addQueryParam("page", String.valueOf(pageNumber));
        // An empty keyword is handled like null and left out entirely.
        if (keyword != null && !keyword.isEmpty()) {
            request.addQueryParam("keyword", keyword);
        }
        request.addQueryParam("type", String.valueOf(type.getValue()));
        addCommonParams(request);
        addSessionToken(request);
        request.setTag(tag);
        request.send();
    }

    // Forwards the caller's time string unchanged as the time parameter; HomeParser builds the
    // HomeData passed to the listener.
    public void getHomePage(Object tag, String time, SuccessListener<HomeData, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "home_page", getContext()).build();
        ApiRequest<HomeData, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get,
                new HomeParser(), listener, getErrorListener());
        request.addQueryParam("time", time);
        request.setTag(tag);
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // The integer id is sent in decimal, e.g. 57 becomes transaction_id=57, and HowdyLinkParser
    // produces the string passed to the listener.
    public void getHowdyLink(int transactionId, SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "get_howdy_link", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get,
                new HowdyLinkParser(), listener, getErrorListener());
        request.addQueryParam("transaction_id", String.valueOf(transactionId));
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // Sends no parameters beyond the common and session ones and passes the response to the
    // listener as a String via StringParser.
    public void getMyReferrer(SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "my_referrer", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get,
                new StringParser(), listener, getErrorListener());
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // Requests one page of notifications; the token parameter is read from CarloPreferences rather
    // than passed in, so whatever value was last stored there is sent.
    public void getNotifications(int pageNumber, SuccessListener<ArrayList<WalletTransaction>, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "get_notifications_list", getContext()).build();
        ApiRequest<ArrayList<WalletTransaction>, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get,
                new NotificationListParser(), listener, getErrorListener());
        request.addQueryParam("token", CarloPreferences.getInstance(getContext()).getFcmToken());
        request.addQueryParam("page", String.valueOf(pageNumber));
        Log.e("page", "" + pageNumber);
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // Uses the fixed tag TAG_RECENT instead of a caller tag, so every latest-shops request carries
    // the same tag.
    public void getLatestShops(SuccessListener<ArrayList<Shop>, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "latest_shops", getContext()).build();
        ApiRequest<ArrayList<Shop>, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get,
                new ShopListParser(), listener, getErrorListener());
        addCommonParams(request);
        addSessionToken(request);
        request.setTag("TAG_RECENT");
        request.send();
    }

    // InvitedMessagesParser turns the response into ReferralMessages; the request carries the
    // caller's tag.
    public void getReferralMessages(Object tag, SuccessListener<ReferralMessages, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "referral_messages", getContext()).build();
        ApiRequest<ReferralMessages, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get,
                new InvitedMessagesParser(), listener, getErrorListener());
        request.setTag(tag);
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // Sends a referral code to get_referrer and hands the response string to the listener;
    // setMyReferrer and getCustomerInfo send a code under the same referral_code name.
    public void getReferrer(String referralCode, SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "get_referrer", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get,
                new StringParser(), listener, getErrorListener());
        request.addQueryParam("referral_code", referralCode);
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }
    /**
     * shopId and code may each be null;
     * only the non-null ones are sent
     */
    public void getShopById(String shopId, String code, SuccessListener<Shop, String> listener) {
        // The action path carries no id here; the identifiers travel as optional parameters
        // instead.
        String url = new UrlBuilder(ApiService.customer, "get_shop_by_id", getContext()).build();
        ApiRequest<Shop, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get,
                new ShopParser(), listener, getErrorListener());
        // With both shopId and code null, the request carries only the common and session
        // parameters.
        if (shopId != null)
            request.addQueryParam("shop_id", shopId);
        if (code != null)
            request.addQueryParam("code", code);
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // The shop id becomes part of the path, e.g. 42 gives get_shop_referral_code/42; unlike
    // getShopById, no session token is added.
    public void getShopReferralCode(int shopId, SuccessListener<ShopReferralCode, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "get_shop_referral_code/" + shopId, getContext()).build();
        ApiRequest<ShopReferralCode, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get,
                new ReferralParser(), listener, getErrorListener());
        addCommonParams(request);
        request.send();
    }
    // Every filter is optional: a null or empty search, a null categoryId and a page of -1 are
    // each left out. Example: categoryId 3, search "" and page -1 sends only category_id=3 besides
    // the common and session parameters. Each request carries the fixed tag SearchActivity.
    public void searchShops(Integer categoryId, String search, int page, SuccessListener<ArrayList<Shop>, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "search_shops", getContext()).build();
        ApiRequest<ArrayList<Shop>, String> request = new ApiRequest<>
                (getContext(), url, HttpMethod.Get, new ShopListParser(), listener, getErrorListener());
        if (search != null && !search.isEmpty())
            request.addQueryParam("search", search);
        if (categoryId != null)
            request.addQueryParam("category_id", String.valueOf(categoryId));
        // -1 is the only value that suppresses paging; 0 and every other value are sent.
        if (page != -1)
            request.addQueryParam("page", String.valueOf(page));
        addCommonParams(request);
        addSessionToken(request);
        request.setTag("SearchActivity");
        request.send();
    }
    // Same request as getCities except that the URL comes from build() rather than buildPath();
    // both send is_main and no session token.
    public void getCitiesByMain(Object tag, String isMain, SuccessListener<ArrayList<PaymentProvider>, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "get_cities", getContext()).build();
        ApiRequest<ArrayList<PaymentProvider>, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get,
                new ObjectListParser(), listener, getErrorListener());
        request.addQueryParam("is_main", isMain);
        addCommonParams(request);
        request.setTag(tag);
        request.send();
    }
    // The story id is appended to the path, e.g. 7 gives get_story/7, and ShopResponseParser
    // converts the response into a Story.
    public void getStory(int id, SuccessListener<Story, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "get_story/" + id, getContext()).build();
        ApiRequest<Story, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get,
                new ShopResponseParser(), listener, getErrorListener());
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }
    // The token parameter is read from CarloPreferences, while the fcmToken argument is used only
    // as the request tag.
    public void logout(String fcmToken, SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "logout", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get,
                new EmptyParser(), listener, getErrorListener());
        request.addQueryParam("token", CarloPreferences.getInstance(getContext()).getFcmToken());
        addCommonParams(request);
        addSessionToken(request);
        request.setTag(fcmToken);
        request.send();
    }
    // Posts with only the common and session parameters; StringParser hands the response string to
    // the listener.
    public void registerCard(Object tag, SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "register_card", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Post,
                new StringParser(), listener, getErrorListener());
        request.setTag(tag);
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // Sends the card's id, converted with String.valueOf, as lw_card_id over DELETE; card must be
    // non-null because getCardId() is called on it.
    public void removeCard(Object tag, SavedCard card, SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "remove_card", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Delete,
                new StringParser(), listener, getErrorListener());
        request.addQueryParam("lw_card_id", String.valueOf(card.getCardId()));
        request.setTag(tag);
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }
    // The old referrer id becomes the last path segment, e.g. delete_referrer/15, and the request
    // uses DELETE.
    public void deleteReferrer(String oldId, SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "delete_referrer/" + oldId, getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Delete,
                new StringParser(), listener, getErrorListener());
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // A transactionId of 0 leaves transaction_id out, while the issue text is sent in every case;
    // e.g. 88 sends transaction_id=88 alongside issue.
    public void reportIssue(int transactionId, String issue, SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "report_an_issue", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Post,
                new EmptyParser(), listener, getErrorListener());
        if (transactionId != 0)
            request.addQueryParam("transaction_id", String.valueOf(transactionId));
        request.addQueryParam("issue", issue);
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // Uses PUT with the email and the common parameters only; unlike most calls here, no session
    // token is added.
    public void resetPassword(String email, SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "reset_password", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Put,
                new EmptyParser(), listener, getErrorListener());
        request.addQueryParam("email", email);
        addCommonParams(request);
        request.send();
    }
    // Sends PUT to reset_pin_code with only the common and session parameters and returns the
    // response string.
    public void resetPinCode(Object tag, SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "reset_pin_code", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Put,
                new StringParser(), listener, getErrorListener());
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // Sends PUT to reset_notification_counter with no parameters of its own.
    public void resetNotificationCounter(SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "reset_notification_counter", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Put,
                new EmptyParser(), listener, getErrorListener());
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // Sends the push token given as an argument together with os=android, whereas getNotifications
    // and logout read the stored token from CarloPreferences.
    public void saveToken(String token, SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "save_token", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Post,
                new EmptyParser(), listener, getErrorListener());
        request.addQueryParam("token", token);
        request.addQueryParam("os", "android");
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // Posts to the same friends action that getFriends reads with GET, sending only customer_id;
    // updateFriend targets friends/{id} with PUT.
    public void addFriend(int customerId, SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "friends", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Post,
                new StringParser(), listener, getErrorListener());
        request.addQueryParam("customer_id", String.valueOf(customerId));
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // Posts the code with the caller's tag; ObjectParser produces the TopUpRedeem passed to the
    // listener.
    public void topUpRedeem(Object tag, String code, SuccessListener<TopUpRedeem, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "top_up_redeem", getContext()).build();
        ApiRequest<TopUpRedeem, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Post,
                new ObjectParser(), listener, getErrorListener());
        request.addQueryParam("code", code);
        addCommonParams(request);
        addSessionToken(request);
        request.setTag(tag);
        request.send();
    }
    // Stores a referrer by code with PUT, using the same referral_code name that getReferrer
    // sends.
    public void setMyReferrer(String code, SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "set_my_referrer", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Put,
                new EmptyParser(), listener, getErrorListener());
        request.addQueryParam("referral_code", code);
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // Sends the first argument under the name token; changePasswordWithOld posts to the same
    // change_password action but sends old_password instead.
    public void changePassword(String oldPassword, String pass, String repass, SuccessListener<FriendsViewModel, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "change_password", getContext()).build();
        ApiRequest<FriendsViewModel, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Post,
                new CustomerParser(), listener, getErrorListener());
        request.addQueryParam("token", oldPassword);
        request.addQueryParam("new_password", pass);
        request.addQueryParam("new_password_confirmation", repass);
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // Sends credentials, the device token, os and version with no session token; CustomerParser
    // turns the response into a FriendsViewModel like the profile calls.
    public void login(String email, String password, String token, SuccessListener<FriendsViewModel, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "login", getContext()).build();
        ApiRequest<FriendsViewModel, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Post,
                new CustomerParser(), listener, getErrorListener());
        request.addQueryParam("email", email);
        request.addQueryParam("password", password);
        request.addQueryParam("device_token", token);
        request.addQueryParam("os", "android");
        request.addQueryParam("version", "6.6.3");
        addCommonParams(request);
        request.send();
    }

    // Sends the old PIN, the new PIN and its confirmation; nothing here compares the two new
    // values before sending.
    public void changePinCode(Object tag, String lastPin, String newPin, String reNewPin, SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "change_pin_code", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Put,
                new StringParser(), listener, getErrorListener());
        request.addQueryParam("old_pin_code", lastPin);
        request.addQueryParam("new_pin_code", newPin);
        request.addQueryParam("new_pin_code_confirmation", reNewPin);
        addCommonParams(request);
        addSessionToken(request);
        request.setTag(tag);
        request.send();
    }

    // Null names, image and push token are replaced by empty strings, but email, provider and
    // providerId are sent as given. updates and promotions must be non-null because equals is
    // called on them, and the value -1 leaves that field out. Example: updates "1" and promotions
    // "-1" sends newsletter=1 and no promotions field.
    public void socialLogin(String updates, String promotions, String profileImage,
                            String email, String providerId, String provider, String userFirstName, String last_name,
                            String pushToken, SuccessListener<FriendsViewModel, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "social_login", getContext()).build();
        ApiRequest<FriendsViewModel, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Post,
                new CustomerParser(), listener, getErrorListener());
        request.addQueryParam("email", email);
        request.addQueryParam("provider", provider);
        request.addQueryParam("provider_id", providerId);
        request.addQueryParam("first_name", userFirstName != null ? userFirstName : "");
        request.addQueryParam("last_name", last_name != null ? last_name : "");
        request.addQueryParam("image_url", profileImage != null ? profileImage : "");
        request.addQueryParam("device_token", pushToken != null ? pushToken : "");
        request.addQueryParam("os", "android");
        request.addQueryParam("version", "6.6.3");
        if (!updates.equals("-1"))
            request.addQueryParam("newsletter", updates);
        if (!promotions.equals("-1"))
            request.addQueryParam("promotions", promotions);
        addCommonParams(request);
        request.send();
    }

    // PUT with no parameters of its own; UrlParser turns the response into the string given to the
    // listener.
    public void updateSddSignature(SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "sdd/signature", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Put,
                new UrlParser(), listener, getErrorListener());
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // old_email is read from the logged-in user stored in CarloPreferences, so a stored user is
    // needed. The repassword argument is sent as new_email_confirmation, and forceChange true
    // gives is_force_update=1.
    public void changeEmail(String email, String repassword, boolean forceChange, SuccessListener<FriendsViewModel, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "v2/change_email", getContext()).build();
        ApiRequest<FriendsViewModel, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Post,
                new CustomerParser(), listener, getErrorListener());
        request.addQueryParam("new_email", email);
        request.addQueryParam("new_email_confirmation", repassword);
        request.addQueryParam("old_email", CarloPreferences.getInstance(getContext()).getLoggedInUser().getEmail());
        request.addQueryParam("is_force_update", String.valueOf(forceChange ? 1 : 0));
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // Fills the sign-up fields from a PaymentDetailsViewModel: its card number, card name,
    // currency and billing address accessors supply first_name, last_name, city_id and
    // referral_code. encrypted_data and device_token come from CarloPreferences, so the values
    // stored there at call time are the ones sent.
    public void register(Object tag, PaymentDetailsViewModel detailsViewModel, boolean aggNews, boolean Promotions, SuccessListener<FriendsViewModel, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "register", getContext()).build();
        ApiRequest<FriendsViewModel, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Post,
                new CustomerParser(), listener, getErrorListener());
        request.addQueryParam("first_name", detailsViewModel.getCardNumber());
        request.addQueryParam("last_name", detailsViewModel.getCardName());
        request.addQueryParam("city_id", detailsViewModel.getCurrency());
        // birthday is taken from getAmount() and is sent only when that text is non-empty.
        if (!TextUtils.isEmpty(detailsViewModel.getAmount()))
            request.addQueryParam("birthday", detailsViewModel.getAmount());
        // getSelectedType() must be non-null, since its getValue() supplies the gender number.
        request.addQueryParam("gender", String.valueOf(detailsViewModel.getSelectedType().getValue()));
        request.addQueryParam("encrypted_data", CarloPreferences.getInstance(getContext()).getEncryptedData());
        request.addQueryParam("referral_code", detailsViewModel.getBillingAddress());
        request.addQueryParam("device_token", CarloPreferences.getInstance(getContext()).getFcmToken());
        request.addQueryParam("os", "android");
        request.addQueryParam("version", "6.6.3");
        // Both flags are always sent as 1 or 0; e.g. aggNews true and Promotions false gives
        // newsletter=1 and promotions=0.
        if (aggNews)
            request.addQueryParam("newsletter", "1");
        else
            request.addQueryParam("newsletter", "0");
        if (Promotions)
            request.addQueryParam("promotions", "1");
        else
            request.addQueryParam("promotions", "0");
        addCommonParams(request);
        request.setTag(tag);
        request.send();
    }

    // Maps the flag to 1 or 0; e.g. false sends email_receipt=0.
    public void updateEmailReceipt(boolean receipt, SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "update_email_receipt", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Put,
                new EmptyParser(), listener, getErrorListener());
        request.addQueryParam("email_receipt", receipt ? "1" : "0");
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // PUT with no parameters of its own beyond the common and session ones.
    public void unsubscribe(SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "unsubscribe", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Put,
                new EmptyParser(), listener, getErrorListener());
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // addCommonParams runs here before the method's own lang, token and os parameters, and the
    // session token is added last; the token sent is the argument, not the stored value.
    public void changeLang(String lang, String fcmToken, SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "change_lang", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Post,
                new EmptyParser(), listener, getErrorListener());
        addCommonParams(request);
        request.addQueryParam("lang", lang);
        request.addQueryParam("token", fcmToken);
        request.addQueryParam("os", "android");
        addSessionToken(request);
        request.send();
    }

    // The agg string is forwarded unchanged as promotions, so the caller picks its format, whereas
    // register always sends 1 or 0.
    public void updateAgreement(String agg, SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "update_agreement", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Put,
                new EmptyParser(), listener, getErrorListener());
        request.addQueryParam("promotions", agg);
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // Sends on or off rather than 1 or 0; e.g. true gives notifications=on.
    public void turnNotifications(boolean aSwitch, SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "turn_notifications", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Post,
                new EmptyParser(), listener, getErrorListener());
        request.addQueryParam("notifications", aSwitch ? "on" : "off");
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // Sends a multipart POST so the picture can travel as a file part, with every profile field as
    // a text part. getGender() must be non-null because its getValue() supplies gender.
    // referral_code is added only when ref is non-null, and delete_picture=1 only when isItRemove
    // is true.
    public void updateProfile(FriendsViewModel model, String ref,
                              boolean isItRemove,
                              File pic, SuccessListener<FriendsViewModel, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "update_profile", getContext()).build();
        MultipartApiRequest<FriendsViewModel, String> request =
                new MultipartApiRequest<>(getContext(), url, HttpMethod.Post, new CustomerParser(), listener, getErrorListener());
        request.addTextPart("first_name", model.getFirstName());
        request.addTextPart("last_name", model.getLastName());
        request.addTextPart("birthday", model.getBirthday());
        request.addTextPart("phone", model.getPhone());
        request.addTextPart("gender", String.valueOf(model.getGender().getValue()));
        request.addTextPart("city_id", model.getCityId());
        if (ref != null)
            request.addTextPart("referral_code", ref);
        request.addFilePart("profile_picture", pic);
        if (isItRemove)
            request.addTextPart("delete_picture", "1");
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }
    // Posts to the same action as changePassword but sends the current password as old_password.
    public void changePasswordWithOld(String lastPassword, String pass, String repass, SuccessListener<FriendsViewModel, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "change_password", getContext()).build();
        ApiRequest<FriendsViewModel, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Post,
                new CustomerParser(), listener, getErrorListener());
        request.addQueryParam("old_password", lastPassword);
        request.addQueryParam("new_password", pass);
        request.addQueryParam("new_password_confirmation", repass);
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }
    // Posts email, phone and the third argument as password without a session token;
    // EncryptedDataParser returns an EncryptedPayload.
    public void checkMail(String email, String phone, String repass, SuccessListener<EncryptedPayload, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "check_mail", getContext()).build();
        ApiRequest<EncryptedPayload, String> request = new ApiRequest<>
                (getContext(), url, HttpMethod.Post, new EncryptedDataParser(), listener, getErrorListener());
        request.addQueryParam("email", email);
        request.addQueryParam("phone", phone);
        request.addQueryParam("password", repass);
        addCommonParams(request);
        request.send();
    }
    // Checks a PIN via GET, sending the repass argument as pin_code.
    public void checkPinCode(Object tag, String repass, SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "check_pin_code", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>
                (getContext(), url, HttpMethod.Get, new StringParser(), listener, getErrorListener());
        request.addQueryParam("pin_code", repass);
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }
    // Looks a customer up by referral code rather than by id, and returns the same
    // FriendsViewModel type as getCustomerById.
    public void getCustomerInfo(String code, SuccessListener<FriendsViewModel, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "customer_info", getContext()).build();
        ApiRequest<FriendsViewModel, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get,
                new CustomerParser(), listener, getErrorListener());
        request.addQueryParam("referral_code", code);
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // The second and third arguments are sent as provider and provider_id whatever their names;
    // OldUserParser turns the response into a Boolean.
    public void checkSocialAccount(String email, String email1, String profileImage, SuccessListener<Boolean, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "check_social_account", getContext()).build();
        ApiRequest<Boolean, String> request = new ApiRequest<>
                (getContext(), url, HttpMethod.Get, new OldUserParser(), listener, getErrorListener());
        request.addQueryParam("email", email);
        request.addQueryParam("provider", email1);
        request.addQueryParam("provider_id", profileImage);
        addCommonParams(request);
        request.send();
    }
    // Posts email, with mainCity sent as old_city, and no session token; the response becomes a
    // FriendsViewModel, as with login.
    public void citiesLogin(String email, String mainCity, SuccessListener<FriendsViewModel, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "cities_login", getContext()).build();
        ApiRequest<FriendsViewModel, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Post,
                new CustomerParser(), listener, getErrorListener());
        request.addQueryParam("email", email);
        request.addQueryParam("old_city", mainCity);
        addCommonParams(request);
        request.send();
    }

    // Takes the card id as a ready string, whereas removeCard and setDefaultCard read it from a
    // SavedCard.
    public void confirmCard(Object tag, String cardId, SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "confirm_card", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Put,
                new StringParser(), listener, getErrorListener());
        request.addQueryParam("lw_card_id", cardId);
        request.setTag(tag);
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // POST to sdd/confirm with no parameters beyond the common and session ones.
    public void confirmSdd(SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "sdd/confirm", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Post,
                new EmptyParser(), listener, getErrorListener());
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // fromFriends selects the action: true posts to confirm_friend_transaction and false to
    // confirm_transaction_payment, with identical parameters in both cases. payIntentId is sent as
    // transaction_id and token as lw_transaction_id.
    public void confirmTransaction(int payIntentId, String token,
                                   int paymentId, boolean fromFriends,
                                   SuccessListener<Transaction, String> listener) {
        String action = fromFriends ? "confirm_friend_transaction" : "confirm_transaction_payment";
        String url = new UrlBuilder(ApiService.customer, action, getContext()).build();
        ApiRequest<Transaction, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Post,
                new TransactionParser(), listener, getErrorListener());
        request.addQueryParam("transaction_id", String.valueOf(payIntentId));
        request.addQueryParam("lw_transaction_id", token);
        // A paymentId of 0 leaves payment_request_id out; e.g. paymentId 12 sends
        // payment_request_id=12.
        if (paymentId != 0)
            request.addQueryParam("payment_request_id", String.valueOf(paymentId));
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // The three arguments are sent as holder, iban and bic in that order, whatever their names;
    // UrlParser produces the string for the listener.
    public void registerSdd(String choosenName, String name, String kvk, SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "sdd/register", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Post,
                new UrlParser(), listener, getErrorListener());
        request.addQueryParam("holder", choosenName);
        request.addQueryParam("iban", name);
        request.addQueryParam("bic", kvk);
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // PUT to default_card with the card's id as lw_card_id; card must be non-null.
    public void setDefaultCard(Object tag, SavedCard card, SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "default_card", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Put,
                new StringParser(), listener, getErrorListener());
        request.addQueryParam("lw_card_id", String.valueOf(card.getCardId()));
        request.setTag(tag);
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // The id is the last path segment, e.g. 5 gives sdd/5, and the request uses DELETE.
    public void deleteSdd(int id, SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "sdd/" + id, getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Delete,
                new EmptyParser(), listener, getErrorListener());
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // The id goes into the path as friends/{id} and value is sent as type, the same parameter name
    // under which getFriends sends its numeric list type.
    public void updateFriend(int id, int value, Object tag, SuccessListener<String, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "friends/" + id, getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Put,
                new StringParser(), listener, getErrorListener());
        request.addQueryParam("type", String.valueOf(value));
        addCommonParams(request);
        addSessionToken(request);
        request.setTag(tag);
        request.send();
    }

    // GsonParser maps the response into the Ad passed to the listener.
    public void getAd(SuccessListener<Ad, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "get_ad", getContext()).build();
        ApiRequest<Ad, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get,
                new GsonParser(), listener, getErrorListener());
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // Maps the response into ContactInfo with NullableGsonParser rather than the GsonParser used
    // by getAd.
    public void getAbout(SuccessListener<ContactInfo, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "about", getContext()).build();
        ApiRequest<ContactInfo, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Get,
                new NullableGsonParser(), listener, getErrorListener());
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // Deletes the signed-in customer's account.
    public void deleteAccount(SuccessListener<String, String> listener) {
        // Uses DELETE with only the common and session parameters.
        String url = new UrlBuilder(ApiService.customer, "delete_account", getContext()).build();
        ApiRequest<String, String> request = new ApiRequest<>(getContext(), url, HttpMethod.Delete,
                new EmptyParser(), listener, getErrorListener());
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }

    // CategoryListParser turns the response into a list of NamedEntity items, and the request
    // carries the caller's tag.
    public void getAllCategories(Object tag, SuccessListener<ArrayList<NamedEntity>, String> listener) {
        String url = new UrlBuilder(ApiService.customer, "get_all_categories", getContext()).build();
        ApiRequest<ArrayList<NamedEntity>, String> request = new ApiRequest<>
                (getContext(), url, HttpMethod.Get, new CategoryListParser(), listener, getErrorListener());
        request.setTag(tag);
        addCommonParams(request);
        addSessionToken(request);
        request.send();
    }
}
