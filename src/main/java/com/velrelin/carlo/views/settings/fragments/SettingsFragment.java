/*
 * Shows the settings menu as a vertical list of three fixed entries: general settings, help and
 * about. Each entry carries an icon, a title, a description and a navigation action id.
 * SettingsAdapter receives a callback that takes an action id and navigates with this fragment's
 * NavController. A screen view is logged on every view creation.
 */
package com.velrelin.carlo.views.settings.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.fragment.FragmentKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.ViewIds;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseFragment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import analytics.AnalyticsEvents;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import menu.SettingsItem;
import menu.SettingsAdapter;

public final class SettingsFragment extends BaseFragment {
    // Views looked up by id; cleared when the view is destroyed
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Titles and descriptions are resolved from resources here, so they follow the locale in
        // effect when the view is created. The last argument of each entry is a navigation action
        // id of the kind NavigationCallback navigates with.
        List items = CollectionsKt.listOf((Object[]) new SettingsItem[]{new SettingsItem(R.drawable.ic_setting_blue, getString(R.string.general_settings), getString(R.string.general_setting_desc), R.id.action_settingsFragment_to_generalSettings), new SettingsItem(R.drawable.ic_gethelp, getString(R.string.help), getString(R.string.get_help_setting_desc), R.id.action_settingsFragment_to_getHelpSettings), new SettingsItem(R.drawable.ic_aboutcarlo, getString(R.string.info_contact), getString(R.string.about_carlo_setting_desc), R.id.action_settingsFragment_to_aboutCarlo)});
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(ViewIds.recyclerView);
        // The RecyclerView needs a layout manager before it can lay out items, and
        // LinearLayoutManager gives a vertical list by default.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Navigates to the destination of the tapped settings entry
        final class NavigationCallback extends Lambda<Unit> implements Function1<Integer, Unit> {
            /**
             * Arity 1 for the Kotlin Lambda base, matching the single Integer parameter of invoke.
             */
            NavigationCallback() {
                super(1);
            }

            public final void navigateTo(int destinationId) {
                // findNavController resolves from this fragment, so it needs the fragment to be
                // hosted by navigation. navigate throws if the id is not valid from the current
                // destination.
                FragmentKt.findNavController(SettingsFragment.this).navigate(destinationId);
            }

            @Override
            public Unit invoke(Integer num) {
                // Unboxes the id, so a null Integer would throw. Unit is returned because the
                // Kotlin function type expects a value.
                navigateTo(num.intValue());
                return Unit.INSTANCE;
            }
        }
        SettingsAdapter adapter = new SettingsAdapter(new NavigationCallback());
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        AnalyticsEvents analytics = new AnalyticsEvents(requireContext());
        // Runs on every onCreateView, so coming back to this screen from the back stack logs it
        // again.
        analytics.logScreenView("SettingsFragment");
        return view;
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override // com.velrelin.carlo.masters.BaseFragment
    public void clearViewCache() {
        viewCache.clear();
    }
}
