/*
 * The city picker screen. onCreate starts loadCities, which fills the shared cities list that the
 * adapter was built on. Tapping a city marks it and enables submit. Submit compares the chosen
 * city's id with the stored one. From the menu, a change made by a logged-in user resets the
 * session and restarts the app. Every other case stores the city and returns RESULT_OK.
 */
package com.velrelin.carlo.views.CarloUser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.LoginManager;
import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;
import com.velrelin.carlo.views.Utils.CarloPreferences;

import java.util.ArrayList;

import analytics.AnalyticsEvents;

import api.customer.CommonRequest;
import api.customer.CustomerApi;

import app.adapters.CityAdapter;
import app.model.PaymentProvider;

/**
 * City picker: lists the main cities (get_cities, is_main=1), marks the picked one and stores it
 * on submit. Started for a result (request 200) from the sign-in screens; with "from_menu" a
 * signed-in user changing city is logged out and the app restarts in the new city.
 */
public class CityActivity extends BaseActivity implements OnCityPickedListener {

    private RecyclerView cityList;
    private Button submitButton;
    private CityAdapter adapter;
    /**
     * The adapter holds this same list, so refilling it in place followed by notifyDataSetChanged
     * updates the screen.
     */
    private final ArrayList<PaymentProvider> cities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_city);
        super.onCreate(savedInstanceState);
        new AnalyticsEvents(this).logScreenView(CityActivity.class.getSimpleName());
        loadCities();
    }

    @Override
    protected void findViews() {
        cityList = findViewById(R.id.city_recyclerView);
        submitButton = findViewById(R.id.button_submit);
    }

    @Override
    protected void setupViews() {
        adapter = new CityAdapter(cities, this);
        // The stored city starts out marked, so the current choice is visible.
        adapter.setSelectedCity(CarloPreferences.getInstance(this).getSelectedCity());
        cityList.setLayoutManager(new LinearLayoutManager(this));
        cityList.setAdapter(adapter);
        // Submit stays off until onCityPicked runs, so it never fires before the user has tapped a
        // city.
        submitButton.setEnabled(false);
    }

    @Override
    protected void setupListeners() {
        submitButton.setOnClickListener(this);
    }

    private void loadCities() {
        showProgress(true);
        CommonRequest request = new CommonRequest(this, (errorType, message) -> {
            // The error callback hides progress too, so a failed load does not leave the spinner
            // running.
            showProgress(false);
            showError(message);
        });
        CustomerApi.create(request).getCities(this, "1", (result, message) -> {
            showProgress(false);
            // Clearing first means a repeated load replaces the entries instead of doubling them.
            cities.clear();
            cities.addAll(result);
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onCityPicked(PaymentProvider city) {
        adapter.setSelectedCity(city);
        submitButton.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_submit) {
            // This sends the city the adapter last marked, which is the one from the latest
            // onCityPicked.
            saveCity(adapter.getSelectedCity());
        }
    }

    private void saveCity(PaymentProvider city) {
        CarloPreferences preferences = CarloPreferences.getInstance(this);
        // Ids are compared with equals. For example, stored "3" and picked "3" give changed=false,
        // and the city is simply saved and RESULT_OK returned.
        boolean changed = !city.getId().equals(preferences.getSelectedCity().getId());
        // A signed-in user who moves to another city leaves the old city's session: the user is
        // logged out and the app starts again from the splash screen.
        if (getIntent().getBooleanExtra("from_menu", false) && changed && preferences.isLoggedIn()) {
            preferences.logout();
            // The Facebook session is ended as well as the app's own, so neither login carries
            // over.
            LoginManager.getInstance().logOut();
            preferences.saveSelectedCity(city);
            Intent intent = new Intent(this, SplashScreenActivity.class);
            // NEW_TASK together with CLEAR_TASK empties the old task, so no screen of the previous
            // session survives behind the splash screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }
        // This path covers sign-in screens, unchanged cities and logged-out users alike.
        preferences.saveSelectedCity(city);
        setResult(RESULT_OK);
        finish();
    }
}
