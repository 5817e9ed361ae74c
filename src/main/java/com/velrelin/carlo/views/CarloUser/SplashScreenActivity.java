/*
 * Waits half a second after the splash is created, then asks Firebase Dynamic Links whether the
 * launching intent carries a pending link. The link text, or an empty string when there is none or
 * the lookup fails, is stored in CarloPreferences. The next screen is then started: HomeActivity
 * when the preferences report a logged-in user, otherwise OnBoardingActivity. A non-empty link
 * also makes that screen start in a fresh, cleared task. The splash then finishes itself.
 */
package com.velrelin.carlo.views.CarloUser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.velrelin.carlo.views.Utils.CarloPreferences;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends AppCompatActivity
{
    /**
     * Holds the activity itself so the anonymous timer task and Firebase listeners can reach the
     * preferences singleton.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.context = this;

        // The one-shot task runs after 500 ms on the Timer's own background thread, so the link
        // lookup starts off the main thread.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run()
            {
                resolveDynamicLink();
            }
        };
        timer.schedule(task, 500);
    }

    private void resolveDynamicLink()
    {
        // Both listeners are registered with the activity as scope, so the Tasks library drops
        // them if the activity stops before the lookup completes.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData)
                    {
                        // Null data means the intent held no dynamic link; like an empty link or a
                        // failed lookup, this stores an empty deep link and navigates without task
                        // flags.
                        if (pendingDynamicLinkData == null) {
                            CarloPreferences.getInstance(context).setDeepLink("");
                            goToNextScreen(false);
                        } else {
                            Uri deepLink = pendingDynamicLinkData.getLink();

                            if (TextUtils.isEmpty(deepLink.toString())) {
                                CarloPreferences.getInstance(context).setDeepLink("");
                                goToNextScreen(false);
                            } else {
                                // Only this branch stores a real link and asks for a cleared task.
                                CarloPreferences.getInstance(context).setDeepLink(deepLink.toString());
                                goToNextScreen(true);
                            }
                        }
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e)
            {
                CarloPreferences.getInstance(context).setDeepLink("");
                goToNextScreen(false);
            }
        });
    }

    /**
     * flag true adds NEW_TASK and CLEAR_TASK so the started screen becomes the only activity in a
     * new task; flag false starts it normally on top of the splash.
     */
    private void goToNextScreen(boolean flag)
    {
        Intent next;

        CarloPreferences preferencesManager = CarloPreferences.getInstance(context);

        if (preferencesManager.isLoggedIn()) {
            next = new Intent(context, HomeActivity.class);

            // A logged-in user with no stored mode gets "mc" as the default before HomeActivity
            // opens.
            if (TextUtils.isEmpty(preferencesManager.getMode())) {
                preferencesManager.setMode("mc");
            }
        } else {
            next = new Intent(context, OnBoardingActivity.class);
        }

        if (flag) {
            next.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        startActivity(next);
        // Finishing removes the splash so Back from the next screen does not return to it.
        finish();
    }
}
