package app.cache;

import android.content.Context;
import android.util.Log;

import app.bus.EventBus;
import app.events.NetworkErrorEvent;
import app.res.ErrorStrings;
import c2.m_2;
import c2.n_2;
import c2.p_2;
import c2.s_2;
import c2.t_2;
import c2.u_2;
import c2.v_2;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request whose JSON reply is checked for a boolean "status" and then handed to the parser, or
 * mapped to an ErrorType for the error listener.
 */
public class ApiRequest<T> extends n_2<JSONObject> {
    private Map<String, String> params;
    private Map<String, String> headers;
    private ResponseParser<T> parser;
    private SuccessListener<T, String> successListener;
    private ErrorListener errorListener;
    private Context context;
    private String url;
    private long lastRequestTime;

    public ApiRequest(Context context, String url, HttpMethod method, ResponseParser<T> parser, SuccessListener<T, String> successListener, ErrorListener errorListener) {

        // Method codes: Get 0, Put 2, Delete 3, Patch 7, otherwise (Post) 1
        super(method == HttpMethod.Get ? 0 :
                method == HttpMethod.Put ? 2 :
                        method == HttpMethod.Delete ? 3 :
                                method == HttpMethod.Patch ? 7 : 1, url, new p_2.a_2() {
            // Maps each error class to one ErrorType; order matters because an earlier instanceof
            // check claims a subclass before a later one can.
            @Override
            public void a(u_2 error) {
                error.printStackTrace();
                if (error instanceof c2.a_2) {
                    errorListener.onError(ErrorType.AuthenticationError, context.getString(ErrorStrings.authenticationError));
                } else if (error instanceof UpdateRequiredError) {
                    errorListener.onError(ErrorType.UpdateError, error.getMessage());
                } else if (error instanceof VpnError) {
                    errorListener.onError(ErrorType.VPNError, context.getString(ErrorStrings.vpnError));
                } else if (error instanceof s_2) {
                    errorListener.onError(ErrorType.ServerError, context.getString(ErrorStrings.serverError));
                } else if (error instanceof c2.j_2) {
                    // Only network errors are also posted on the event bus, and they are reported
                    // with a null message.
                    EventBus.getInstance().post(NetworkErrorEvent.create());
                    errorListener.onError(ErrorType.NetworkError, null);
                } else if (error instanceof m_2) {
                    errorListener.onError(ErrorType.ParsingError, context.getString(ErrorStrings.serverError));
                } else if (error instanceof t_2 || error instanceof c2.l_2) {
                    errorListener.onError(ErrorType.TimeOutError, context.getString(ErrorStrings.timeoutError));
                } else {
                    // Any unmatched error, including plain u_2 built from a server message in H,
                    // reports that message as a ServerError.
                    errorListener.onError(ErrorType.ServerError, error.getMessage());
                }
            }
        });
        this.url = url;
        this.context = context;
        this.params = new HashMap<>();
        this.headers = new HashMap<>();
        this.successListener = successListener;
        this.errorListener = errorListener;
        this.parser = parser;
        // Cache flag turned off so every send reaches the server.
        P(false);
        ApiRetryPolicy policy = new ApiRetryPolicy(
                ApiClient.TIME_OUT_NETWORK,
                ApiClient.MAX_RETRY_COUNT,
                ApiClient.BACKOFF_MULTIPLIER);
        N(policy);


        v_2.b = false;
    }


    @Override
    public String B() {
        return url;
    }

    @Override
    protected u_2 H(u_2 error) {
        // Only errors that carry a response with a body are remapped; all others pass through
        // unchanged.
        if (error.n != null && error.n.b != null) {
            // A 401 becomes c2.a_2 no matter what the body says, so the listener reports an
            // AuthenticationError.
            if (error.n.a == 401) {
                return new c2.a_2();
            } else {
                // A 403 whose "denial-reason" header mentions "vpn" in any case is reported as a
                // VPN error before the body is read.
                if (error.n.a == 403 && error.n.c.get("denial-reason") != null
                        && error.n.c.get("denial-reason").toLowerCase().contains("vpn")) {
                    return new VpnError(context.getString(ErrorStrings.vpnError));
                }
                try {
                    String jsonString = new String(error.n.b);
                    JSONObject response = new JSONObject(jsonString);
                    // A body with "status" false gives its "message" to the new error; a 400 means
                    // an update is required.
                    if (!response.getBoolean("status")) {
                        String message = response.getString("message");
                        if (error.n.a == 400) {
                            error = new UpdateRequiredError(message);
                        } else {
                            error = new u_2(message);
                        }
                    }
                    Log.e("API response", jsonString);
                } catch (JSONException e) {
                    // A body that isn't JSON, or that lacks "status" or "message", becomes a
                    // parsing error and its message is lost.
                    error = new m_2();
                    Log.e("API response", e.getMessage());
                }
                return error;
            }

        }
        return error;
    }

    @Override
    protected p_2<JSONObject> I(c2.k_2 response) {
        try {
            // The body is decoded with the charset taken from the response headers; an unknown
            // charset is reported as a parse error.
            String jsonString = new String(response.b, d2.e_2.f(response.c));

            Log.e("API response", jsonString);

            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                return p_2.c(jsonObject, d2.e_2.e(response));

            } catch (JSONException je) {

                Log.e("API response", je.getMessage());

                u_2 parseError = new m_2(je);
                return p_2.a(parseError);
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("API response", e.getMessage());
            u_2 parseError = new m_2(e);
            return p_2.a(parseError);
        }
    }

    public void send() {
        // Records when the request was last sent; the cache flag is cleared again before queueing.
        lastRequestTime = System.currentTimeMillis();
        P(false);
        P(false);
        // The URL is the tag, so ApiClient drops any queued request with the same URL before
        // adding this one.
        ApiClient.getInstance(getContext()).addTaggedRequest(this, url);
    }

    public void addQueryParam(String key, String value) {
        params.put(key, value);

        // Only for methods 0 (Get) and 3 (Delete) are params added to the URL; other methods send
        // them through r().
        if (q() == 0 || q() == 3) {
            // params was already put above, so its size is never 0 here and "&" is always added,
            // e.g. "/x" plus a=1 gives "/x&a=1".
            url += (params.size() == 0) ? "?" : "&";
            url += key + "=" + value;
        }
    }

    @Override
    protected void h(JSONObject response) {
        try {
            if (response.getBoolean("status")) {
                // A missing "data" field turns into "0", and "0" counts as no data.
                String data = response.optString("data", "0");
                Log.e("API request", this.url);
                Log.e("API response", data);
                // A null parser also ends up as NoData, even when data is present.
                if (!data.equals("0") && parser != null) {
                    T parsedData = parser.parse(data);
                    String message = response.getString("message");
                    this.successListener.onSuccess(parsedData, message);
                } else {
                    this.errorListener.onError(ErrorType.NoData, "Empty data !");
                }

            } else {
                String message = response.getString("message");
                // 430 and 405 both mean a blocked account; an error_code that is missing or
                // unknown is treated as a server error.
                if (response.optInt("error_code", 0) == 401)
                    this.errorListener.onError(ErrorType.AuthenticationError, message);
                else if (response.optInt("error_code", 0) == 400)
                    this.errorListener.onError(ErrorType.UpdateError, message);
                else if (response.optInt("error_code", 0) == 430)
                    this.errorListener.onError(ErrorType.AccountBlocked, message);
                else if (response.optInt("error_code", 0) == 405)
                    this.errorListener.onError(ErrorType.AccountBlocked, message);
                else
                    this.errorListener.onError(ErrorType.ServerError, message);
            }
        } catch (JSONException e) {
            Log.e("API response", e.getMessage());
            this.errorListener.onError(ErrorType.ParsingError, context.getString(ErrorStrings.serverError));
        }
    }

    public Context getContext() {
        return this.context;
    }

    public void setAuthToken(String value) {
        try {
            String token = "Bearer " + value;
            // Writes into the headers map from p(); any exception is ignored, so no token header
            // is added.
            p().put("Authorization", token);
        } catch (Exception e) {
        }
    }

    @Override
    public Map<String, String> p() {
        // headers is set in the constructor, but a call from the superclass constructor could run
        // before that, so super is used while it is null.
        if (headers == null) {
            return super.p();
        }
        return headers;
    }

    @Override
    public Map<String, String> r() {
        return params;
    }

}
