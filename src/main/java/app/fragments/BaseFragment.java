/*
 * Adds message toasts and referral helpers on top of InviteFragment. The referral methods are
 * aliases forwarding to its invite-link, share and copy calls, and error and plain messages share
 * one toast path.
 */
package app.fragments;

import android.widget.Toast;

import androidx.core.text.HtmlCompat;

import app.model.FriendsViewModel;

/**
 * Base of the referral screens: the invite sharing of InviteFragment under the names those screens
 * call, plus message toasts.
 */
public abstract class BaseFragment extends InviteFragment {

    /** Skipped when the fragment is detached, since there is no context to build a toast from. */
    protected void showMessage(String message) {
        // Messages are parsed as HTML, so tags in the text are rendered rather than shown
        // literally.
        if (getContext() != null && message != null)
            Toast.makeText(getContext(), HtmlCompat.fromHtml(message, 0), Toast.LENGTH_LONG).show();
    }

    protected void showErrorMessage(String message) {
        showMessage(message);
    }

    /** Starts building the user's invite link, so a later share can send it at once. */
    protected void bindReferral(FriendsViewModel user) {
        createInviteLink(user);
    }

    /**
     * Another name for bindReferral, with the same effect.
     */
    protected void setupUser(FriendsViewModel user) {
        createInviteLink(user);
    }

    protected void shareReferral(FriendsViewModel user) {
        shareInvite(user);
    }

    protected void copyToClipboard(String text) {
        copyReferralCode(text);
    }
}
