/*
 * Builds and shares a referral invite. On the first call, shareInvite only starts
 * createInviteLink. That method assembles a deep-link URL from the friend's id, city code, email
 * and URL-encoded names, then asks Firebase Dynamic Links for a short link, which arrives
 * asynchronously in inviteLink. A later shareInvite call, once inviteLink is set, opens a share
 * chooser with subject, text and HTML bodies plus a copy-to-clipboard entry, and logs a referral
 * event. copyReferralCode puts a given code on the clipboard.
 */
package app.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseFragment;
import com.velrelin.carlo.views.CarloUser.CopyToClipboardActivity;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import config.ServerConfig;
import app.model.FriendsViewModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class InviteFragment extends BaseFragment {

    /**
     * Null until Firebase returns a short link; shareInvite branches on this.
     */
    private Uri inviteLink;

    /**
     * On failure inviteLink stays null, so the next shareInvite retries link creation. The toast
     * appears only while a context is attached.
     */
    private void onDynamicLinkResult(Task<ShortDynamicLink> task) {
        if (task.isSuccessful()) {
            ShortDynamicLink deepLink = task.getResult();
            inviteLink = deepLink.getShortLink();
        } else if (getContext() != null) {
            Toast.makeText(getContext(), getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
        }
    }

    private String getAppStoreId() {
        return "YOUR_APP_STORE_ID";
    }

    private String getBusinessPackage() {
        return "com.example.business";
    }

    private String getDynamicLinkDomain() {
        return "https://invite.example";
    }

    protected void copyReferralCode(String referralCode) {
        // Requires an attached fragment, since getContext() is dereferenced directly.
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Referral code", referralCode);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getContext(), getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
    }

    protected void createInviteLink(FriendsViewModel friend) {

        // If encoding throws partway, deepLink keeps its last assigned value: null when the base
        // chain failed, or the link without image_url when only the picture part failed.
        String deepLink = null;
        try {
            // Example: with id 42 and first name "Mary Ann", the result ends in
            // "id=42&type=user&city=<code>&referral_code=<email>&fname=Mary+Ann&lname=..." because
            // URLEncoder turns spaces into "+". The email and city code are appended unencoded.
            deepLink = getString(R.string.invite_carlo_page)
                    .concat("id")
                    .concat("=")
                    .concat(String.valueOf(friend.getId()))
                    .concat("&")
                    .concat("type")
                    .concat("=")
                    .concat("user")
                    .concat("&")
                    .concat("city")
                    .concat("=")
                    .concat(CarloPreferences.getInstance(getContext()).getCityCode())
                    .concat("&")
                    .concat("referral_code")
                    .concat("=")
                    .concat(friend.getEmail())
                    .concat("&")
                    .concat("fname")
                    .concat("=")
                    .concat(URLEncoder.encode(friend.getFirstName(), "utf-8"))
                    .concat("&")
                    .concat("lname")
                    .concat("=")
                    .concat(URLEncoder.encode(friend.getLastName(), "utf-8"));

            // image_url is added only for a non-empty picture; the picture path is encoded, but
            // the image base URL is not.
            if (!TextUtils.isEmpty(friend.getProfilePicture())) {
                deepLink = deepLink.concat("&")
                        .concat("image_url")
                        .concat("=")
                        .concat(new ServerConfig(getContext()).getImageBaseUrl().concat(URLEncoder.encode(friend.getProfilePicture(), "utf-8")));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // The listener is bound to the activity, so Play Services drops it when that activity
        // stops and a late result is not delivered.
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(deepLink))
                .setDomainUriPrefix(getDynamicLinkDomain())
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder(packageNameOf(getContext()))
                                .setMinimumVersion(3)
                                .build()
                )
                .setIosParameters(
                        new DynamicLink.IosParameters.Builder(getBusinessPackage())
                                .setAppStoreId(getAppStoreId())
                                .setMinimumVersion("1.0.1")
                                .build()
                )
                .buildShortDynamicLink()
                .addOnCompleteListener(getActivity(), this::onDynamicLinkResult);
    }

    /**
     * The first call with no cached link shares nothing; the user must trigger sharing again after
     * the link arrives.
     */
    protected void shareInvite(FriendsViewModel friend) {

        if (inviteLink == null) {
            createInviteLink(friend);
        } else {
            String rawLink = inviteLink.toString();
            String message = getString(R.string.invite_link_message, friend.getEmail()).concat("\n").concat(rawLink);
            // The HTML body carries the same email and link for apps that honour EXTRA_HTML_TEXT.
            String html = getString(R.string.invite_url_message, friend.getEmail(), rawLink);

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.welcome_to_carlo));
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);
            emailIntent.putExtra(Intent.EXTRA_HTML_TEXT, html);
            emailIntent.setType("text/plain");

            // Checked only after the email intent is built; nothing is started or logged when
            // detached.
            if (getContext() == null)
                return;

            // add a button to copy the link to the clipboard
            Intent intent = new Intent(getContext(), CopyToClipboardActivity.class);
            intent.setData(Uri.parse(message));
            Intent chooserIntent = Intent.createChooser(emailIntent, null);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intent});
            startActivity(chooserIntent);

            AppEventsLogger.newLogger(getContext())
                    .logEvent("Referred a friend");
        }
    }

    /**
     * A null context makes getPackageName throw; the exception is caught and the fixed package
     * name is returned instead.
     */
    public static String packageNameOf(Context context) {
        try {
            return context.getPackageName();
        } catch (Exception e) {
            e.getLocalizedMessage();
            return "com.example.app";
        }
    }
}
