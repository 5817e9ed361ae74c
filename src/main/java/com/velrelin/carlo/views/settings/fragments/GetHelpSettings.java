/*
 * Builds the help screen: onCreateView inflates the layout, wires the fixed navigation buttons and
 * asks HelpViewModel to load contact details. Two observers tied to the view lifecycle then react
 * to the view model. One swaps a loading view for the content, and the other attaches
 * contact-dependent click listeners that call back into sendFeedbackEmail or startActivity on this
 * fragment. Most actions leave the app through ACTION_VIEW or ACTION_SENDTO intents.
 */
package com.velrelin.carlo.views.settings.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import app.ids.ViewIds;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;
import com.velrelin.carlo.masters.BaseFragment;
import com.velrelin.carlo.views.CarloUser.CarloGuidActivity;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;

import viewmodel.HelpViewModel;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GetHelpSettings extends BaseFragment {
    // Views looked up by id; cleared when the view is destroyed
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Called by EmailClickListener. The mailto: data aims the SENDTO intent at apps that handle
     * mail, and if starting it throws ActivityNotFoundException a short toast (duration 0) is
     * shown instead.
     */
    public final void sendFeedbackEmail(String mail) {
        try {
            Intent emailIntent = new Intent("android.intent.action.SENDTO");
            emailIntent.setData(Uri.parse("mailto:" + mail));
            emailIntent.putExtra("android.intent.extra.EMAIL", mail);
            emailIntent.putExtra("android.intent.extra.SUBJECT", "Nimbus app feedback");
            startActivity(Intent.createChooser(emailIntent, getString(R.string.choose_app)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), R.string.no_email_client, 0).show();
        }
    }

    /**
     * Switches the hosting activity to tab index 0. The cast requires the host to be a
     * BaseActivity, otherwise it throws ClassCastException.
     */
    private static final void onHomeClicked(GetHelpSettings fragment, View it) {
        ((BaseActivity) fragment.requireActivity()).openTab(0);
    }

    /**
     * The URL comes from a string resource, so this link does not depend on the loaded contact
     * details.
     */
    private static final void onStatusPageClicked(GetHelpSettings fragment, View it) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(fragment.getString(R.string.url_status_page)));
        fragment.startActivity(intent);
    }

    /**
     * Same pattern as the status page link, using the market URL resource.
     */
    private static final void onMarketClicked(GetHelpSettings fragment, View it) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(fragment.getString(R.string.url_carlo_market)));
        fragment.startActivity(intent);
    }

    /**
     * The context is taken from the root view captured in onCreateView. The from_menu extra is set
     * to true for CarloGuidActivity on this path.
     */
    private static final void onGuideClicked(View rootView, GetHelpSettings fragment, View it) {
        Intent intent = new Intent(rootView.getContext(), CarloGuidActivity.class);
        intent.putExtra("from_menu", true);
        fragment.startActivity(intent);
    }

    @Override // com.velrelin.carlo.masters.BaseFragment
    public void clearViewCache() {
        viewCache.clear();
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsHelper.trackScreen(getActivity(), "Help");
        // ViewModelProvider(this) scopes the view model to this fragment, so it outlives the view,
        // while loadDetails runs again on every onCreateView call.
        HelpViewModel helpViewModel = (HelpViewModel) new ViewModelProvider(this).get(HelpViewModel.class);
        helpViewModel.loadDetails();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_get_help_settings, container, false);
        ((TextView) view.findViewById(ViewIds.versionText)).setText(getString(R.string.version) + " 6.6.3");
        ((TextView) view.findViewById(ViewIds.homeButton)).setOnClickListener(clicked -> onHomeClicked(this, clicked));
        ((TextView) view.findViewById(ViewIds.statusPageButton)).setOnClickListener(clicked -> onStatusPageClicked(this, clicked));
        ((TextView) view.findViewById(ViewIds.marketButton)).setOnClickListener(clicked -> onMarketClicked(this, clicked));
        ((TextView) view.findViewById(ViewIds.guideButton)).setOnClickListener(clicked -> onGuideClicked(view, this, clicked));
        // Both observers use getViewLifecycleOwner, so they stop when this view is destroyed. Each
        // captures the view inflated here, so every new view gets its own pair of observers.
        helpViewModel.loadingState().observe(getViewLifecycleOwner(), new LoadingStateObserver<>(view));
        helpViewModel.contactInfo().observe(getViewLifecycleOwner(), new ContactInfoObserver<>(view, this));
        return view;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // Clears cached views after the base teardown so no references to the destroyed view
        // hierarchy are kept.
        clearViewCache();
    }
}
