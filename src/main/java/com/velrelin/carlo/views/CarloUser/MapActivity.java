package com.velrelin.carlo.views.CarloUser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import app.model.BusinessInfo;

import analytics.AnalyticsEvents;

import w8.b_2;

public class MapActivity extends BaseActivity implements u8.e_2 {

    public w8.d_2 selectedMarker;
    private u8.c_2 googleMap;

    BusinessInfo shop;


    @Override
    protected void initViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_map);
        super.onCreate(savedInstanceState);
        AnalyticsHelper.trackScreen(this, "Map");
        // The "shop" extra must be present; a missing one makes setTitle fail with a null pointer.
        shop = (BusinessInfo) getIntent().getSerializableExtra("shop");
        setTitle(shop.getBusinessName());


        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().i0(R.id.map);
        // The map loads asynchronously; shop is set first because the ready callback reads it.
        mapFragment.z(this);

        AnalyticsEvents analyticsEvents = new AnalyticsEvents(this);
        analyticsEvents.logScreenView("MapActivity");
    }

    @Override
    public void p(final u8.c_2 googleMap) {
        this.googleMap = googleMap;
        googleMap.e(w8.c_2.x(this, R.raw.map_style));
        showShopLocation(shop);
    }

    @Override
    public void setTitle(CharSequence title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.N(this, R.style.ToolbarTitleText);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        t(toolbar);
        j().s(true);
        j().t(true);
    }

    @Override
    public void onClick(View view) {

    }

    public void showShopLocation(BusinessInfo shopInfo) {
        LatLng shopLocation = new LatLng(shopInfo.getLatitude(), shopInfo.getLongitude());
        selectedMarker = googleMap.a(new w8.e_2().K(shopLocation).L(shopInfo.getBusinessName()));
        selectedMarker.c(b_2.b(2131231260));
        // Zoom level 17 frames a street-level view around the shop.
        final u8.a_2 shopLocationUpdate = u8.b_2.b(new LatLng(shopInfo.getLatitude(), shopInfo.getLongitude()), 17.0F);
        googleMap.b(shopLocationUpdate);
        googleMap.h((marker) -> openInMaps(shopInfo, marker));
    }

    private boolean openInMaps(BusinessInfo shopInfo, w8.d_2 marker) {
        // The q=loc: form puts a pin at the exact coordinates, with the bracketed text used as its
        // label.
        Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?q=loc:" + marker.a().n + "," + marker.a().o + " ( Nimbus: " + shopInfo.getBusinessName() + ")");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        // If the maps app is absent the tap does nothing.
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mapIntent);
        }
        // Returning false keeps the default marker behaviour, which shows the info window and
        // centers the map.
        return false;
    }

    @Override
    public void initObservers() {

    }

}
