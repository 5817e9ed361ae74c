/*
 * Loads the profile avatar once the avatar view has been laid out and its size is known.
 * Registered as a global layout listener, it builds a placeholder drawable sized to the view's
 * measured width and height, showing the user's initials on the primary colour. It then asks
 * Picasso to load the picture at the API base URL joined with the user's picture path. The
 * placeholder is shown while loading, on a load error, and when the request throws.
 */
package com.velrelin.carlo.views.Fragments;

import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;

import app.font.FontResolver;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.Utils.ViewExtensionsKt;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.google.android.material.imageview.ShapeableImageView;
import com.squareup.picasso.Picasso;

import config.ApiConfig;

import app.model.FriendsViewModel;
import kotlin.jvm.internal.Intrinsics;

import app.drawable.AvatarPlaceholder;

public final class AvatarLoader implements ViewTreeObserver.OnGlobalLayoutListener {
    final ShapeableImageView avatarView;
    final ProfileFragment fragment;
    final String fullName;
    final FriendsViewModel user;

    AvatarLoader(ShapeableImageView avatarView, ProfileFragment fragment, String fullName, FriendsViewModel user) {
        this.avatarView = avatarView;
        this.fragment = fragment;
        this.fullName = fullName;
        this.user = user;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistering first makes the work run once per registration, since global layout fires
        // again on every later layout pass; the measured sizes read below are only valid after a
        // layout pass.
        avatarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        /*
         * Create avatar placeholder for failed loading or missing image
         */
        int avatarWidth = avatarView.getMeasuredWidth();
        int avatarHeight = avatarView.getMeasuredHeight();
        // The converted 25 dp value is rounded up, so a conversion giving 37.5 px yields a 38 px
        // font size.
        int avatarTextSize = (int) ((float) Math.ceil((double) ViewExtensionsKt.dpToPxNumber(25)));
        AvatarPlaceholder avatarPlaceholder = AvatarPlaceholder.builder()
                .beginConfig()
                .fontSize(avatarTextSize)
                .useFont(FontResolver.getFont(this.fragment.requireContext(), R.font.montserrat_bold))
                .width(avatarWidth)
                .height(avatarHeight)
                .endConfig()
                .build(CarloPreferences.getInitials(fullName), ContextCompat.getColor(this.fragment.requireContext(), R.color.colorPrimary));
        /*
         * Try to load user image
         * Use fallback placeholder on error
         */
        try {
            Picasso.get().setIndicatorsEnabled(true);
            // The URL is plain concatenation of the base URL and the stored picture path, so the
            // path must already be relative to that base.
            Picasso.get().load(Intrinsics.stringPlus(new ApiConfig(this.fragment.getContext()).getBaseUrl(), user.getProfilePicture()))
                    .placeholder(avatarPlaceholder)
                    .error(avatarPlaceholder)
                    .into(avatarView);
        }
        catch (Exception | OutOfMemoryError e) {
            /*
             * Bind self-generated avatar placeholder
             */
            avatarView.setImageDrawable(avatarPlaceholder);
        }
    }
}
