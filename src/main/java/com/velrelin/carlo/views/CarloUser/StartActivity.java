/*
 * Hosts the start/sign-up navigation graph. On create it opens the city picker when no city is
 * stored, and it forwards any deep-link data to the NavController, for example the signUpFragment2
 * link sent from SignInActivity. On every resume it drops the saved user if a two-factor verify
 * step is still pending.
 */
package com.velrelin.carlo.views.CarloUser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.CarloApplication;
import com.velrelin.carlo.masters.BaseActivity;
import com.velrelin.carlo.views.Utils.CarloPreferences;

import java.util.Objects;

import app.model.VerifyStep;
import app.model.PaymentDetailsViewModel;

import analytics.AnalyticsEvents;

public class StartActivity extends BaseActivity {

    /**
     * The setup, view-lookup and click hooks are left empty because the navigation fragments own
     * this screen's views.
     */
    @Override
    protected void setupListeners() {

    }

    @Override
    public void findViews() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_start);
        super.onCreate(savedInstanceState);
        ((CarloApplication) getApplication()).getAvatarBuilder();
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        PaymentDetailsViewModel paymentDetailsModel = viewModelProvider.get(PaymentDetailsViewModel.class);

        // With no city chosen getSelectedCity gives the placeholder city (id "-1"), so the city
        // picker opens on top of this screen.
        if (Objects.equals(CarloPreferences.getInstance(getContext()).getSelectedCity().getId(), "-1")) {
            startActivity(new Intent(getContext(), CityActivity.class));
        }

        // R.id.fragment must be a NavHostFragment in activity_start, or the cast fails.
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);

        NavController navController = navHostFragment.getNavController();

        // The deep link is handled only when the launching intent carries data. Without data the
        // graph starts at its default destination.
        if (getIntent().getData() != null) {
            navController.handleDeepLink(getIntent());
        }

        new AnalyticsEvents(this).logScreenView(StartActivity.class.getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        CarloPreferences preferences = CarloPreferences.getInstance(this);
        // Coming back to this screen while email or phone two-factor verification is still pending
        // clears the stored user, so that login has to be done again.
        if (preferences.getActionOrNull() == VerifyStep.TWO_AUTH_EMAIL_VERIFY ||
                preferences.getActionOrNull() == VerifyStep.TWO_AUTH_PHONE_VERIFY) {
            preferences.clearUser();
        }
    }

}
