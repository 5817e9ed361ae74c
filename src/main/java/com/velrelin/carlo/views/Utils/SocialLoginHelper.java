/*
 * Runs Google and Facebook sign-in and hands each successful profile to one SocialLoginListener,
 * tagged "google" or "facebook". For Facebook, loginWithFacebook must register its callback on the
 * given button before triggerFacebookLogin clicks it. The hosting screen feeds activity results
 * into the exposed CallbackManager so that callback fires, and a Graph request then fetches the
 * profile fields. For Google, the host launches getGoogleSignInIntent and passes the returned task
 * to handleGoogleSignInResult. logoutFacebook revokes permissions, clears local sign-in state and
 * restarts the app for a given city.
 */
package com.velrelin.carlo.views.Utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;
import com.velrelin.carlo.views.CarloUser.StartActivity;
import com.velrelin.carlo.views.CarloUser.SplashScreenActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import app.model.PaymentProvider;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

import org.json.JSONObject;

public class SocialLoginHelper {
    private Context context;
    private SocialLoginListener listener;
    private GoogleSignInClient googleSignInClient;
    private CallbackManager callbackManager;
    private LoginButton fbLoginButton;

    public interface SocialLoginListener {
        void onSocialLogin(String email, String firstName, String lastName, String socialId, String imageUrl, String signInType);
    }

    public SocialLoginHelper(Context context, SocialLoginListener listener, LoginButton fbLoginButton) {
        this.context = context;
        this.listener = listener;
        // Requests email and basic profile, so the account carries the email, names and photo that
        // are passed to the listener.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile().build();
        this.googleSignInClient = GoogleSignIn.getClient(context, gso);
        this.callbackManager = CallbackManager.Factory.create();
        this.fbLoginButton = fbLoginButton;
    }

    /**
     * Copies only the fields present, so a profile without an email yields a bundle lacking
     * "email". A JSON error, or a null object from a failed Graph request, is caught and returns
     * null.
     */
    private Bundle buildProfileBundle(JSONObject object) {
        Bundle bundle = new Bundle();
        try {
            if (object.has("id")) {
                bundle.putString("id", object.getString("id"));
            }
            if (object.has("first_name")) {
                bundle.putString("first_name", object.getString("first_name"));
            }
            if (object.has("last_name")) {
                bundle.putString("last_name", object.getString("last_name"));
            }
            if (object.has("email")) {
                bundle.putString("email", object.getString("email"));
            }
            return bundle;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * logout runs before the new city is saved because its push-topic unsubscribe reads the
     * current city code. The flags start the target screen in a new task with the old back stack
     * cleared.
     */
    private static void restartForCity(Context context, PaymentProvider city) {
        CarloPreferences.getInstance(context).logout();
        CarloPreferences.getInstance(context).saveSelectedCity(city);
        Intent i;
        if (city.equals("mc") || city.equals("es") || city.equals("val") || city.equals("gdynia")) {
            i = new Intent(context, StartActivity.class);
        } else {
            i = new Intent(context, SplashScreenActivity.class);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }

    /**
     * Without a current Facebook token nothing happens, not even the restart.
     */
    public static void logoutFacebook(Context context, PaymentProvider city) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return;
        }

        // The callback runs whether or not the DELETE succeeded, so local sign-out and the restart
        // happen even when revoking permissions fails.
        GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, "/me/permissions", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                SocialLoginHelper.restartForCity(context, city);
                LoginManager.getInstance().logOut();
            }
        });

        request.setHttpMethod(HttpMethod.DELETE);
        request.executeAsync();
    }

    public void loginWithFacebook() {
        // Drops any existing Facebook session so the button always starts a fresh login.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
        fbLoginButton.setPermissions(Arrays.asList("public_profile", "email"));
        fbLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                // Reauthorization needs an activity, so the context must be a BaseActivity
                // whenever data access has expired.
                if (loginResult.getAccessToken().isDataAccessExpired())
                    LoginManager.getInstance().reauthorizeDataAccess((BaseActivity) context);
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Bundle data = buildProfileBundle(object);
                        if (data == null) {
                            Toast.makeText(context, context.getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                        } else if (data.containsKey("email")) {
                            listener.onSocialLogin(
                                    data.getString("email"),
                                    data.getString("first_name"),
                                    data.getString("last_name"),
                                    data.getString("id"),
                                    "http://graph.facebook.com/" + data.getString("id") + "/picture?type=large",
                                    "facebook"
                            );
                        } else {
                            Toast.makeText(context, context.getString(R.string.error_facebook_email), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // Limits the Graph /me request to the four fields that buildProfileBundle copies.
                Bundle parms = new Bundle();
                parms.putString(
                        "fields",
                        "id,first_name,last_name,email"
                );
                request.setParameters(parms);
                request.executeAsync();
            }
        });
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public Intent getGoogleSignInIntent() {
        return googleSignInClient.getSignInIntent();
    }

    public void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which ends in
            // the error toast.
            GoogleSignInAccount acct = completedTask.getResult(ApiException.class);
            // A missing photo is passed on as an empty string rather than null.
            String photoUrl = acct.getPhotoUrl() == null ? "" : acct.getPhotoUrl().toString();
            listener.onSocialLogin(
                    acct.getEmail(),
                    acct.getGivenName(),
                    acct.getFamilyName(),
                    acct.getId(),
                    photoUrl,
                    "google"
            );
        } catch (ApiException e2) {
            Toast.makeText(context, context.getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clicks the button set up by loginWithFacebook, so that method must have run first for the
     * result to reach the listener.
     */
    public void triggerFacebookLogin() {
        fbLoginButton.performClick();
    }
}
