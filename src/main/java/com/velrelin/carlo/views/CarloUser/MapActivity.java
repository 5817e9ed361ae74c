/*
 * Shows one shop on a map. The shop arrives as a Serializable "shop" extra, and the map fragment
 * loads asynchronously. When onMapReady stores the map, it styles it and places a marker zoomed in
 * on the shop. Tapping the marker hands the location to the Google Maps app when that app is
 * installed.
 */
package com.velrelin.carlo.views.CarloUser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.model.BusinessInfo;

import analytics.AnalyticsEvents;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class MapActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Set by showShopLocation to the single marker for the shop.
     */
    public Marker selectedMarker;
    /**
     * Null until onMapReady runs, so showShopLocation is called only from there.
     */
    private GoogleMap googleMap;

    BusinessInfo shop;


    @Override
    protected void initViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_map);
        super.onCreate(savedInstanceState);
        AnalyticsHelper.trackScreen(this, "Map");
        // The "shop" extra must be present, since its name becomes the title straight away.
        shop = (BusinessInfo) getIntent().getSerializableExtra("shop");
        setTitle(shop.getBusinessName());


        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map loads in the background and calls onMapReady on this activity when it is ready.
        mapFragment.getMapAsync(this);

        AnalyticsEvents analyticsEvents = new AnalyticsEvents(this);
        analyticsEvents.logScreenView("MapActivity");
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
        showShopLocation(shop);
    }

    /**
     * Unlike HomeActivity, every call installs the toolbar as the action bar with a back arrow.
     */
    @Override
    public void setTitle(CharSequence title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setTitleTextAppearance(this, R.style.ToolbarTitleText);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onClick(View view) {

    }

    public void showShopLocation(BusinessInfo shopInfo) {
        LatLng shopLocation = new LatLng(shopInfo.getLatitude(), shopInfo.getLongitude());
        selectedMarker = googleMap.addMarker(new MarkerOptions().position(shopLocation).title(shopInfo.getBusinessName()));
        selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(2131231260));
        // Centres the camera on the shop at zoom level 17 with an animation rather than a jump.
        final CameraUpdate shopLocationUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(shopInfo.getLatitude(), shopInfo.getLongitude()), 17.0F);
        googleMap.animateCamera(shopLocationUpdate);
        googleMap.setOnMarkerClickListener((marker) -> openInMaps(shopInfo, marker));
    }

    /**
     * Builds a maps query from the marker position plus a label with the shop name, and restricts
     * it to the Google Maps package. It starts only if that app resolves, so nothing happens
     * without it. Returning false lets the map's default marker behavior, the info window and
     * centering, still run.
     */
    private boolean openInMaps(BusinessInfo shopInfo, Marker marker) {
        Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?q=loc:" + marker.getPosition().latitude + "," + marker.getPosition().longitude + " ( Nimbus: " + shopInfo.getBusinessName() + ")");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mapIntent);
        }
        return false;
    }

    @Override
    public void initObservers() {

    }

}
