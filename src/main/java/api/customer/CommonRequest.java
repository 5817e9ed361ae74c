package api.customer;

import android.content.Context;

import app.cache.ApiRequest;
import app.cache.ErrorConfig;
import app.cache.ErrorListener;
import app.locale.LocaleManager;

import com.android.volley.AuthFailureError;
import com.velrelin.carlo.views.Utils.CarloPreferences;

/**
 * Base for customer API request builders; subclasses build an ApiRequest, then call
 * addCommonParams and addSessionToken before send.
 */
public class CommonRequest extends ErrorConfig {
    public CommonRequest(Context context, ErrorListener errorListener) {
        super(context, errorListener);
    }

    protected void addSessionToken(ApiRequest request){
        // The auth token is attached only when logged in, so anonymous requests go out without
        // one.
        if(CarloPreferences.getInstance(getContext()).isLoggedIn()){
            request.setAuthToken(CarloPreferences.getInstance(getContext()).getServerToken());
        }
    }

    protected void addCommonParams(ApiRequest request){
        // An AuthFailureError from any getParams is printed and swallowed, so params after the failing
        // one are left out but the request still proceeds.
        try {
            request.getParams().put("new_app", true + "");
            request.getParams().put("lang", LocaleManager.getInstance(getContext()).getSavedLanguage());
            request.getParams().put("city", CarloPreferences.getInstance(getContext()).getCityCode());
            // only the part of the version name before any "-" suffix is sent
            request.getParams().put("version", "6.6.3".split("-")[0]);
            request.getParams().put("os", "android");
        } catch (AuthFailureError ignored) {
           ignored.printStackTrace();
        }
    }
}
