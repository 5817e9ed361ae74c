/*
 * Binds the onboarding screen: a FrameLayout root with ten required views. They are the pager and
 * its circle indicator, a blur view, the city selector (button, icon, name and arrow), the start
 * and sign-in controls and a title. Callers use inflate, which inflates detached and adds to the
 * parent only on request, or call bind on an existing view. bind looks the views up in
 * alphabetical order of their ids and throws on the first one that is absent.
 */
package com.velrelin.carlo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;
import com.velrelin.carlo.views.Utils.circleindicator.CircleIndicator;
import eightbitlab.com.blurview.BlurView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velrelin.carlo.R;

/**
 * View binding for res/layout/onboarding.xml, written as the view-binding generator would write it
 * (the build has no generator).
 */
public final class OnboardingBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView arrowIcon;

    @NonNull
    public final BlurView blurView;

    @NonNull
    public final CircleIndicator circleIndicator;

    /**
     * Typed as a LinearLayout, so the view with id city_button must be a LinearLayout or a
     * subclass, and clicks are set on that container.
     */
    @NonNull
    public final LinearLayout cityButton;

    @NonNull
    public final ImageView cityIcon;

    @NonNull
    public final TextView cityName;

    @NonNull
    public final ViewPager2 onboardingPager;

    /**
     * signInButton is a TextView while startButton is a Button. Each id must keep its view type,
     * or bind fails with ClassCastException.
     */
    @NonNull
    public final TextView signInButton;

    @NonNull
    public final Button startButton;

    @NonNull
    public final TextView titleText;

    /**
     * Private: instances come only from bind, which has already checked that every argument is
     * non-null.
     */
    private OnboardingBinding(@NonNull FrameLayout rootView, @NonNull ImageView arrowIcon, @NonNull BlurView blurView, @NonNull CircleIndicator circleIndicator, @NonNull LinearLayout cityButton, @NonNull ImageView cityIcon, @NonNull TextView cityName, @NonNull ViewPager2 onboardingPager, @NonNull TextView signInButton, @NonNull Button startButton, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.arrowIcon = arrowIcon;
        this.blurView = blurView;
        this.circleIndicator = circleIndicator;
        this.cityButton = cityButton;
        this.cityIcon = cityIcon;
        this.cityName = cityName;
        this.onboardingPager = onboardingPager;
        this.signInButton = signInButton;
        this.startButton = startButton;
        this.titleText = titleText;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root gets no layout params from a container.
     */
    @NonNull
    public static OnboardingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OnboardingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is used only to build layout params; it is added to only when attachToParent
        // is true, and then it must not be null.
        View root = inflater.inflate(R.layout.onboarding, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OnboardingBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its id before searching, so the throw after the block reports exactly
        // the id that failed. For example, a layout without sign_in_button passes the first seven
        // checks and throws naming R.id.sign_in_button.
        missingId: {
            id = R.id.arrow_icon;
            ImageView arrowIcon = rootView.findViewById(id);
            if (arrowIcon == null) {
                break missingId;
            }

            id = R.id.blur_view;
            // bind only finds the BlurView; nothing here sets up its blur source.
            BlurView blurView = rootView.findViewById(id);
            if (blurView == null) {
                break missingId;
            }

            id = R.id.circle_indicator;
            CircleIndicator circleIndicator = rootView.findViewById(id);
            if (circleIndicator == null) {
                break missingId;
            }

            id = R.id.city_button;
            LinearLayout cityButton = rootView.findViewById(id);
            if (cityButton == null) {
                break missingId;
            }

            id = R.id.city_icon;
            ImageView cityIcon = rootView.findViewById(id);
            if (cityIcon == null) {
                break missingId;
            }

            id = R.id.city_name;
            TextView cityName = rootView.findViewById(id);
            if (cityName == null) {
                break missingId;
            }

            id = R.id.onboarding_pager;
            ViewPager2 onboardingPager = rootView.findViewById(id);
            if (onboardingPager == null) {
                break missingId;
            }

            id = R.id.sign_in_button;
            TextView signInButton = rootView.findViewById(id);
            if (signInButton == null) {
                break missingId;
            }

            id = R.id.start_button;
            Button startButton = rootView.findViewById(id);
            if (startButton == null) {
                break missingId;
            }

            id = R.id.title_text;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            // The root must itself be a FrameLayout, or this cast throws ClassCastException.
            return new OnboardingBinding((FrameLayout) rootView, arrowIcon, blurView, circleIndicator, cityButton, cityIcon, cityName, onboardingPager, signInButton, startButton, titleText);
        }
        // getResourceName turns the numeric id back into package:type/name for the message. It
        // throws Resources.NotFoundException if the id has no name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
