// Stand-in for Facebook's Graph API (graph.facebook.com), which can't be reached from a test. A Robolectric shadow of
// the served GraphRequest.executeAsync: a "me" request made with a token FacebookLoginStandIn handed out gets that
// account's fields (only those the request names in "fields", as Graph does); any other request gets the error of an
// unreachable server. A test enables it with @Config(shadows = GraphApiStandIn.class, instrumentedPackages = "com.facebook").
package standin.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.HashMap;
import java.util.Map;

@Implements(GraphRequest.class)
public class GraphApiStandIn {
    private static final Map<String, JSONObject> ACCOUNTS = new HashMap<>();

    @RealObject
    private GraphRequest request;

    static void me(String token, JSONObject account) {
        ACCOUNTS.put(token, account);
    }

    @Implementation
    public GraphRequestAsyncTask executeAsync() {
        GraphResponse response = answer();
        GraphRequest.Callback callback = request.getCallback();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
        }
        // This returns null where the SDK's executeAsync returns the GraphRequestAsyncTask running
        // the request; the callback still runs later on the main looper.
        return null;
    }

    private GraphResponse answer() {
        String path = request.getGraphPath() == null ? "" : request.getGraphPath().replaceAll("^/+", "");
        // The SDK's own profile request (Profile.fetchProfileForCurrentAccessToken) carries the token as a parameter.
        JSONObject account = ACCOUNTS.get(request.getAccessToken() != null ? request.getAccessToken().getToken()
                : request.getParameters().getString("access_token", ""));
        if (!path.equals("me") || account == null) {
            return new GraphResponse(request, null, new FacebookRequestError(null, new FacebookException("graph.facebook.com can't be reached")));
        }
        try {
            JSONObject out = new JSONObject();
            String fields = request.getParameters().getString("fields", "id,name");
            for (String field : fields.split(",")) {
                // The token's granted permissions are not checked here, where Graph leaves email
                // out unless the email permission was granted.
                if (account.has(field.trim())) {
                    out.put(field.trim(), account.get(field.trim()));
                }
            }
            return new GraphResponse(request, null, out.toString(), out);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
