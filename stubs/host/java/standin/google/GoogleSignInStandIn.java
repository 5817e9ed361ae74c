// Stand-in for Google sign-in's screens: play-services-auth's SignInHubActivity and the Google Play services account
// picker behind it, which need Play services and Google's servers (neither exists in a JVM test). It answers the
// sign-in intent the app started with the result those screens hand back, for an account the test gives; the app reads
// it through the served GoogleSignIn.getSignedInAccountFromIntent as it would on a phone. Like SignInHubActivity, it
// keeps the account in the library's sign-in store, where GoogleSignIn.getLastSignedInAccount finds it until the
// served GoogleSignInClient.signOut clears it.
package standin.google;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

public final class GoogleSignInStandIn {
    private GoogleSignInStandIn() {
    }

    /**
     * Picks the account: takes the sign-in intent the activity started for a result (a fragment's request goes
     * through its activity) and returns to it what SignInHubActivity returns after a successful sign-in.
     */
    public static void signIn(Activity caller, String id, String email, String givenName, String familyName) {
        ShadowActivity.IntentForResult started = started(caller);
        // The library's own factory for a signed-in account (id, id token, e-mail, display name, given and family
        // name, photo, expiry in seconds, obfuscated account id, granted scopes).
        GoogleSignInAccount account = GoogleSignInAccount.zaa(id, null, email, (givenName + " " + familyName).trim(),
                givenName, familyName, null, System.currentTimeMillis() / 1000 + 3600, "standin-" + id,
                Collections.<Scope>emptySet());
        // SignInHubActivity's own step: the library's store (zbn, over the served Storage) keeps the account with the
        // options of the sign-in request.
        SignInConfiguration config = started.intent.getBundleExtra("config").getParcelable("config");
        zbn.zbc(caller).zbe(config.zba(), account);
        Intent result = new Intent();
        result.putExtra("googleSignInAccount", account);
        result.putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    /** The user backs out of the account picker: SignInHubActivity's answer with status SIGN_IN_CANCELLED. */
    public static void cancel(Activity caller) {
        ShadowActivity.IntentForResult started = started(caller);
        Intent result = new Intent();
        result.putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_CANCELED, result);
    }

    private static ShadowActivity.IntentForResult started(Activity caller) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        if (started == null || started.intent.getComponent() == null
                || !SignInHubActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
            throw new AssertionError("the app started no Google sign-in: " + (started == null ? null : started.intent));
        }
        // The start is logged twice (with and without its request code); this screen is answered here, not opened.
        shadowOf(caller).getNextStartedActivity();
        return started;
    }
}
