/*
 * Shows merchants as map markers, filtered by a category list and searchable through SearchView
 * suggestions, with a bottom sheet for the picked merchant. onCreate builds the category adapter,
 * asks for the map and starts loadMerchants. The response and onMapReady may arrive in either
 * order; both call updateMarkers, which does nothing until the map exists. The position in the
 * merchants list is the shared key: markers carry it as their tag, the markers list keeps the same
 * order, and suggestions use it as their _ID. The my-location button starts a chain of permission,
 * settings and resolution checks that ends in one location fix that moves the camera.
 */
package com.velrelin.carlo.views.CarloUser;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.provider.BaseColumns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import app.adapters.FilterAdapter;
import app.model.NamedEntity;
import app.model.Shop;

import api.customer.CustomerApi;

import analytics.AnalyticsEvents;

import app.cache.ApiClient;


/**
 * Shows the merchants on a map, with category filters and a merchant search box.
 */
public class MapMerchantsActivity
    extends BaseActivity
            implements OnMapReadyCallback, FilterAdapter.OnFilterSelectedListener {

  /**
   * Null until onMapReady; updateMarkers, moveCameraToMerchant and the suggestion click check for
   * null before using it.
   */
  private GoogleMap googleMap;

  /**
   * Kept in the same order as merchants, so markers.get(i) belongs to merchants.get(i); null until
   * updateMarkers first runs with a ready map, and replaced by a new list on every redraw.
   */
  private List<Marker> markers;

  private FusedLocationProviderClient locationClient;

  /**
   * Request code for the location settings resolution dialog; onActivityResult matches it to rerun
   * checkLocationSettings.
   */
  private final int resolutionRequestCode = 122;

  private LocationRequest locationRequest;

  private LocationCallback locationCallback;

  /**
   * Permission request code used by checkLocationSettings; a fully granted result routes back to
   * checkLocationSettings.
   */
  private final int locationPermissionRequestCode = 123;

  /**
   * Permission request code used by enableMyLocation; a fully granted result routes back to
   * enableMyLocation.
   */
  private final int locationPermissionRequestCodeAlt = 1234;
  private final int defaultZoom = 17;

  private RecyclerView categoriesRecyclerView;

  private FilterAdapter merchantsAdapter;

  /**
   * Final and changed in place by onMerchantsLoaded, so its positions are the ids used by markers
   * and suggestions.
   */
  private final List<Shop> merchants = new ArrayList<>();

  /**
   * @return true if google play services is available
   */
  private boolean checkPlayServices() {
    GoogleApiAvailability g = GoogleApiAvailability.getInstance();

    int resultCode = g.isGooglePlayServicesAvailable(getContext());
    // Zero is ConnectionResult.SUCCESS; any other code fails the check, and only user-resolvable
    // codes show the Play services error dialog, with 9000 as its request code.
    if (resultCode != 0) {
      if (g.isUserResolvableError(resultCode)) {
        g.getErrorDialog(this, resultCode, 9000).show();
      }
      return false;
    }
    return true;
  }

  /**
   * Merchant search helper function
   *
   * @param str keyword
   * @return matched merchants
   */
  private Cursor searchMerchants(String str) {
    // CursorAdapter needs the _ID column; here it holds the merchant's position in merchants,
    // which onSuggestionClick uses to find both the merchant and its marker.
    final String[] columns = {
      BaseColumns._ID,
      SearchManager.SUGGEST_COLUMN_TEXT_1,
      SearchManager.SUGGEST_COLUMN_TEXT_2
    };
    MatrixCursor matrixCursor = new MatrixCursor(columns);

    int i = 0;

    for (Shop m : merchants) {
      for (String suggestion : m.getSearchKeywords()) {

        // Case-insensitive prefix match after trimming both sides: the query " caf" matches the
        // keyword "Cafe Roma". A query of only spaces trims to "" and matches every merchant that
        // has at least one keyword.
        if (suggestion.toLowerCase().trim().startsWith(str.toLowerCase().trim())) {
          matrixCursor.addRow(
              new Object[] {
                i, m.getBusinessName(),
                m.getSchedule()
              });
          // Stops at the first matching keyword, so each merchant appears at most once.
          break;
        }
      }

      // Counted for every merchant, matched or not, so ids stay equal to list positions: with
      // merchants A, B and C where only C matches, the single row gets id 2.
      i++;
    }

    return matrixCursor;
  }

  private void enableMyLocation() {

    // Both coarse and fine location must be granted; otherwise permission is requested, and
    // onRequestPermissionsResult calls this method again once every permission is granted.
    if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {

      googleMap.setMyLocationEnabled(true);

      SupportMapFragment mapFragment =
          (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
      View mapView = mapFragment.getView();
      // Finds the map's built-in my-location button by its view tag inside the map fragment's view
      // hierarchy.
      View locationButton =
          mapView.findViewWithTag("GoogleMapMyLocationButton");

      RelativeLayout.LayoutParams rlp =
          (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
      // position at the bottom end
      rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
      rlp.addRule(RelativeLayout.ALIGN_PARENT_END);
      // A rule set with 0 is removed, so the top and start anchors give way to bottom and end,
      // with a 48 pixel bottom margin.
      rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
      rlp.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
      rlp.setMargins(0, 0, 0, 48);

      // Pressing the button runs the settings check before the map's own handling.
      googleMap.setOnMyLocationButtonClickListener(this::onMyLocationButtonClick);

    } else {
      // Permission to access the location is missing.

      // request for permission
      requestPermissions(
          new String[] {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
          },
          locationPermissionRequestCodeAlt);
    }
  }

  private void checkLocationSettings() {

    if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {

      // Reads locationRequest, so initViews must have run first.
      LocationSettingsRequest.Builder builder =
          new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
      builder.setAlwaysShow(true);

      Task<LocationSettingsResponse> task =
          LocationServices.getSettingsClient(this)
              .checkLocationSettings(builder.build());

      // If the settings are already satisfied, onLocationUpdate asks for the single fix; otherwise
      // handleLocationError may show a dialog whose outcome comes back through onActivityResult.
      task.addOnSuccessListener(this::onLocationUpdate);

      task.addOnFailureListener(this, this::handleLocationError);

    } else {
      // Permission to access the location is missing.

      // request for permission
      requestPermissions(
          new String[] {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
          },
          locationPermissionRequestCode);
    }
  }

  private SearchView.OnQueryTextListener createQueryListener(final CursorAdapter suggestionAdapter) {
    return new SearchView.OnQueryTextListener() {
      // fills the suggestions with the merchants matching the query
      @Override
      public boolean onQueryTextChange(String query) {
        // An empty query leaves the previous suggestions in place.
        if (query.length() < 1) return false;
        Cursor cursor = searchMerchants(query);

        // changeCursor also closes the cursor it replaces.
        suggestionAdapter.changeCursor(cursor);

        return true;
      }

      @Override
      public boolean onQueryTextSubmit(String newText) {
        // Returning false leaves submission to SearchView's default handling.
        return false;
      }
    };
  }

  private SearchView.OnSuggestionListener createSuggestionListener(
      final CursorAdapter suggestionAdapter) {
    return new SearchView.OnSuggestionListener() {
      @Override
      public boolean onSuggestionSelect(int position) {
        return false;
      }

      // shows the picked merchant on the map and hides the keyboard
      @Override
      public boolean onSuggestionClick(int position) {
        // Without a map there are no markers to index, so the click is left unhandled.
        if (googleMap == null) return false;
        Cursor cursor = (Cursor) suggestionAdapter.getItem(position);
        // The _ID is the list position written by searchMerchants; it matches the current list
        // because onMerchantsLoaded drops the old suggestions whenever the list changes.
        int key = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID));
        Shop merchant = merchants.get(key);

        showMerchantDetails(merchant);
        moveCameraToMerchant(merchant);
        // markers shares the list order, so the same key selects this merchant's marker.
        markers.get(key).showInfoWindow();

        // Hides the soft keyboard for whichever view holds focus, then clears that focus.
        View view = MapMerchantsActivity.this.getCurrentFocus();
        if (view != null) {
          InputMethodManager imm =
              (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
          view.clearFocus();
        }

        return true;
      }
    };
  }

  private void collapseBottomSheet() {

    BottomSheetBehavior bottomSheetBehavior =
        BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
    // Sets state 5, the same value onCreate starts the sheet in; showMerchantDetails sets 3
    // instead.
    bottomSheetBehavior.setState(5);
  }

  private void showMerchantDetails(Shop merchant) {

    View bottomSheet = findViewById(R.id.bottom_sheet);

    TextView nameTextView = (TextView) bottomSheet.findViewById(R.id.shopName_textView);
    nameTextView.setText(merchant.getBusinessName());

    TextView categoryTextView = (TextView) bottomSheet.findViewById(R.id.category_name);
    // The category line shows the merchant's schedule text, the same value used in the second
    // suggestion column.
    categoryTextView.setText(merchant.getSchedule());

    TextView addressTextView = (TextView) bottomSheet.findViewById(R.id.address_textView);
    addressTextView.setText(merchant.getAddress());

    TextView dateTextView = (TextView) bottomSheet.findViewById(R.id.tv_date);
    // Opening hours are shown only while the merchant is open, and a closed merchant gets an empty
    // line; the status text, colour and dot switch on the same isOpen value.
    String text = merchant.isOpen() ? merchant.getOpenHours().toString() : "";
    dateTextView.setText(text);

    TextView statusTextView = bottomSheet.findViewById(R.id.tv_status);
    text = getString(merchant.isOpen() ? R.string.status_open : R.string.status_close);
    statusTextView.setText(text);
    statusTextView.setTextColor(
        getResources().getColor(merchant.isOpen() ? R.color.green : R.color.gray_border));
    statusTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
        AppCompatResources.getDrawable(
            getContext(),
            merchant.isOpen()
                    ? R.drawable.ic_circle_open
                    : R.drawable.ic_circle_closed),
        null,
        null,
        null);

    // The image is loaded from getCategory(); any failure, including running out of memory, is
    // swallowed so the text details still show.
    try {
      Picasso.get()
          .load(merchant.getCategory())
          .into((ImageView) bottomSheet.findViewById(R.id.shop_imageView));
    } catch (Exception | OutOfMemoryError ignored) {
    }

    BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
    bottomSheetBehavior.setState(3);

    // Replaced on every call, so tapping the sheet opens the merchant shown last.
    bottomSheet.setOnClickListener(v -> openShopDetails(merchant, v));
  }

  /** Checks the location settings; returns false so the map still handles the click. */
  private boolean onMyLocationButtonClick() {
    checkLocationSettings();
    return false;
  }

  private void onMerchantsLoaded(ArrayList<Shop> merchants, String errorBody) {
    // errorBody is not read, and the list is refilled in place rather than replaced.
    progressView.setVisibility(View.GONE);
    MapMerchantsActivity.this.merchants.clear();
    MapMerchantsActivity.this.merchants.addAll(merchants);
    // Suggestions built from the previous list no longer match its indexes.
    ((SearchView) findViewById(R.id.searchView)).getSuggestionsAdapter().changeCursor(null);
    // Does nothing before onMapReady, which then calls updateMarkers itself with this list.
    updateMarkers();
  }

  /**
   * Runs once the settings check succeeds; updates arrive on the main looper, so the callback can
   * move the camera directly, and setNumUpdates(1) stops them after one fix.
   */
  private void onLocationUpdate(LocationSettingsResponse result) {
    // request location updates
    locationClient.requestLocationUpdates(
        locationRequest, locationCallback, Looper.getMainLooper());
  }

  private void handleLocationError(Exception e) {

    // Only resolvable failures show the system dialog; other failures, or a dialog that fails to
    // launch, end the flow without feedback.
    if (e instanceof ResolvableApiException) {
      try {
        // the result is checked in onActivityResult()
        ResolvableApiException resolvable = (ResolvableApiException) e;
        resolvable.startResolutionForResult(this, resolutionRequestCode);
      } catch (IntentSender.SendIntentException sendEx) {
        // Ignore the error.
      }
    }
  }

  private void openShopDetails(Shop mShop, View v) {
    Intent intent = new Intent(MapMerchantsActivity.this, ShopDetailsActivity.class);
    // ShopDetailsActivity receives only the "shop_id" extra; the clicked view v is not read.
    intent.putExtra("shop_id", mShop.getId());
    startActivity(intent);
  }

  private boolean onMarkerClick(Marker marker) {

    // The tag is the Integer list position set in updateMarkers, read back through its text.
    Shop merchant = merchants.get(Integer.parseInt(marker.getTag().toString()));
    showMerchantDetails(merchant);

    moveCameraToMerchant(merchant);

    // Returning false also lets the map run its default marker handling.
    return false;
  }

  /**
   * Registered as the plain click listener in onMapReady, so any map tap outside a marker sets the
   * bottom sheet back through collapseBottomSheet.
   */
  private void onMapLongClick(LatLng latLng) {
    collapseBottomSheet();
  }

  private void moveCameraToMerchant(Shop merchant) {
    CameraUpdate cu =
        CameraUpdateFactory.newLatLngZoom(
            new LatLng(merchant.getLatitude(), merchant.getLongitude()), defaultZoom);
    // The camera update is always built, but it is only applied once the map exists.
    if (googleMap != null) googleMap.animateCamera(cu);
  }

  @Override
  protected void initViews() {

    SearchView searchView = findViewById(R.id.searchView);
    // Search stays disabled until onMapReady, because suggestion clicks need the map and its
    // markers.
    searchView.setEnabled(false);

    final String[] suggestColumns = {
      SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2
    };
    // Suggestion column TEXT_1 (business name) goes to textView_name and TEXT_2 (schedule) goes to
    // textView; the adapter has no cursor until the first query.
    final int[] to = {R.id.textView_name, R.id.textView};
    // NOTE: CursorAdapter that will be used in the onSuggestionListener
    final SimpleCursorAdapter suggestionAdapter =
        new SimpleCursorAdapter(
            MapMerchantsActivity.this,
            R.layout.item_search_sugg,
            null,
            suggestColumns,
            to,
            0);
    searchView.setSuggestionsAdapter(suggestionAdapter);

    // NOTE: check if the user selects a suggestion
    searchView.setOnSuggestionListener(createSuggestionListener(suggestionAdapter));
    searchView.setOnQueryTextListener(createQueryListener(suggestionAdapter));

    locationClient = LocationServices.getFusedLocationProviderClient(MapMerchantsActivity.this);
    // Priority 100 is high accuracy; one update, with a 20000 ms interval.
    locationRequest = LocationRequest.create().setPriority(100).setInterval(20000L);
    locationRequest.setNumUpdates(1);

    locationCallback =
        new LocationCallback() {
          @Override
          public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
              return;
            }
            // In these flows, every path to requestLocationUpdates starts from the my-location
            // button, which exists only after onMapReady, so googleMap is set by the time this
            // runs.
            for (Location location : locationResult.getLocations()) {
              // Update UI with location data
              if (location == null) continue;
              LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

              CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(currentLatLng, defaultZoom);
              googleMap.animateCamera(cu);
            }
          }
        };
  }

  @Override
  public void bindViews() {
    categoriesRecyclerView = findViewById(R.id.categories_recyclerView);
  }

  protected void loadMerchants() {

    // Searches with the category id selected in merchantsAdapter, so onCreate must create the
    // adapter first; the response goes to onMerchantsLoaded, which hides the progress view again.
    progressView.setVisibility(View.VISIBLE);

    CustomerApi.create(getActivity())
        .searchShops(
            merchantsAdapter.getSelectedId(),
            "",
            -1,
            MapMerchantsActivity.this::onMerchantsLoaded);
  }

  @Override
  public void onFilterSelected(NamedEntity category) {
    collapseBottomSheet();
    // Cancels pending ApiClient requests tagged "SearchActivity" before the new category load
    // starts.
    ApiClient.getInstance(getContext()).cancelAll("SearchActivity");
    loadMerchants();
  }

  protected void updateMarkers() {
    if (googleMap == null) return;
    // clear removes every marker, so a new markers list is started; image callbacks from the
    // previous round then fail the contains check below.
    googleMap.clear();
    markers = new ArrayList<>();

    LatLngBounds.Builder builder = new LatLngBounds.Builder();

    for (int i = 0; i < merchants.size(); i++) {
      Shop merchant = merchants.get(i);

      LatLng location = new LatLng(merchant.getLatitude(), merchant.getLongitude());
      // Add a marker for the merchant

      IconGenerator iconGenerator = new IconGenerator(getContext());
      View markerView =
          View.inflate(getContext(), R.layout.marker_shop, null);

      // Each marker gets its own generator and inflated view, because its image callback later
      // redraws that marker's icon from them.
      iconGenerator.setBackground(null);
      iconGenerator.setContentView(markerView);
      Marker marker =
          googleMap.addMarker(
              new MarkerOptions()
                  .position(location)
                  .title(merchant.getBusinessName())
                  );
      // The list position becomes the tag that onMarkerClick parses back.
      marker.setTag(i);
      // Draws the icon at once from the view without its image; onSuccess redraws it after Picasso
      // fills the ImageView.
      marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
      markers.add(marker);
      try {
        Picasso.get()
            .load(merchant.getCategory())
            // A fading image would still be transparent when onSuccess draws the icon.
            .noFade()
            .into(
                (ImageView) markerView.findViewById(R.id.imageView),
                new Callback() {
                  @Override
                  public void onSuccess() {
                    // Skips markers from an earlier round, since markers becomes a new list on
                    // every redraw.
                    if (markers.contains(marker)) {
                      marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
                    }
                  }

                  @Override
                  public void onError(Exception e) {}
                });
      } catch (Exception | OutOfMemoryError ignored) {
      }
      builder.include(location);
    }

    // LatLngBounds.Builder.build throws when no point was included, so an empty list leaves the
    // camera where it is.
    if (merchants.size() > 0) {
      LatLngBounds latlngBounds = builder.build();
      int width = getResources().getDisplayMetrics().widthPixels;
      int height = getResources().getDisplayMetrics().heightPixels;
      // The padding is 20% of the screen height on each side: a 2000 pixel tall screen gives 400
      // pixels.
      int padding = (int) (height * 0.2);

      // Passing the screen size explicitly lets this form work even before the map view has been
      // laid out.
      CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latlngBounds, width, height, padding);
      googleMap.animateCamera(cameraUpdate);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only an accepted resolution reruns the settings check; a cancelled dialog ends the location
    // flow.
    if (requestCode == resolutionRequestCode && resultCode == Activity.RESULT_OK) {
      checkLocationSettings();
    }
  }

  @Override
  public void onClick(View v) {}

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The layout is set before super.onCreate, and bindViews must have bound
    // categoriesRecyclerView before it is used below.
    setContentView(R.layout.activity_map_merchants);
    super.onCreate(savedInstanceState);

    AnalyticsHelper.trackScreen(this, "Merchants Map");
    setTitle(getString(R.string.merchants_list));

    // Without Play services, the category adapter, the map and the merchant load are never set up.
    if (!checkPlayServices()) return;

    // "categories" and "selected_cat_id" come from the starting intent; the selected id defaults
    // to 0.
    merchantsAdapter =
        new FilterAdapter(
            (ArrayList<NamedEntity>) getIntent().getSerializableExtra("categories"),
            getIntent().getIntExtra("selected_cat_id", 0));
    merchantsAdapter.setListener(this);
    categoriesRecyclerView.setAdapter(merchantsAdapter);
    categoriesRecyclerView.scrollToPosition(merchantsAdapter.getSelectedIndex());

    SupportMapFragment mapFragment =
        (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
    // onMapReady arrives asynchronously, before or after the merchant response.
    mapFragment.getMapAsync(this);

    BottomSheetBehavior bottomSheetBehavior =
        BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
    // The sheet starts in state 5, the same state collapseBottomSheet sets, until a merchant is
    // picked.
    bottomSheetBehavior.setState(5);

    loadMerchants();

    new AnalyticsEvents(this).logScreenView("MapMerchantsActivity");
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    // locationClient stays null if initViews never ran; this removes only updates that were
    // requested through locationCallback.
    if (locationClient != null) {
      locationClient.removeLocationUpdates(locationCallback);
    }
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Every result must be granted. The request code tells which flow to resume: enabling the
    // map layer, or the settings check.
    boolean granted = grantResults.length > 0;
    for (int result : grantResults) {
      if (result != PackageManager.PERMISSION_GRANTED) granted = false;
    }
    if (granted) {

      if (requestCode == locationPermissionRequestCodeAlt) {

        enableMyLocation();
      } else if (requestCode == locationPermissionRequestCode) {

        checkLocationSettings();
      }
    }
  }

  @Override
  public void onMapReady(GoogleMap map) {

    googleMap = map;

    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));

    // When location permission is missing, this requests it instead of enabling the layer.
    enableMyLocation();

    googleMap.setOnMarkerClickListener(this::onMarkerClick);
    googleMap.setOnMapClickListener(this::onMapLongClick);

    // Draws merchants that may have loaded before the map was ready.
    updateMarkers();

    findViewById(R.id.searchView).setEnabled(true);
  }
}
