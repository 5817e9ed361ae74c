/*
 * Drives the merchants features end to end under Robolectric: a Barcelona customer is signed up,
 * the app is launched, and the tests walk the merchants tab, its map screen, a shop's page and
 * quick pay against the backend started in setUp. After each click that starts a screen,
 * AppHost.follow yields the new activity, and conditions that depend on answers from the backend
 * are handed to Backend.await. Private helpers read what the tests assert on. shown lays the shop
 * list out and collects names, markerRows reads the first child of the map fragment's view, and
 * camera reads the GoogleMap camera through getMapAsync. Every test depends on setUp having
 * started the backend and providers first.
 */
package com.velrelin.carlo.views.CarloUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.velrelin.carlo.AppHost;
import com.velrelin.carlo.Backend;
import com.velrelin.carlo.R;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.payment.PaymentProcessActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import app.model.Shop;

/** Merchants jobs from the program's start: the merchants tab, the map, a shop's page and its quick pay (jobs.md A5). */
@RunWith(RobolectricTestRunner.class)
public class MerchantsJobsTest {
    /**
     * Rule from Backend wrapped around every test; what it checks after each test is decided in
     * Backend.
     */
    @Rule
    public final TestRule answered = Backend.answeredAfterEachTest();

    /**
     * Expected order of the Fashion category's shops, compared with equals against both the
     * filtered list and the map's marker titles, so order and count both matter.
     */
    private static final List<String> FASHION = Arrays.asList("Stoffen Studio", "Jas & Co", "Schoen Straat", "Denim Dam",
            "Vintage Vondel", "Hoed Huis");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared preferences singleton for the application context; signedUp writes the signed-up user
     * into it before the app is launched.
     */
    private final CarloPreferences preferences = CarloPreferences.getInstance(app);

    @Before
    public void setUp() {
        // Runs before every test so each test starts with the backend and providers ready; the
        // helpers below depend on it.
        Backend.start();
        AppHost.startProviders();
    }

    @Test
    public void merchantsTabListsTheCitysShopsTwentyToAPageAndTheNextPageAtTheEnd() {
        RecyclerView shops = openMerchants(home());

        assertEquals(21, shops.getAdapter().getItemCount()); // a page of 20, then the loading row
        shown(shops); // the list's end comes into sight
        // Calling shown lays out every row including the loading row, which lets the list ask for
        // its next page; the await then passes once the four extra shops arrive, making 24 with no
        // loading row left.
        Backend.await(() -> shops.getAdapter().getItemCount() == 24);

        // Laying the list out again here picks up the rows bound from the second page; rows
        // without a shop name view are skipped by shown.
        List<String> names = shown(shops);
        assertEquals(24, names.size());
        assertEquals("Koffie Kade", names.get(0));
        assertEquals("Papier Plaats", names.get(23));
        assertFalse(names.contains("Domstad Deli")); // a shop of Valladolid
    }

    @Test
    public void categoryChipAndSearchNarrowTheListAndNoMatchShowsTheEmptyText() {
        Activity home = home();
        RecyclerView shops = openMerchants(home);

        // chip finds the category only among chips that are already laid out, and throws if it is
        // missing.
        chip(home, "Fashion").performClick();
        // Filtering is asynchronous, so the list is polled until it shows exactly the six Fashion
        // shops in order.
        Backend.await(() -> shown(shops).equals(FASHION));

        SearchView search = home.findViewById(R.id.searchView);
        // The query is combined with the Fashion chip, so a match by tag still has to fall inside
        // that category.
        search.setQuery("hats", false); // a tag of the shop
        Backend.await(() -> shown(shops).equals(Arrays.asList("Hoed Huis")));

        search.setQuery("soap", false); // a shop of another category
        // Empty results show the no-data text and leave the adapter with zero items rather than a
        // loading row.
        Backend.await(() -> home.findViewById(R.id.textView_nodata).getVisibility() == View.VISIBLE);
        assertEquals(0, shops.getAdapter().getItemCount());
    }

    @Test
    public void mapShowsAMarkerPerShopOfTheCategoryAndAMarkersSheetOpensTheShop() {
        Activity home = home();
        RecyclerView shops = openMerchants(home);
        // The chip is chosen on the list first, and the map is expected to carry the same category
        // over, as the marker check below shows.
        chip(home, "Fashion").performClick();
        Backend.await(() -> shown(shops).equals(FASHION));

        Activity map = openMap(home);
        Backend.await(() -> markers(map).equals(FASHION));
        // Markers are rows of the map's view, so clicking a row stands for tapping that marker.
        marker(map, "Denim Dam").performClick();

        View sheet = map.findViewById(R.id.bottom_sheet);
        assertEquals("Denim Dam", ((TextView) sheet.findViewById(R.id.shopName_textView)).getText().toString());
        assertEquals("Damrak 70", ((TextView) sheet.findViewById(R.id.address_textView)).getText().toString());
        // Camera target equals Denim Dam's coordinates, so selecting the marker also centred the
        // map on it.
        assertEquals(new LatLng(52.3747, 4.896), camera(map).target);
        sheet.performClick();
        // Clicking the bottom sheet starts the shop's page; follow returns that newly started
        // activity.
        Activity shop = AppHost.follow(map);
        assertTrue(shop instanceof ShopDetailsActivity);
        Backend.await(() -> "Denim Dam".equals(text(shop, R.id.tv_name)));
    }

    @Test
    public void mapSuggestionShowsTheShopAndMyLocationButtonMovesToTheDevice() {
        Activity map = openMap(openMerchantsTab());
        // Without a category chosen the map shows all 24 shops of the city, the same count the
        // list reaches after its second page.
        Backend.await(() -> markers(map).size() == 24);

        SearchView search = map.findViewById(R.id.searchView);
        // The query "hoed" matches Hoed Huis, which the suggestion list then offers at position 0.
        search.setQuery("hoed", false);
        ((SearchView.SearchAutoComplete) search.findViewById(R.id.search_src_text)).getOnItemClickListener()
                .onItemClick(null, null, 0, 0); // the first suggestion
        assertEquals("Hoed Huis", text(map, R.id.shopName_textView));
        assertEquals(new LatLng(52.3687, 4.89), camera(map).target);
        assertTrue(marker(map, "Hoed Huis").isSelected()); // its info window

        // The map asked for the location permission when it was ready; the customer grants it.
        Backend.await(() -> shadowOf(map).getLastRequestedPermission() != null);
        // Robolectric records the last permission request, and its codes and permissions are
        // replayed into onRequestPermissionsResult as Android would deliver them.
        ShadowActivity.PermissionsRequest request = shadowOf(map).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // One grant is passed per requested permission; the grant array's length has to match the
        // requested permissions array.
        map.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.3731);
        here.setLongitude(4.8926);
        // Simulated GPS fix that the my-location button should move the camera to.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);

        // The my-location button is found by the tag the map view gives it.
        mapView(map).findViewWithTag("GoogleMapMyLocationButton").performClick();
        Backend.await(() -> camera(map).target.equals(new LatLng(52.3731, 4.8926)));
    }

    @Test
    public void shopPageShowsTheShopItsHoursAndOpensItsMapAndDialer() {
        // openFirstShop opens Koffie Kade, whose fixture data the assertions below read.
        Activity shop = openFirstShop();

        assertEquals("Food & drinks", text(shop, R.id.tv_category));
        assertEquals("Prinsengracht 12", text(shop, R.id.shopLocation_textView));
        assertEquals("5% cashback", text(shop, R.id.cashBackText));
        assertEquals("Coffee from our own roastery, with fresh cake every morning.", text(shop, R.id.desc_textView));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.btn_send_money).getVisibility());
        // The week's days, today's chosen, with today's opening hours (the café's: two spans on Monday, else one).
        int today = LocalDate.now().getDayOfWeek().getValue() - 1;
        // The hours list gets its adapter only after the shop's hours arrive, so the spinner and
        // row checks wait for it.
        Backend.await(() -> ((RecyclerView) shop.findViewById(R.id.rv_times)).getAdapter() != null);
        assertEquals(today, ((android.widget.Spinner) shop.findViewById(R.id.spinner_days)).getSelectedItemPosition());
        // Monday (index 0) shows two opening spans, so two rows; any other day shows one.
        assertEquals(today == 0 ? 2 : 1, ((RecyclerView) shop.findViewById(R.id.rv_times)).getAdapter().getItemCount());

        shop.findViewById(R.id.call_button).performClick();
        // getNextStartedActivity takes the intent the shop page started; the dialer itself is
        // never launched.
        Intent dial = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+31201234501", dial.getDataString());

        // Clicking the mini map's view opens the full map screen showing only this shop.
        mapView(shop).performClick(); // the mini map, on the shop
        Activity map = AppHost.follow(shop);
        assertTrue(map instanceof MapActivity);
        Backend.await(() -> markers(map).equals(Arrays.asList("Koffie Kade")));
        // Camera target is Koffie Kade's location, the same coordinates used in the directions
        // link below.
        assertEquals(new LatLng(52.3731, 4.8836), camera(map).target);
    }

    @Test
    public void shopContactsOpenTheirAppsAndDirectionsNeedTheMapsApp() {
        Activity shop = openFirstShop();

        shop.findViewById(R.id.tv_website).performClick();
        // Each getNextStartedActivity call consumes one started intent, so the three contact
        // clicks are checked in the order they were made.
        assertEquals("https://koffiekade.example", shadowOf(shop).getNextStartedActivity().getDataString());
        shop.findViewById(R.id.shopInsta_imageView).performClick();
        assertEquals("https://instagram.com/koffiekade", shadowOf(shop).getNextStartedActivity().getDataString());
        shop.findViewById(R.id.email_button).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser intent does, so
        // the address is read from the inner intent.
        Intent email = shadowOf(shop).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hallo@koffiekade.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        shop.findViewById(R.id.directions_textView).performClick();
        // Idling the main looper lets the snackbar be shown before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        // With no Maps activity known to the package manager, the directions click shows this
        // error instead of starting anything.
        assertEquals("An error occurred, Can't open Google maps app", text(shop, com.google.android.material.R.id.snackbar_text));
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("http");
        // Registers the Maps component with an http VIEW filter so the second directions click can
        // resolve to it and is started.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, links);
        shop.findViewById(R.id.directions_textView).performClick();
        // Directions link built from the shop's coordinates and name.
        assertEquals("http://maps.google.com/maps?q=loc:52.3731,4.8836 Koffie Kade", shadowOf(shop).getNextStartedActivity().getDataString());
    }

    /** Papier Plaats has no QR code (no quick pay), no cashback, no contacts and no description. */
    @Test
    public void shopWithoutQrCodeCashbackOrContactsHidesQuickPayTheBadgeAndTheContactRow() {
        // Reuses the signed-up home with the merchants tab open; the search below narrows to the
        // one shop without extras.
        Activity home = openMerchantsTab();
        RecyclerView shops = home.findViewById(R.id.shops_recyclerView);
        ((SearchView) home.findViewById(R.id.searchView)).setQuery("papier", false);
        Backend.await(() -> shown(shops).equals(Arrays.asList("Papier Plaats")));
        // The only child is Papier Plaats, so clicking child 0 opens it.
        shops.getChildAt(0).performClick();
        Activity shop = AppHost.follow(home);
        Backend.await(() -> "Papier Plaats".equals(text(shop, R.id.tv_name)));

        for (int part : new int[] {R.id.btn_send_money, R.id.containerLayout, R.id.containerCashback, R.id.social_layout,
                R.id.tv_website, R.id.desc_textView}) {
            // Each listed part is hidden with GONE, not INVISIBLE, so it takes no space on the
            // page.
            assertEquals(View.GONE, shop.findViewById(part).getVisibility());
        }
    }

    @Test
    public void quickPayOpensThePaymentForTheShop() {
        Activity shop = openFirstShop();

        shop.findViewById(R.id.btn_send_money).performClick();
        // Quick pay starts the payment screen; the shop and transaction type travel as intent
        // extras.
        Activity payment = AppHost.follow(shop);

        assertTrue(payment instanceof PaymentProcessActivity);
        // The shop is passed as a Serializable Shop under "shop"; Koffie Kade's id is 1.
        assertEquals(1, ((Shop) payment.getIntent().getSerializableExtra("shop")).getId());
        assertEquals("Quick pay", payment.getIntent().getStringExtra("transaction_type"));
    }

    /** A shop's link (by its referral code) opens it in the customer's city and is refused for another city. */
    @Test
    public void shopLinkOpensItsShopOnlyInTheCustomersCity() {
        // Customer's city is Barcelona with code "es", which the link's city_code is compared
        // against.
        signedUp();

        // city_code=es matches the customer's city, so the shop page stays open and loads Stoffen
        // Studio.
        Activity shop = launchWithLink("https://invite.example/shop?shop_referral_code=STOF10&city_code=es");
        assertTrue(shop instanceof ShopDetailsActivity);
        Backend.await(() -> "Stoffen Studio".equals(text(shop, R.id.tv_name)));

        // Each frame of the screens' animations moves the clock on; the customer keeps messages up for two minutes
        // (the accessibility setting "time to take action"), so the refusal's snackbar is still there when read.
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE)).setNonInteractiveUiTimeout(120000);
        // city_code=utr differs from the customer's "es", so the page is refused and finishes.
        Activity refused = launchWithLink("https://invite.example/shop?shop_referral_code=DOM5&city_code=utr");
        assertTrue(refused instanceof ShopDetailsActivity);
        assertTrue(refused.isFinishing());
        TextView message = refused.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("This link is not valid for your city.", message.getText().toString());
        // Refused page never loads the shop, so its name view stays empty.
        assertEquals("", text(refused, R.id.tv_name));
    }

    /** A customer of Barcelona, signed up and stored on the device (as after an earlier sign-in). */
    private void signedUp() {
        // Chooses the city before the user is stored, matching the order of a real sign-in.
        AppHost.chooseCity("1", "Barcelona", "es");
        // A random UUID makes the address unique, so repeated sign-ups in one run never hit an
        // already registered e-mail.
        preferences.saveUser(Backend.signUp("shop-" + UUID.randomUUID() + "@mail.example", "", "secret123", "Mia", "1"));
    }

    /** The signed-up customer starts the app: the home screen. */
    private Activity home() {
        signedUp();
        // Launching after the user is saved is what sends the app to Home instead of the sign-in
        // flow.
        Activity home = AppHost.launch();
        // On failure the message lists the screen reached and its texts, showing where the launch
        // ended up instead.
        assertTrue(home + " " + AppHost.texts(home), home instanceof HomeActivity);
        return home;
    }

    private Activity openMerchantsTab() {
        Activity home = home();
        // Returns Home rather than the list, for tests that look up views on Home themselves.
        openMerchants(home);
        return home;
    }

    /** The merchants tab of the bottom navigation, once its first page of shops is in. */
    private static RecyclerView openMerchants(Activity home) {
        home.findViewById(R.id.bottom_merchants).performClick();
        // Idling lets the tab switch and its fragment's views settle before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView shops = home.findViewById(R.id.shops_recyclerView);
        // A count above zero means the first page, or at least its loading row, has arrived.
        Backend.await(() -> shops.getAdapter().getItemCount() > 0);
        return shops;
    }

    /** The merchants tab's map action, shown once the categories are in. */
    private static Activity openMap(Activity home) {
        // The map action is visible only after the categories load, so it is asserted before
        // clicking.
        assertTrue(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_map).isVisible());
        // Robolectric's clickMenuItem dispatches the toolbar action as if it were tapped.
        shadowOf(home).clickMenuItem(R.id.action_map);
        Activity map = AppHost.follow(home);
        assertTrue(map instanceof MapMerchantsActivity);
        return map;
    }

    /** The first shop of the merchants tab, tapped: its page, once loaded. */
    private Activity openFirstShop() {
        Activity home = openMerchantsTab();
        RecyclerView shops = home.findViewById(R.id.shops_recyclerView);
        // Uses the view holder at adapter position 0 rather than the first laid-out child, so it
        // is the first shop by data order.
        shops.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity shop = AppHost.follow(home);
        assertTrue(shop instanceof ShopDetailsActivity);
        Backend.await(() -> "Koffie Kade".equals(text(shop, R.id.tv_name)));
        return shop;
    }

    /** Starts the app as Play services does for a tapped dynamic link: the launcher intent carrying the link. */
    private Activity launchWithLink(String link) {
        // Launcher intent of this app, as the home screen would start it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The link is the only meaningful field set in DynamicLinkData, serialized under the extra
        // key the Dynamic Links library reads from the launching intent.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(null, link, 0, 0L, null, null), launcher,
                "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        // open starts the launcher activity and follow returns the screen it forwards to, here the
        // shop page.
        return AppHost.follow(AppHost.open(launcher));
    }

    private static View chip(Activity screen, String name) {
        RecyclerView chips = screen.findViewById(R.id.categories_recyclerView);
        // Only laid-out children are searched, so a chip scrolled out of view is reported as
        // missing.
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (name.equals(((TextView) chips.getChildAt(i).findViewById(R.id.filterName_textView)).getText().toString())) {
                return chips.getChildAt(i);
            }
        }
        // Failing with the chip's name shows which category was not on screen.
        throw new AssertionError("no category " + name);
    }

    /** Lays the list out on a screen tall enough for all its rows (its end comes into sight) and reads their names. */
    private static List<String> shown(RecyclerView list) {
        // Exact 1000 by 40000 pixel specs make every row fit, so RecyclerView binds all items
        // instead of only the visible ones.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 40000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.shopName_textView);
            // The loading row has no shop name view and is skipped, so 21 items yield 20 names.
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /** The titles of the markers on the screen's map (a row each on the maps stand-in's view). */
    private static List<String> markers(Activity screen) {
        List<String> titles = new ArrayList<>();
        // Each marker row is a TextView whose text is the marker's title.
        for (View row : markerRows(screen)) titles.add(((TextView) row).getText().toString());
        return titles;
    }

    private static View marker(Activity screen, String title) {
        // Returns the first row with that title, or fails naming the marker.
        for (View row : markerRows(screen)) if (title.equals(((TextView) row).getText().toString())) return row;
        throw new AssertionError("no marker " + title);
    }

    private static List<View> markerRows(Activity screen) {
        // Marker rows are the children of the first child of the map's view.
        ViewGroup rows = (ViewGroup) mapView(screen).getChildAt(0);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) out.add(rows.getChildAt(i));
        return out;
    }

    /** The view of the screen's map, as the maps renderer (here its stand-in) draws it. */
    private static ViewGroup mapView(Activity screen) {
        // The fragment's root is a ViewGroup whose first child is the map's drawn view.
        return (ViewGroup) ((ViewGroup) mapFragment(screen).getView()).getChildAt(0);
    }

    /** The camera of the screen's map, read through the library's own GoogleMap. */
    private static CameraPosition camera(Activity screen) {
        // AtomicReference holds the camera because the async callback can only write to an
        // effectively final variable.
        AtomicReference<CameraPosition> camera = new AtomicReference<>();
        mapFragment(screen).getMapAsync(map -> camera.set(map.getCameraPosition()));
        // The callback may run later, so the reference is polled until it is set.
        Backend.await(() -> camera.get() != null);
        return camera.get();
    }

    private static SupportMapFragment mapFragment(Activity screen) {
        // Casts to FragmentActivity, so it only works on screens that host the map fragment with
        // id map.
        return (SupportMapFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.map);
    }

    private static String text(Activity screen, int id) {
        // Cast fails with ClassCastException if the id is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
