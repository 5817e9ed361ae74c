/*
 * Hosts the account screen: a header with the user's name, email and avatar above a five-tab
 * pager. It configures the toolbar menu to show settings instead of notifications. The header is
 * rebound from stored preferences on every start, and the avatar is loaded by an AvatarLoader once
 * the image view is measured. The app bar collapses when a later tab is selected or when a child
 * screen sets a shared activity-scoped flag, which this fragment observes and resets. An optional
 * "navigate_to" argument selects the starting tab.
 */
package com.velrelin.carlo.views.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import analytics.AnalyticsEvents;

import app.adapters.HomePagerAdapter;
import app.ids.ViewIds;
import app.model.FlagViewModel;
import app.model.FriendsViewModel;
import kotlin.jvm.internal.Intrinsics;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.CarloUser.EditProfileActivity;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.settings.SettingsActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ProfileFragment extends Fragment {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Set tab titles according to position
     */
    private static final void onTabConfigured(final ProfileFragment this$0, TabLayout.Tab tab, int position) {
        int titleRes;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(tab, "tab");
        // The nesting maps positions 0 to 4 to My details, Referral program, Payment request,
        // Friends and Top up; for example position 3 gives Friends. Any other position returns
        // with the tab text left unset.
        if (position != 0) {
            if (position != 1) {
                if (position != 2) {
                    if (position != 3) {
                        if (position != 4) {
                            return;
                        }
                        titleRes = R.string.top_up;
                    }
                    else {
                        titleRes = R.string.friends;
                    }
                }
                else {
                    titleRes = R.string.payment_request;
                }
            }
            else {
                titleRes = R.string.referral_program;
            }
        }
        else {
            titleRes = R.string.my_details;
        }
        tab.setText(this$0.getString(titleRes));
    }

    /**
     * If a child flagged an app bar collapse, then collapse the app bar
     */
    private static final void collapseAppBar(View view, FlagViewModel profileVM, Boolean it) {
        Intrinsics.checkNotNullParameter(view, "$view");
        Intrinsics.checkNotNullParameter(profileVM, "$profileVM");
        // areEqual treats a null flag like false, so only an explicit true collapses the bar.
        if (Intrinsics.areEqual(it, true)) {
            ((AppBarLayout) view.findViewById(ViewIds.appBar)).setExpanded(false);
            // Resetting the flag matters because LiveData hands its latest value to each new
            // observer; without it a recreated view would collapse the bar again.
            profileVM.getFlag().setValue(false);
        }
    }

    /**
     * Handle edit profile click
     */
    private static final void onEditClicked(final ProfileFragment this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.openEditProfile();
    }

    /**
     * Launch edit profile activity
     */
    private final void openEditProfile() {
        startActivity(new Intent(getContext(), EditProfileActivity.class));
    }

    /**
     * Fill in the profile header from logged in user
     */
    private final void bindProfileHeader(View view) {
        FriendsViewModel user = CarloPreferences.getInstance(getContext()).getUser();
        // The name is built by simple joining, so an empty last name leaves a trailing space.
        final String name = user.getFirstName() + " " + user.getLastName();
        ((TextView) view.findViewById(ViewIds.profileName)).setText(name);
        ((TextView) view.findViewById(ViewIds.profileEmail)).setText(user.getEmail());
        final ShapeableImageView profileImage = (ShapeableImageView) view.findViewById(ViewIds.profileImage);
        final ShapeableImageView shapeableImageView = profileImage;
        final String str = name;
        final FriendsViewModel friendsViewModel = user;
        final ProfileFragment profileFragment = this;
        // The avatar can't be sized until layout, so AvatarLoader waits for the first global
        // layout and then unregisters itself.
        shapeableImageView.getViewTreeObserver().addOnGlobalLayoutListener(new AvatarLoader(shapeableImageView, profileFragment, str, friendsViewModel));
    }

    /**
     * Remove all views from cache
     */
    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment would not receive onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        super.onCreateOptionsMenu(menu, inflater);
        /*
         * Hide notification button on profile page, show settings button
         */
        menu.findItem(R.id.action_notification).setVisible(false);
        // The items are looked up in the menu already inflated by the host, so both ids must exist
        // there.
        menu.findItem(R.id.action_settings).setVisible(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        AnalyticsHelper.trackScreen(getActivity(), "My account");
        /*
         * Inflate overall profile design layout
         */
        final View view = inflater.inflate(R.layout.fragment_profile, container, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou\u2026rofile, container, false)");
        /*
         * Add profile tabs to pager
         */
        ((ViewPager2) view.findViewById(ViewIds.profilePager))
                .setAdapter(new HomePagerAdapter(this));
        /*
         * Attach tab pager to content
         */
        TabLayout profileTabs = (TabLayout) view.findViewById(ViewIds.profileTabs);
        ViewPager2 profiletabPager = (ViewPager2) view.findViewById(ViewIds.profilePager);
        TabLayout tabLayout = profileTabs;
        ViewPager2 tabPager = profiletabPager;
        final ProfileFragment profileFragment = this;
        // The mediator asks onTabConfigured for each tab's title by pager position once it is
        // attached.
        TabLayoutMediator profileTabMediator = new TabLayoutMediator(tabLayout, tabPager, (tab, position) -> onTabConfigured(profileFragment, tab, position));
        profileTabMediator.attach();
        /*
         * Collapse the app bar when a later tab is selected
         */
        ((TabLayout) view.findViewById(ViewIds.profileTabs))
                .addOnTabSelectedListener(new TabSelectionListener(view));
        /*
         * Set offscreen page limit on profile view pager
         */
        ((ViewPager2) view.findViewById(ViewIds.profilePager))
                .setOffscreenPageLimit(3);
        /*
         * Open the tab passed in the arguments
         */
        if (getArguments() != null) {
            ViewPager2 pager = (ViewPager2) view.findViewById(ViewIds.profilePager);
            Bundle bundle1 = requireArguments();
            /*
             * Stay on the first tab when no tab is given
             */
            pager.setCurrentItem(bundle1.getInt("navigate_to", 0), false);
        }
        /*
         * Subscribe to profile events to control top app bar visual state
         */
        FlagViewModel profileVM = new ViewModelProvider(requireActivity()).get(FlagViewModel.class);
        Intrinsics.checkNotNullExpressionValue(profileVM, "ViewModelProvider(requir\u2026et(ProfileVM::class.java)");
        /*
         * If a child flags a collapse of the app bar from profile,
         * do it and flag off to prevent repetition
         */
        profileVM.getFlag().observe(getViewLifecycleOwner(), flag -> {
            collapseAppBar(view, profileVM, flag);
        });
        /*
         * Bind edit profile button action
         */
        ((MaterialButton) view.findViewById(ViewIds.editProfileButton))
                .setOnClickListener(v -> {
                    onEditClicked(this, v);
                });
        /*
         * Log the screen view
         */
        new AnalyticsEvents(requireContext()).logScreenView("ProfileFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(getContext(), SettingsActivity.class));
        }
        // The super result is returned even after the settings screen is started, so the item is
        // not reported as handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        View requireView = requireView();
        Intrinsics.checkNotNullExpressionValue(requireView, "requireView()");
        // Rebinding on every start refreshes the header after returning from the edit profile
        // screen; requireView works here because onStart follows onCreateView.
        bindProfileHeader(requireView);
    }
}
