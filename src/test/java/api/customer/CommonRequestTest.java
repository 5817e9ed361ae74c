/*
 * Checks CommonRequest against a real ApiRequest under Robolectric: the Authorization header
 * follows the saved user, and the shared parameters land in the request's params. The error
 * handler and the request callbacks are empty because nothing is sent.
 */
package api.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cache.ApiRequest;
import app.cache.HttpMethod;
import app.json.EmptyParser;
import app.model.FriendsViewModel;

import com.velrelin.carlo.views.Utils.CarloPreferences;

/** The Bearer token and the common parameters that every customer request carries. */
@RunWith(RobolectricTestRunner.class)
public class CommonRequestTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CommonRequest common = new CommonRequest(context, (type, message) -> { });

    /**
     * A fresh POST request on each call, so headers or params added in one check do not carry into
     * another.
     */
    private ApiRequest<Object, String> request() {
        return new ApiRequest(context, "http://127.0.0.1:8089/customer/profile", HttpMethod.Post, new EmptyParser(),
                (data, message) -> { }, (type, message) -> { });
    }

    @Test
    public void bearerTokenIsSentOnlyWhenLoggedIn() throws Exception {
        ApiRequest<Object, String> anonymous = request();
        // This runs before any user is saved in the test, so there is no token yet.
        common.addSessionToken(anonymous);
        assertFalse(anonymous.getHeaders().containsKey("Authorization"));

        FriendsViewModel user = new FriendsViewModel();
        user.setId(7);
        user.setToken("tok-7");
        // The saved user's token is what the next request must carry, after the "Bearer " prefix.
        CarloPreferences.getInstance(context).saveUser(user);
        ApiRequest<Object, String> signedIn = request();
        common.addSessionToken(signedIn);
        assertEquals("Bearer tok-7", signedIn.getHeaders().get("Authorization"));
    }

    @Test
    public void commonParamsAreAdded() throws Exception {
        ApiRequest<Object, String> request = request();
        common.addCommonParams(request);
        assertEquals("true", request.getParams().get("new_app"));
        assertEquals("6.6.3", request.getParams().get("version"));
        assertEquals("android", request.getParams().get("os"));
        // Only the presence of the language key is checked, not its value.
        assertTrue(request.getParams().containsKey("lang"));
    }
}
