/*
 * Sends the customer's phone-change, one-time-code and two-factor calls, each a POST on the
 * customer host. Each builds its URL, makes an ApiRequest with a parser for the reply and adds its
 * own query params, then CommonRequest's shared params and session token, then sends. Instances
 * come from either constructor or from Companion.create, which all end with a context and an error
 * listener, the ErrorConfig forms copying them from a controller. Replies reach only the given
 * SuccessListener and failures go to that error listener.
 */
package api.customer;

import android.content.Context;

import app.cache.ApiRequest;
import app.cache.ErrorConfig;
import app.cache.ErrorListener;
import app.cache.HttpMethod;
import app.cache.SuccessListener;

import app.json.CustomerParser;
import app.json.StringParser;

import app.model.FriendsViewModel;
import app.model.VerifyStep;

import app.network.Host;
import app.network.UrlBuilder;

public final  class VerificationRequests  extends CommonRequest {


    /**
     * Hands context and listener straight to CommonRequest; the ErrorConfig constructor routes
     * through this one.
     */
    public VerificationRequests(Context context,
                                ErrorListener faildCallback) {
        super( context, faildCallback);
    }

    public VerificationRequests(ErrorConfig controller) {
        this( controller.getContext(),  controller.getErrorListener());
    }

    /**
     * Sends the new phone to account/phone; CustomerParser reads the reply into a
     * FriendsViewModel.
     */
    public final void changePhone(String newPhone, SuccessListener<FriendsViewModel, String> successCallback)  {
        String url = new UrlBuilder( Host.customer, "account/phone", getContext()).build();

        ApiRequest<FriendsViewModel, String> request = new ApiRequest<FriendsViewModel, String>(getContext(), url, HttpMethod.Post, new CustomerParser(), successCallback, getErrorListener());
        request.addQueryParam("phone", newPhone);
        addCommonParams(request);

        addSessionToken( request);
        request.send();
    }



    /**
     * Same as changePhone but at v2/change_phone, with forceChange sent as is_force_update, e.g.
     * true gives 1 and false gives 0.
     */
    public final void changePhoneForced(String newPhone,
                                        boolean forceChange,
                                        SuccessListener<FriendsViewModel, String> successCallback)  {
        String url = new UrlBuilder(Host.customer, "v2/change_phone", getContext()).build();

        ApiRequest<FriendsViewModel, String> request = new ApiRequest<FriendsViewModel, String>(getContext(), url, HttpMethod.Post, new CustomerParser(), successCallback, getErrorListener());
        request.addQueryParam("phone", newPhone);
        request.addQueryParam("is_force_update", String.valueOf(forceChange ? 1 : 0));
        addCommonParams(request);

        addSessionToken( request);
        request.send();
    }



    /**
     * is_resend is fixed at 1, and the method is sent as VerifyStep's toString text, so method
     * must be non-null.
     */
    public final void resendTwoFactorCode(String tag, VerifyStep method, SuccessListener<String, String> successCallback)  {
        String url = new UrlBuilder(Host.customer, "2fa/resend", getContext()).build();

        ApiRequest<String, String> request = new ApiRequest<String, String>(getContext(), url, HttpMethod.Post, new StringParser(), successCallback, getErrorListener());
        request.addQueryParam("is_resend", "1");
        request.addQueryParam("method", method.toString());
        addCommonParams(request);

        addSessionToken( request);
        request.send();
    }



    /**
     * isResend is sent as its decimal text, e.g. 1 gives is_resend=1; sendOtpWithDefaults below
     * can supply 0.
     */
    public final void sendOtp(int isResend, SuccessListener<String, String> successCallback)  {
        String url = new UrlBuilder(Host.customer, "otp/send", getContext()).build();

        ApiRequest<String, String> request = new ApiRequest<String, String>(getContext(), url, HttpMethod.Post, new StringParser(), successCallback, getErrorListener());
        request.addQueryParam("is_resend", "" + isResend);
        addCommonParams(request);

        addSessionToken( request);
        request.send();
    }

    /**
     * sendOtp with default arguments: bit 1 of mask leaves isResend at its default, 0 (a first
     * send). marker is not used.
     */
    public static void sendOtpWithDefaults(VerificationRequests requests, int isResend, SuccessListener<String, String> successCallback, int mask, Object marker) {
        requests.sendOtp((mask & 1) != 0 ? 0 : isResend, successCallback);
    }


    /**
     * Checks a two-factor code at 2fa/check; CustomerParser reads the reply into a
     * FriendsViewModel, as checkOtp does for otp/check.
     */
    public final void checkTwoFactorCode(String otp, SuccessListener<FriendsViewModel, String> successCallback)  {
        String url = new UrlBuilder( Host.customer, "2fa/check", getContext()).build();

        ApiRequest<FriendsViewModel, String> request = new ApiRequest<FriendsViewModel, String>(getContext(), url, HttpMethod.Post, new CustomerParser(), successCallback, getErrorListener());
        request.addQueryParam("otp", otp);
        addCommonParams(request);

        addSessionToken( request);
        request.send();
    }



    public final void checkOtp(String otp, SuccessListener<FriendsViewModel, String> successCallback)  {
        String url = new UrlBuilder( Host.customer, "otp/check", getContext()).build();

        ApiRequest<FriendsViewModel, String> request = new ApiRequest<FriendsViewModel, String>(getContext(), url, HttpMethod.Post, new CustomerParser(), successCallback, getErrorListener());
        request.addQueryParam("otp", otp);
        addCommonParams(request);

        addSessionToken( request);
        request.send();
    }


    /**
     * Its constructor is private and Companion holds the one instance made here; create does the
     * same as calling the ErrorConfig constructor.
     */
    public static final class Factory {
        private Factory() {
        }

        public final VerificationRequests create( ErrorConfig controller) {
            return new VerificationRequests(controller);
        }
    }
    public static final  Factory Companion = new Factory();
}
