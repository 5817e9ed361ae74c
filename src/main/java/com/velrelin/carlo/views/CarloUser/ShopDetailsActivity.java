/*
 * Shows one shop's details. It reads a shop id, referral code and city code from the launching
 * intent and fetches the shop through CustomerApi; onShopLoaded then stores the shop and runs
 * bindShop to fill in the text, status, photos, social buttons and opening hours. The Google map
 * loads at the same time, so the marker is drawn by whichever of bindShop and onMapReady runs
 * second, once both the shop and the map exist. A Timer started in bindShop advances the photo
 * pager until the first swipe or onDestroy. onClick sends taps on the contact and location views
 * to outside apps or to MapActivity.
 */
package com.velrelin.carlo.views.CarloUser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;
import com.velrelin.carlo.views.MerchantCashbackView.MerchantCashbackView;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.payment.PaymentProcessActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

import app.model.DailyOpeningHours;
import app.model.Shop;

import verify.dialog.DialogType;
import verify.dialog.VerificationDialogHelper;

import app.adapters.DayAdapter;
import app.adapters.ShopImagePagerAdapter;
import app.adapters.TimeAdapter;

import api.customer.CustomerApi;

import analytics.AnalyticsEvents;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class ShopDetailsActivity extends BaseActivity implements OnMapReadyCallback {

    private ViewPager imagePager;
    /**
     * Index of the photo last shown by the auto-advance timer. It starts at -1 so that the first
     * tick moves to page 0.
     */
    private int currentPage = -1;
    private Shop shop;
    /**
     * Stays null until onMapReady runs. bindShop checks it so that it only draws the marker once
     * the map is usable.
     */
    private GoogleMap googleMap;
    /**
     * Kept so that onDestroy can stop the photo timer. Without it, the timer's background thread
     * would keep posting page changes after the screen is gone.
     */
    private Timer autoSwipeTimer;

    /**
     * Both branches build the same ACTION_VIEW intent for the URL. The package lookup only decides
     * whether a stack trace is printed.
     */
    private Intent buildFacebookIntent(Context context, String facebookUrl) {
        Intent result = null;
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
            result = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            result = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)); //catches and opens a url to the desired page
        }
        return result;
    }

    /**
     * Typed as kotlin Unit so that the lambda in showBlockedDialog can hand its result to the
     * Kotlin callback. Starts the payment flow for the loaded shop.
     */
    private Unit startPayment() {
        startActivity(PaymentProcessActivity.newShopIntent(this, shop));
        return null;
    }

    /**
     * Passes the stored blocked flag and the BLOCKED dialog type to the dialog helper. The helper
     * gets startPayment as its callback, so payment is started through the dialog and not directly
     * by the button.
     */
    private void showBlockedDialog(View view) {
        VerificationDialogHelper.Companion.show(getSupportFragmentManager(),
                new CarloPreferences(this).isBlocked(),
                DialogType.BLOCKED, () -> {
                    return startPayment();
                }, null);
    }

    private void onShopLoaded(Shop shop, String error) {
        showProgress(false);
        this.shop = shop;
        bindShop();
    }

    /**
     * An id of -1 means the intent carried no shop_id, so null is sent as the id and the referral
     * code is left to identify the shop.
     */
    protected void loadShop() {
        int shopId = getIntent().getIntExtra("shop_id", -1);
        String cityCode = getIntent().getStringExtra("city_code");
        // A city code that is present and non-empty but differs from the stored city ends the
        // screen with an error before any request is made. A null or empty code skips this check.
        if (cityCode != null && !cityCode.isEmpty() && !cityCode.equals(new CarloPreferences(getContext()).getCityCode())) {
            showErrorMessage(R.string.dynamiclink_not_valid);
            this.finish();
            return;
        }
        String shopReferralCode = getIntent().getStringExtra("shop_referral_code");
        showProgress(true);
        CustomerApi.create(getErrorConfig())
                .getShopById(shopId == -1 ? null : String.valueOf(shopId), shopReferralCode,
                        (shop, error) -> {
                            // The result comes back through onShopLoaded, which hides the progress
                            // indicator and binds the shop.
                            ShopDetailsActivity.this.onShopLoaded(shop, error);
                        });
    }

    @Override
    protected void initViews() {
        // The send-money button opens the blocked-status dialog rather than the payment screen.
        findViewById(R.id.btn_send_money).setOnClickListener(this::showBlockedDialog);
    }

    @Override
    public void initObservers() {
        processIndicator = findViewById(R.id.proccess_indicator);
        formContainer = findViewById(R.id.form_container);
        imagePager = findViewById(R.id.shopsViewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shop_details);
        super.onCreate(savedInstanceState);
        AnalyticsHelper.trackScreen(this, "Shop Details");
        // The shop request and the map load below run independently, so either may finish first.
        loadShop();
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        // The map stays invisible until showShopOnMap has coordinates to show.
        findViewById(R.id.map).setVisibility(View.INVISIBLE);

        new AnalyticsEvents(this).logScreenView("ShopDetailsActivity");
    }

    @Override
    protected void onDestroy() {
        if (autoSwipeTimer != null) {
            // Stops the auto-advance thread. The touch listener may already have cancelled this
            // same timer, and a second Timer.cancel has no effect.
            autoSwipeTimer.cancel();
        }
        super.onDestroy();
    }


    /**
     * Needs a non-null shop. Each field of the shop either fills its view or hides it, so that no
     * empty rows or buttons are shown.
     */
    protected void bindShop() {
        setTitle(shop.getBusinessName());
        ((TextView) findViewById(R.id.tv_name)).setText(shop.getBusinessName());
        if (shop.getSchedule() != null) {
            findViewById(R.id.category_constraint).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_category)).setText(shop.getSchedule());
        } else {
            findViewById(R.id.category_constraint).setVisibility(View.GONE);
        }
        // A missing address keeps the row's space as INVISIBLE rather than collapsing the layout
        // with GONE.
        if (shop.getAddress() == null || shop.getAddress().isEmpty()) {
            findViewById(R.id.shopLocation_textView).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.shopLocation_textView).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.shopLocation_textView)).setText(shop.getAddress());
        }
        ((MerchantCashbackView) findViewById(R.id.shop_cashBack_constraint)).updateCashback(String.valueOf(shop.getCashbackPercentage()), false);
        // Quick pay is shown only when the shop has a QR code and the caller did not pass
        // hide_quick_pay.
        if (TextUtils.isEmpty(shop.getQrCode()) || getIntent().getBooleanExtra("hide_quick_pay", false)) {
            findViewById(R.id.btn_send_money).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_send_money).setVisibility(View.VISIBLE);
        }

        // The open state picks the text, the colour and the leading dot icon together: green with
        // an open circle, or grey with a closed circle.
        TextView status = findViewById(R.id.tv_status);
        status.setText(getString(shop.isOpen() ? R.string.status_open : R.string.status_close));
        status.setTextColor(getResources().getColor(shop.isOpen() ? R.color.green : R.color.gray_border));
        status.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), shop.isOpen() ? R.drawable.ic_circle_open : R.drawable.ic_circle_closed), null, null, null);

        // The image URL comes from getCategory. Any load failure, out-of-memory included, is
        // swallowed, so the screen still binds and the view keeps its earlier content.
        try {
            Picasso.get()
                    .load(shop.getCategory())
                    .into(((ImageView) findViewById(R.id.shop_imageView)));
        } catch (Exception | OutOfMemoryError ignored) {
        }
        if (!shop.getName().isEmpty()) {
            ((TextView) findViewById(R.id.desc_textView)).setText(HtmlCompat.fromHtml(shop.getName(), 0));
        } else {
            findViewById(R.id.desc_textView).setVisibility(View.GONE);
            findViewById(R.id.descTitle).setVisibility(View.GONE);

        }
        // The literal text "null" is treated like an empty value, so the website row and each
        // social button below are hidden in either case.
        if (shop.getEmail().equals("null") || shop.getEmail().equals("")) {
            findViewById(R.id.tv_website).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tv_website)).setText(shop.getEmail());
        }

        //social
        if (shop.getLogo().equals("null") || shop.getLogo().equals("")) {
            findViewById(R.id.email_button).setVisibility(View.GONE);
        }
        if (shop.getTagline().equals("null") || shop.getTagline().equals("")) {
            findViewById(R.id.call_button).setVisibility(View.GONE);
        }
        if (shop.getDistrict().equals("null") || shop.getDistrict().equals("")) {
            findViewById(R.id.shopFace_imageView).setVisibility(View.GONE);
        }
        if (shop.getSlogan().equals("null") || shop.getSlogan().equals("")) {
            findViewById(R.id.shopInsta_imageView).setVisibility(View.GONE);
        }

        // When all four contact buttons are hidden, the whole social row is removed so that no
        // empty strip is left.
        if (findViewById(R.id.shopInsta_imageView).getVisibility() == View.GONE
                && findViewById(R.id.shopFace_imageView).getVisibility() == View.GONE
                && findViewById(R.id.call_button).getVisibility() == View.GONE
                && findViewById(R.id.email_button).getVisibility() == View.GONE) {
            findViewById(R.id.social_layout).setVisibility(View.GONE);
        }

        if (googleMap != null) {
            // A latitude or longitude of exactly 0 counts as "no location". The map marker and the
            // directions link are then both skipped.
            if (shop.getLatitude() != 0 && shop.getLongitude() != 0) {
                showShopOnMap(shop);
            }

        }
        if (shop.getLatitude() != 0 && shop.getLongitude() != 0) {
            findViewById(R.id.directions_textView).setVisibility(View.VISIBLE);
        }
        // Keeps three pages on each side of the current photo alive, so the timed page changes do
        // not rebuild nearby pages.
        imagePager.setOffscreenPageLimit(3);
        imagePager.setAdapter(new ShopImagePagerAdapter(shop.getPhotos()));

        // A single photo needs no cycling, so the timer and the touch listener are only set up for
        // two or more photos.
        if (shop.getPhotos().size() > 1) {
            // auto-advance the images until the user swipes the pager
            final Handler handler = new Handler();
            final Runnable Update = new Runnable() {
                public void run() {
                    // Wraps to the first page after the last. With 3 photos the pages go
                    // -1→0→1→2→0→1, and so on.
                    if (currentPage == imagePager.getAdapter().getCount() - 1) {
                        currentPage = 0;
                    } else {
                        currentPage++;
                    }
                    imagePager.setCurrentItem(currentPage, true);
                }
            };

            // The TimerTask runs on the Timer's own thread, so it only posts Update to the handler
            // and never touches the pager itself.
            final Timer swipeTimer = new Timer();
            autoSwipeTimer = swipeTimer;
            swipeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(Update);
                }
            }, 100, 4500);
            imagePager.setOnTouchListener(new View.OnTouchListener() {
                // Horizontal distance in pixels from the point where the touch went down. It must
                // be exceeded before the gesture counts as a swipe.
                float swipeThreshold = 150; // distance in px
                float startX;

                private boolean isSwipe(MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Records where the gesture began, so that later MOVE and UP events
                            // can measure how far it travelled.
                            startX = event.getX();
                            return false; // allow other events like Click to be processed

                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_UP:
                            // Example: down at x=400, then a move to x=220 gives |400-220| = 180,
                            // which is over 150, so this is a swipe. A move to x=300 gives 100,
                            // which is not.
                            return Math.abs(startX - event.getX()) > swipeThreshold;
                    }
                    return false;
                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (isSwipe(event)) {
                        // The first swipe stops auto-advance for the rest of the screen's life.
                        // The timer is not restarted.
                        swipeTimer.cancel();
                    }
                    // Returning false leaves the pager free to scroll and page as normal.
                    return false; // don't consume any events
                }

            });
        }


        // A non-empty list where every day is open 24 hours swaps the day picker for a single
        // full-week panel. The empty check matters because allMatch is true on an empty stream.
        if (!shop.getWorkDays().isEmpty() && shop.getWorkDays().stream().allMatch(DailyOpeningHours::is24Hours)) {
            findViewById(R.id.opened_full_week).setVisibility(View.VISIBLE);
            findViewById(R.id.timing_layout).setVisibility(View.GONE);
            ((android.widget.TextView) findViewById(R.id.full_week_title)).setText(shop.getBusinessName());
        } else {
            if (shop.getWorkDays().isEmpty()) {
                findViewById(R.id.timing_title).setVisibility(View.GONE);
                findViewById(R.id.timing_layout).setVisibility(View.GONE);
            } else {
                AppCompatSpinner spinner = findViewById(R.id.spinner_days);
                spinner.setAdapter(new DayAdapter(shop.getWorkDays()));
                // getOpenDayIndex picks the day shown first. Setting it fires onItemSelected,
                // which fills in the hours for that day.
                spinner.setSelection(shop.getOpenDayIndex());
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        DailyOpeningHours day = (DailyOpeningHours) parent.getAdapter().getItem(position);
                        TextView label = findViewById(R.id.tv_label);
                        RecyclerView times = findViewById(R.id.rv_times);
                        // Each selected day shows exactly one of three states: the open-24-hours
                        // label, the closed label when it has no opening hours, or its list of
                        // time ranges with the label hidden.
                        if (day.is24Hours()) {
                            showOpenStatus();
                        } else {
                            if (day.getOpeningHours().isEmpty()) {
                                showClosedStatus();
                            } else {
                                times.setAdapter(new TimeAdapter(day.getOpeningHours()));
                                label.setVisibility(View.GONE);
                                times.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

        }
    }

    /**
     * Hides the time list and uses the shared label for the closed text. showOpenStatus follows
     * the same pattern, so the two states replace each other cleanly.
     */
    private void showClosedStatus() {
        findViewById(R.id.rv_times).setVisibility(View.GONE);
        TextView label = findViewById(R.id.tv_label);
        label.setVisibility(View.VISIBLE);
        label.setText(getString(R.string.status_close));
        label.setTextColor(getResources().getColor(R.color.hint_text));
    }

    private void showOpenStatus() {
        findViewById(R.id.rv_times).setVisibility(View.GONE);
        TextView label = findViewById(R.id.tv_label);
        label.setVisibility(View.VISIBLE);
        label.setText(getString(R.string.open_24));
        label.setTextColor(getResources().getColor(R.color.green));
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (v.getId() == R.id.directions_textView) {
            // The coordinates go into the loc: query, followed by the business name as a label.
            // The intent is then limited to the Google Maps package.
            String mapData = "http://maps.google.com/maps?q=loc:" + shop.getLatitude()
                    + "," + shop.getLongitude() + " " + shop.getBusinessName();
            Uri mapURI = Uri.parse(mapData);
            intent = new Intent(Intent.ACTION_VIEW, mapURI);
            intent.setPackage("com.google.android.apps.maps");
            // When Google Maps is not installed, nothing can handle the package-limited intent, so
            // an error is shown instead of launching.
            if (intent.resolveActivity(getPackageManager()) == null) {
                showErrorMessage("An error occurred, Can't open Google maps app");

                return;
            }
        } else if (v.getId() == R.id.email_button) {
            try {
                // SENDTO with a bare mailto: URI limits the chooser to email apps. The recipient
                // address is taken from getLogo.
                intent = new Intent(android.content.Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[]{shop.getLogo()});
                startActivity(Intent.createChooser(intent, getString(R.string.choose_app)));
            } catch (ActivityNotFoundException ignored) {
                // No email app at all gives a specific message. Any other launch failure is
                // silently dropped.
                showErrorMessage(R.string.no_email_client);
            } catch (Exception ignored) {
            }
            return;
        } else if (v.getId() == R.id.shopLocation_textView) {
            // Opens the full map only for a loaded shop with non-zero coordinates. This uses the
            // same zero test as bindShop.
            if (shop == null || shop.getLatitude() == 0 || shop.getLongitude() == 0) {
                return;
            }
            Intent i = new Intent(getContext(), MapActivity.class);
            i.putExtra("shop", shop);
            startActivity(i);
            return;
        } else if (v.getId() == R.id.call_button) {
            // ACTION_DIAL only fills in the dialer with the number from getTagline and does not
            // place the call itself.
            intent = new Intent(Intent.ACTION_DIAL);
            String url = "tel:" + shop.getTagline();
            intent.setData(Uri.parse(url));
            startActivity(intent);
            return;
        } else if (v.getId() == R.id.shopFace_imageView) {
            // The page URL comes from getDistrict. When no app can open it, the tap does nothing.
            intent = buildFacebookIntent(getContext(), shop.getDistrict());
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
            return;
        } else if (v.getId() == R.id.shopInsta_imageView) {
            Uri uri = Uri.parse(shop.getSlogan());
            intent = new Intent(Intent.ACTION_VIEW, uri);

            // The Instagram app is tried first. If it is missing, the catch below builds an
            // unrestricted view intent, and the shared launch at the end opens that in any app
            // that can.
            intent.setPackage("com.instagram.android");
            try {
                startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
        } else if (v.getId() == R.id.tv_website) {
            intent = new Intent(Intent.ACTION_VIEW);
            // The URL opened as the website comes from getEmail, matching what bindShop shows in
            // tv_website.
            String url = shop.getEmail();
            intent.setData(Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
            return;
        } else {
            return;
        }
        // Only the directions link and the Instagram fallback reach this shared launch. Every
        // other branch returns earlier.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }


    /**
     * Shows the map, places a marker with the custom icon at the shop, and animates the camera to
     * zoom 14. Any map error is swallowed, so a failure only leaves the map as it was.
     */
    private void showShopOnMap(Shop shop) {
        try {
            findViewById(R.id.map).setVisibility(View.VISIBLE);
            LatLng shopLocation = new LatLng(shop.getLatitude(), shop.getLongitude());
            googleMap.addMarker(new MarkerOptions().position(shopLocation).title(shop.getBusinessName())).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_global));
            CameraUpdate updateMap = CameraUpdateFactory.newLatLngZoom(new LatLng(shop.getLatitude(), shop.getLongitude()), 14);
            googleMap.animateCamera(updateMap);
            // A tap anywhere on the map opens the full-screen MapActivity for this shop.
            googleMap.setOnMapClickListener(shopLocation1 -> openMap(shop, shopLocation1));
        } catch (Exception ignored) {
        }
    }

    /**
     * The tapped position is not used. MapActivity gets only the shop.
     */
    private void openMap(Shop shop, LatLng latLng) {
        Intent i = new Intent(getContext(), MapActivity.class);
        i.putExtra("shop", shop);
        startActivity(i);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Applies the raw style resource and turns off the map toolbar so that its buttons do not
        // appear over the embedded map.
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        // Covers the case where the shop loaded before the map was ready. When the map comes
        // first, bindShop draws the marker later.
        if (shop != null) {
            if (shop.getLatitude() != 0 && shop.getLongitude() != 0)
                showShopOnMap(shop);
        }

    }
}
