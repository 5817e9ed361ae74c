/*
 * Collapses the profile app bar when any tab after the first is selected; unselect and reselect
 * events do nothing.
 */
package com.velrelin.carlo.views.Fragments;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import app.ids.ViewIds;

public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    final View view;

    TabSelectionListener(View view) {
        this.view = view;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab p0) {
        Intrinsics.checkNotNullParameter(p0, "p0");
    }

    @Override
    public void onTabReselected(TabLayout.Tab p0) {
        Intrinsics.checkNotNullParameter(p0, "p0");
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Intrinsics.checkNotNullParameter(tab, "tab");
        // Returning to the first tab does not expand the bar again; it stays as it was.
        if (tab.getPosition() > 0) {
            ((AppBarLayout) this.view.findViewById(ViewIds.appBar)).setExpanded(false);
        }
    }
}
