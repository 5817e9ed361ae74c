package com.velrelin.carlo.views.Fragments;

import android.view.View;

import app.util.Intrinsics;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import app.ids.ViewIds;

public final class TabSelectionListener implements TabLayout.d_2 {
    final View view;

    TabSelectionListener(View view) {
        this.view = view;
    }

    @Override
    public void a(TabLayout.Tab p0) {
        Intrinsics.checkNotNullParameter(p0, "p0");
    }

    @Override
    public void b(TabLayout.Tab p0) {
        Intrinsics.checkNotNullParameter(p0, "p0");
    }

    @Override
    public void c(TabLayout.Tab tab) {
        Intrinsics.checkNotNullParameter(tab, "tab");
        // Any tab other than the first collapses the app bar; going back to the first does not
        // expand it again.
        if (tab.g() > 0) {
            ((AppBarLayout) this.view.findViewById(ViewIds.appBar)).setExpanded(false);
        }
    }
}
