/*
 * Checks CarloPreferences against the Robolectric application. Saving a FriendsViewModel with a
 * nonzero id makes the preferences report a login and return that user's token. Id zero counts as
 * logged out. Logout drops the user but keeps the sign-up email and language. A stored user
 * reloads with a zero balance when saved without one, and keeps its verified-email flag.
 */
package com.velrelin.carlo.views.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.FriendsViewModel;

import com.velrelin.carlo.AppHost;

/** Who counts as logged in, and what logout keeps. */
@RunWith(RobolectricTestRunner.class)
public class CarloPreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test instance from the Robolectric application; the first test's opening
     * asserts depend on no user being stored at that point.
     */
    private final CarloPreferences preferences = CarloPreferences.getInstance(context);

    @Before
    public void startHost() {
        // Runs before every test, so the providers are up before any preference is read or
        // written.
        AppHost.startProviders();
    }

    /**
     * The token is derived from the id, so user(12) carries "token-12", which
     * aStoredUserIdMeansLoggedIn reads back through getServerToken.
     */
    private FriendsViewModel user(int id) {
        FriendsViewModel user = new FriendsViewModel();
        user.setId(id);
        user.setToken("token-" + id);
        user.setFirstName("Ann");
        return user;
    }

    @Test
    public void aStoredUserIdMeansLoggedIn() {
        assertFalse(preferences.isLoggedIn());
        assertEquals("", preferences.getServerToken());
        preferences.saveUser(user(12));
        assertTrue(preferences.isLoggedIn());
        assertEquals("token-12", preferences.getServerToken());
        assertEquals("Ann", preferences.getLoggedInUser().getFirstName());
    }

    @Test
    public void userIdZeroIsLoggedOutAndHasNoToken() {
        // A user is stored here, yet id zero still reads as logged out with an empty token: the id
        // alone decides.
        preferences.saveUser(user(0));
        assertFalse(preferences.isLoggedIn());
        assertEquals("", preferences.getServerToken());
    }

    @Test
    public void logoutClearsTheUserButKeepsSignUpEmailAndLanguage() {
        preferences.saveUser(user(5));
        preferences.saveUserEmail("ann@mail.example");
        preferences.saveLanguage("fr");
        // Email and language are saved through their own setters, apart from the user, and the
        // asserts below expect only the user to be dropped.
        preferences.logout();
        assertFalse(preferences.isLoggedIn());
        assertEquals("", preferences.getServerToken());
        assertEquals("ann@mail.example", preferences.getUserEmail());
        assertEquals("fr", preferences.getLanguage());
    }

    @Test
    public void aUserSavedWithoutABalanceStillLoadsWithZero() {
        FriendsViewModel user = user(7);
        user.setBalance(null);
        preferences.saveUser(user);
        // signum() is zero only for a BigDecimal equal to zero; a null balance on reload would
        // throw here instead of passing.
        assertEquals(0, preferences.getLoggedInUser().getBalance().signum());
    }

    @Test
    public void theVerifiedEmailFlagComesBackWithTheStoredUser() {
        FriendsViewModel user = user(8);
        user.setEmailVerified(true);
        preferences.saveUser(user);
        assertTrue(preferences.getLoggedInUser().isEmailVerified());
    }
}
