// Stand-in for Facebook's login screen (facebook-common's FacebookActivity with its web or Facebook-app login), which
// needs Facebook's servers. It answers the login intent the app's LoginButton started with the result that screen hands
// back for an account the test gives, and tells the Graph API stand-in who that account is; the served LoginManager and
// CallbackManager then run as on a phone.
package standin.facebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Set;

public final class FacebookLoginStandIn {
    private FacebookLoginStandIn() {
    }

    /** Logs the account in: the answer to the FacebookActivity start of the caller (or of a fragment in it). */
    @SuppressWarnings("unchecked")
    public static void logIn(Activity caller, String id, String email, String firstName, String lastName) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        if (started == null || started.intent.getComponent() == null
                || !FacebookActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
            throw new AssertionError("the app started no Facebook login: " + (started == null ? null : started.intent));
        }
        // The start is logged twice (with and without its request code); this screen is answered here, not opened.
        shadowOf(caller).getNextStartedActivity();
        Parcelable request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        long now = System.currentTimeMillis();
        try {
            // The SDK's login request and result classes are package-private: reached by reflection. The user grants
            // what the app asked for.
            Class<?> requestType = Class.forName("com.facebook.login.LoginClient$Request");
            Method permissions = requestType.getDeclaredMethod("getPermissions");
            permissions.setAccessible(true);
            // Every requested permission is granted and none is declined. A real login screen can
            // return a grant with some permissions declined.
            AccessToken token = new AccessToken("standin-" + id, FacebookSdk.getApplicationId(), id,
                    (Set<String>) permissions.invoke(request), null, null, AccessTokenSource.WEB_VIEW,
                    new Date(now + 3600_000L), new Date(now), new Date(now + 86400_000L));
            JSONObject me = new JSONObject().put("id", id).put("first_name", firstName).put("last_name", lastName)
                    .put("name", firstName + " " + lastName);
            if (email != null) {
                me.put("email", email);
            }
            GraphApiStandIn.me(token.getToken(), me);
            // The login result as FacebookActivity's LoginFragment builds it (a package-private factory of the SDK).
            Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", requestType, AccessToken.class);
            tokenResult.setAccessible(true);
            Intent result = new Intent();
            result.putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
            shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, result);
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
