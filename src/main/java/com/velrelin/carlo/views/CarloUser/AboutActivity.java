/*
 * Shows the about screen, with social, rating, privacy and terms links and a version label, each
 * opened as an external ACTION_VIEW intent. setupViews binds each link view to a handler. Most
 * handlers pick their URL from the city code saved in CarloPreferences. The Instagram and Facebook
 * links try the native app first and fall back to the web URI, and the rating link tries the
 * market scheme before the web page.
 */
package com.velrelin.carlo.views.CarloUser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import analytics.AnalyticsEvents;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.Utils.LocationContacts;

public class AboutActivity extends BaseActivity {

    /**
     * A null city code throws here, because a switch on a null String raises NullPointerException.
     * Unlisted codes get the generic profile.
     */
    private void openInstagram() {
        String cityCode = CarloPreferences.getInstance(getContext()).getCityCode();
        String url;
        switch (cityCode) {
            case "gdynia":
            case "val":
                url = "https://instagram.com/example.app.valladolid";
                break;
            case "aix":
                url = "https://www.instagram.com/example.app.aixenprovence";
                break;
            case "es":
                url = "https://instagram.com/example.app.barcelona";
                break;
            default:
                url = "https://instagram.com/example.app";
        }
        Uri uri = Uri.parse(url);
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

        // Limiting the intent to the Instagram package opens the app. If the app is absent,
        // startActivity throws ActivityNotFoundException and the catch retries the same URI
        // without a package, so a browser can take it.
        likeIng.setPackage("com.instagram.android");

        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    uri));
        }
    }

    private Intent buildFacebookIntent(Context context, String profileUrl) {
        Uri uri = Uri.parse(profileUrl);
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                String appUrlPrefix = "fb://facewebmodal/f?href=";
                uri = Uri.parse(appUrlPrefix + profileUrl);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // keep fallback uri (web url) to open as a browser view
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    private void onInstagramClick(View v) {
        openInstagram();
    }

    private void onFacebookClick(View v) {
        openFacebook();
    }

    private void onRateClick(View v) {
        openPlayStore();
    }

    private void onPrivacyClick(View v) {
        // Formats the url_privacy resource with the suffix that LocationContacts.citySuffixes
        // gives for the saved city code. onTermsClick builds the terms URL the same way.
        Intent privacy = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_privacy,
                LocationContacts.citySuffixes.get(CarloPreferences.getInstance(getContext()).getCityCode()))));
        startActivity(privacy);
    }

    private void onTermsClick(View v) {
        Intent terms = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_terms,
                LocationContacts.citySuffixes.get(CarloPreferences.getInstance(getContext()).getCityCode()))));
        startActivity(terms);
    }

    private void openPlayStore() {

        // When no installed app handles the market: scheme, the catch opens the same listing, by
        // package name, as an https page.
        try {
            String packageName = this.getPackageName();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            String packageName = this.getPackageName();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Picks a profile URL by city code for buildFacebookIntent. Any exception, including one from
     * a null city code, is caught and ignored.
     */
    public void openFacebook() {
        try {
            Intent likeFb;
            String cityCode = CarloPreferences.getInstance(getContext()).getCityCode();
            switch (cityCode) {
                case "es":
                    likeFb = buildFacebookIntent(getContext(), "https://www.facebook.com/example.app.barcelona");
                    break;
                case "val":
                    likeFb = buildFacebookIntent(getContext(), "https://www.facebook.com/example.app.valladolid");
                    break;
                case "gdynia":
                    likeFb = buildFacebookIntent(getContext(), "https://www.facebook.com/example.app");
                    break;
                case "aix":
                    likeFb = buildFacebookIntent(getContext(), "https://www.facebook.com/example.app.aixenprovence");
                    break;
                default:
                    likeFb = buildFacebookIntent(getContext(), "https://www.facebook.com/example.app.monaco");
                    break;
            }
            startActivity(likeFb);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onInitComplete() {

    }

    /**
     * Has the public (View) signature that a layout onClick attribute requires.
     */
    public void reportIssue(View v) {
        openSupport(0);
    }

    /**
     * Clicks on this screen go through the per-view listeners set in setupViews, so this override
     * does nothing.
     */
    @Override
    public void onClick(View view) {
    }

    @Override
    protected void setupViews() {


        // Wires the five link views. The version label then shows the version string resource, a
        // space and a fixed version number.
        findViewById(R.id.tv_instagram).setOnClickListener(this::onInstagramClick);
        findViewById(R.id.tv_facebook).setOnClickListener(this::onFacebookClick);
        findViewById(R.id.tv_rate).setOnClickListener(this::onRateClick);
        findViewById(R.id.tv_privacy).setOnClickListener(this::onPrivacyClick);
        findViewById(R.id.tv_terms).setOnClickListener(this::onTermsClick);

        ((TextView) findViewById(R.id.version_textView))
                .setText(getString(R.string.version).concat(" ").concat("6.6.3"));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen is reported twice, through AnalyticsHelper.trackScreen and as an
        // AnalyticsEvents screen view.
        setContentView(R.layout.activity_about);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.info_contact));
        AnalyticsHelper.trackScreen(this, "About Example");
        AnalyticsEvents analyticsEvents = new AnalyticsEvents(this);
        analyticsEvents.logScreenView("AboutActivity");
    }
}
