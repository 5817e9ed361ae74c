package com.velrelin.carlo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.velrelin.carlo.views.CarloUser.CarloGuidActivity;
import com.velrelin.carlo.views.CarloUser.CityActivity;
import com.velrelin.carlo.views.CarloUser.HomeActivity;
import com.velrelin.carlo.views.CarloUser.OnBoardingActivity;
import com.velrelin.carlo.views.CarloUser.SignInActivity;
import com.velrelin.carlo.views.CarloUser.StartActivity;
import com.velrelin.carlo.views.Other.AdActivity;
import com.velrelin.carlo.views.settings.SettingsActivity;
import com.velrelin.carlo.views.Utils.CarloPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import api.customer.CommonRequest;
import api.customer.CustomerApi;
import app.model.FriendsViewModel;
import app.model.PaymentDetailsViewModel;
import app.model.PaymentProvider;

/** The program's start: the screen it lands on, the end of a dead session, and the city choice (jobs.md A1, A3). */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Waits for every open request after each test, since the app's queue outlives the test and a
     * late answer would reach the next one's setup.
     */
    @Rule
    public final TestRule answered = Backend.answeredAfterEachTest();

    private final Context app = RuntimeEnvironment.getApplication();
    private final CarloPreferences preferences = CarloPreferences.getInstance(app);

    @Before
    public void setUp() {
        Backend.start();
        AppHost.startProviders();
    }

    /**
     * City "1" is the id the sign-ups below pass as cityId, so the stored user and the chosen city
     * agree.
     */
    private void chooseBarcelona() {
        AppHost.chooseCity("1", "Barcelona", "es");
    }

    /** Signs a new customer up through CustomerApi and returns the user the stand-in sends. */
    private FriendsViewModel signUp(String firstName, String cityId) {
        // A random e-mail gives a fresh account on every run, since check_mail refuses an address
        // that already has one; the phone is left empty.
        return Backend.signUp("start-" + UUID.randomUUID() + "@mail.example", "", "secret123", firstName, cityId);
    }

    @Test
    public void startWithoutUserLandsOnOnboardingThenStart() {
        chooseBarcelona();

        Activity onboarding = AppHost.launch();
        assertTrue(onboarding instanceof OnBoardingActivity);
        onboarding.findViewById(R.id.start_button).performClick();
        assertTrue(AppHost.follow(onboarding) instanceof StartActivity);
        // Reaching the start screen from the carousel leaves no one signed in.
        assertFalse(preferences.isLoggedIn());
    }

    @Test
    public void startWithStoredUserLandsOnHomeWithProfile() {
        chooseBarcelona();
        FriendsViewModel user = signUp("Ada", "1");
        user.setFirstName("Stale");
        preferences.saveUser(user);

        Activity screen = AppHost.launch();

        assertTrue(screen instanceof HomeActivity);
        // onResume's getProfile stores the stand-in's account; the wallet tab greets it by name (home_page).
        Backend.await(() -> "Ada".equals(preferences.getLoggedInUser().getFirstName()));
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // Only the end of the title is checked, the name after the comma, so the greeting in front
        // may vary.
        Backend.await(() -> String.valueOf(toolbar.getTitle()).endsWith(", Ada"));
    }

    /** get_ad: the stand-in's ad for the customer's city comes up over the home screen, once per customer. */
    @Test
    public void homeStartShowsTheCityAdOnce() {
        AppHost.chooseCity("2", "Valladolid", "val");
        preferences.saveUser(signUp("Cas", "2"));

        Activity first = AppHost.launch();

        assertTrue(first instanceof AdActivity);
        assertEquals("Cashback in Valladolid", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        // A second launch for the same customer skips the ad and lands on Home, because the ad is
        // shown once per customer.
        assertTrue(AppHost.launch() instanceof HomeActivity);
    }

    @Test
    public void unknownSessionTokenEndsSessionOnStart() {
        chooseBarcelona();
        FriendsViewModel user = signUp("Bob", "1");
        user.setToken("no-such-session");
        preferences.saveUser(user);

        Activity screen = AppHost.launch();

        assertTrue(screen instanceof OnBoardingActivity);
        assertFalse(preferences.isLoggedIn());
    }

    @Test
    public void firstStartAsksForCityAndStoresThePickedOne() {
        // No city is stored, so the first start stops at the city choice.
        Activity screen = AppHost.launch();

        assertTrue(screen instanceof CityActivity);
        RecyclerView list = screen.findViewById(R.id.city_recyclerView);
        Backend.await(() -> list.getAdapter().getItemCount() == 2);
        // Without a measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Position 1 is the second city, which the asserts below show to be Valladolid (id "2",
        // code "val").
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        screen.findViewById(R.id.button_submit).performClick();

        assertEquals("val", preferences.getSelectedCity().getCode());
        assertEquals("2", preferences.getSelectedCity().getId());
        assertTrue(screen.isFinishing());
        // The city screen closes with RESULT_OK, which tells the screen that started it that a
        // city was picked.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** The signed-out start's carousel: its pages, the chosen city, and its "sign in" button. */
    @Test
    public void onboardingCarouselAdvancesAndLeadsToSignIn() {
        chooseBarcelona();
        Activity onboarding = AppHost.launch();
        ViewPager2 pager = onboarding.findViewById(R.id.onboarding_pager);
        TextView title = onboarding.findViewById(R.id.title_text);

        // Jumping without smooth scrolling changes the page at once; idling the looper then runs
        // the pager's page-change callbacks before the color is read.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLACK, title.getCurrentTextColor());
        assertEquals("Barcelona", ((TextView) onboarding.findViewById(R.id.city_name)).getText().toString());

        onboarding.findViewById(R.id.sign_in_button).performClick();
        // The sign-in button only starts SignInActivity; the test checks the started intent and
        // does not open it.
        assertEquals(SignInActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
    }

    /** Home, profile tab, menu "settings", "help", then the guide button (GetHelpSettings). */
    @Test
    public void guideOpensFromHelpSettingsAndCloses() {
        chooseBarcelona();
        preferences.saveUser(signUp("Guide", "1"));
        Activity home = AppHost.launch();
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottom_profile);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(home).clickMenuItem(R.id.action_settings);

        // The started intent is opened directly rather than followed, since getNextStartedActivity
        // has already taken it from the queue.
        Activity settings = AppHost.open(shadowOf(home).getNextStartedActivity());
        RecyclerView items = settings.findViewById(R.id.recyclerView);
        // Lays the settings list out so its rows are bound; position 1 is the help entry that
        // shows the guide button.
        items.measure(0, 0);
        items.layout(0, 0, 1000, 2000);
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.guideButton).performClick();

        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(CarloGuidActivity.class.getName(), started.getComponent().getClassName());
        Activity guide = AppHost.open(started);
        // The guide opens on its second page (index 1), not its first.
        assertEquals(1, ((ViewPager2) guide.findViewById(R.id.view_pager)).getCurrentItem());
        guide.findViewById(R.id.close_text).performClick();
        assertTrue(guide.isFinishing());
    }
}
