/*
 * Wraps a Volley request whose replies are JSON objects with a boolean "status" and a "message",
 * and turns each outcome into one call on a SuccessListener or an ErrorListener. Failed HTTP
 * replies pass through parseNetworkError, which swaps in typed errors. The error listener built in
 * the constructor then maps each error class to an ErrorType and message. Good replies are decoded
 * in parseNetworkResponse and judged in deliverResponse, which hands the "data" text to the
 * ResponseParser.
 */
package app.cache;

import android.content.Context;
import android.util.Log;

import app.bus.EventBus;
import app.events.NetworkErrorEvent;
import app.res.ErrorStrings;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest<T, S> extends Request<JSONObject> {
    private Map<String, String> params;
    private Map<String, String> headers;
    private ResponseParser<T> parser;
    private SuccessListener<T, S> successListener;
    private ErrorListener errorListener;
    private Context context;
    private String url;
    private long lastRequestTime;

    public ApiRequest(Context context, String url, HttpMethod method, ResponseParser<T> parser, SuccessListener<T, S> successListener, ErrorListener errorListener) {

        // Method codes: Get 0, Put 2, Delete 3, Patch 7, otherwise (Post) 1
        super(method == HttpMethod.Get ? 0 :
                method == HttpMethod.Put ? 2 :
                        method == HttpMethod.Delete ? 3 :
                                method == HttpMethod.Patch ? 7 : 1, url, new Response.ErrorListener() {
            // The first matching instanceof branch wins, so the typed errors from
            // parseNetworkError are tested before the broad Volley classes.
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (error instanceof AuthFailureError) {
                    errorListener.onError(ErrorType.AuthenticationError, context.getString(ErrorStrings.authenticationError));
                } else if (error instanceof UpdateRequiredError) {
                    errorListener.onError(ErrorType.UpdateError, error.getMessage());
                } else if (error instanceof VpnError) {
                    errorListener.onError(ErrorType.VPNError, context.getString(ErrorStrings.vpnError));
                } else if (error instanceof ServerError) {
                    errorListener.onError(ErrorType.ServerError, context.getString(ErrorStrings.serverError));
                } else if (error instanceof com.android.volley.NetworkError) {
                    // Network failures are also posted on the shared EventBus, and the listener
                    // gets a null message here, so it must accept null.
                    EventBus.getInstance().post(NetworkErrorEvent.create());
                    errorListener.onError(ErrorType.NetworkError, null);
                } else if (error instanceof ParseError) {
                    errorListener.onError(ErrorType.ParsingError, context.getString(ErrorStrings.serverError));
                } else if (error instanceof TimeoutError || error instanceof com.android.volley.NoConnectionError) {
                    errorListener.onError(ErrorType.TimeOutError, context.getString(ErrorStrings.timeoutError));
                } else {
                    // Any unmatched error, including plain VolleyError built from a server message in
                    // parseNetworkError, reports that message as a ServerError.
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
        setShouldCache(false);
        // Starts with a 40000 ms timeout; ApiRetryPolicy never grants a second attempt, so the
        // retry count and multiplier never lead to a retry.
        ApiRetryPolicy policy = new ApiRetryPolicy(
                ApiClient.TIME_OUT_NETWORK,
                ApiClient.MAX_RETRY_COUNT,
                ApiClient.BACKOFF_MULTIPLIER);
        setRetryPolicy(policy);


        // VolleyLog.DEBUG is static, so building any request turns off Volley's debug logging for
        // the whole process.
        VolleyLog.DEBUG = false;
    }


    /**
     * Volley sends to the URL returned here, so returning this field, which addQueryParam extends,
     * is what puts the query string on the request.
     */
    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Volley calls this on a failed reply before the error listener runs; errors with no response
     * body, such as timeouts, pass through unchanged.
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.data != null) {
            // A 401 becomes AuthFailureError no matter what the body says, so the listener reports an
            // AuthenticationError.
            if (error.networkResponse.statusCode == 401) {
                return new AuthFailureError();
            } else {
                // A 403 whose denial-reason header contains "vpn" in any letter case becomes a
                // VpnError, reported as VPNError.
                if (error.networkResponse.statusCode == 403 && error.networkResponse.headers.get("denial-reason") != null
                        && error.networkResponse.headers.get("denial-reason").toLowerCase().contains("vpn")) {
                    return new VpnError(context.getString(ErrorStrings.vpnError));
                }
                try {
                    // The body is decoded with the platform default charset; a missing "status" or
                    // "message" throws JSONException and yields ParseError.
                    String jsonString = new String(error.networkResponse.data);
                    JSONObject response = new JSONObject(jsonString);
                    if (!response.getBoolean("status")) {
                        String message = response.getString("message");
                        // Example: a 400 with {"status":false,"message":"m"} becomes
                        // UpdateRequiredError("m") and reaches the listener as UpdateError "m";
                        // any other code gives a plain VolleyError, reported as ServerError with
                        // that message.
                        if (error.networkResponse.statusCode == 400) {
                            error = new UpdateRequiredError(message);
                        } else {
                            error = new VolleyError(message);
                        }
                    }
                    Log.e("API response", jsonString);
                } catch (JSONException e) {
                    error = new ParseError();
                    Log.e("API response", e.getMessage());
                }
                // When status is true the Volley error is returned as it came, so a 500 keeps its
                // ServerError and gets the generic server text.
                return error;
            }

        }
        return error;
    }

    /**
     * Runs for successful HTTP replies; the body is decoded with the charset from the response
     * headers, and text that is not a JSON object becomes ParseError, reported as ParsingError.
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            Log.e("API response", jsonString);

            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));

            } catch (JSONException je) {

                Log.e("API response", je.getMessage());

                VolleyError parseError = new ParseError(je);
                return Response.error(parseError);
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("API response", e.getMessage());
            VolleyError parseError = new ParseError(e);
            return Response.error(parseError);
        }
    }

    /**
     * Call after every addQueryParam and setAuthToken, since the queue reads the URL and headers
     * when it dispatches.
     */
    public void send() {
        lastRequestTime = System.currentTimeMillis();
        setShouldCache(false);
        setShouldCache(false);
        // The URL is passed as the tag, so ApiClient drops the cached response stored under this
        // URL before adding this one.
        ApiClient.getInstance(getContext()).addTaggedRequest(this, url);
    }

    /**
     * Key and value are appended as given, so callers pass them already URL-encoded; the method is
     * fixed by the constructor.
     */
    public void addQueryParam(String key, String value) {
        params.put(key, value);

        // Only for methods 0 (Get) and 3 (Delete) are params added to the URL; other methods send
        // them through getParams().
        if (getMethod() == 0 || getMethod() == 3) {
            // The first param starts the query with "?" and later ones are joined with "&", e.g.
            // "/x" plus a=1 and b=2 gives "/x?a=1&b=2".
            url += url.contains("?") ? "&" : "?";
            url += key + "=" + value;
        }
    }

    /**
     * With status true, the "data" text goes to the parser and the "message" to the success
     * listener; a missing data field, the literal "0", or no parser gives NoData instead.
     */
    @Override
    protected void deliverResponse(JSONObject response) {
        try {
            if (response.getBoolean("status")) {
                String data = response.optString("data", "0");
                Log.e("API request", this.url);
                Log.e("API response", data);
                if (!data.equals("0") && parser != null) {
                    // Object or array data arrives here as its JSON text. A JSONException from the
                    // parser, or a missing "message", lands in the catch below as ParsingError.
                    T parsedData = parser.parse(data);
                    String message = response.getString("message");
                    // The message reaches the listener through an unchecked cast to S, so callers
                    // use S as String.
                    this.successListener.onSuccess(parsedData, (S) message);
                } else {
                    this.errorListener.onError(ErrorType.NoData, "Empty data !");
                }

            } else {
                String message = response.getString("message");
                // error_code picks the type: 401 AuthenticationError, 400 UpdateError, 430 or 405
                // AccountBlocked, any other or missing code ServerError. Example:
                // {"status":false,"error_code":430,"message":"x"} gives AccountBlocked "x".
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
            // Writes into the headers map from getHeaders(); any exception is ignored, so no token header
            // is added.
            getHeaders().put("Authorization", token);
        } catch (Exception e) {
        }
    }

    /**
     * headers is only assigned in the constructor, so callers get the same map that setAuthToken
     * writes into.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (headers == null) {
            return super.getHeaders();
        }
        return headers;
    }

    /**
     * Returns the live map of every query param added, including those already written into the
     * URL for Get and Delete.
     */
    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

}
