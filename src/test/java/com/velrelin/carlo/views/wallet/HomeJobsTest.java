/*
 * Drives the app's home screen under Robolectric, from launch or sign-in through the wallet tab
 * and the screens it opens, against the backend that setUp starts. A lifecycle callback keeps the
 * latest HomeActivity in the home field, so helpers can reach it even when launch returned an ad,
 * update or story screen on top of it. Tests make an account with signUp, or with storeUser, which
 * also saves the user in preferences so launch skips sign-in. startHome or awaitWallet then wait
 * until the wallet tab has loaded. Screens that home starts are read from its shadow's queue of
 * started intents, and their results go back through returnToHome.
 */
package com.velrelin.carlo.views.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.google.firebase.messaging.RemoteMessage;
import com.velrelin.carlo.AppHost;
import com.velrelin.carlo.Backend;
import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.MyFirebaseMessagingService;
import com.velrelin.carlo.views.CarloUser.ForceUpdateActivity;
import com.velrelin.carlo.views.CarloUser.HomeActivity;
import com.velrelin.carlo.views.CarloUser.InviteFriendsActivity;
import com.velrelin.carlo.views.CarloUser.SendMoneyActivity;
import com.velrelin.carlo.views.CarloUser.ShopDetailsActivity;
import com.velrelin.carlo.views.Fragments.MerchantsFragment;
import com.velrelin.carlo.views.Fragments.MyPurchasesFragment;
import com.velrelin.carlo.views.Fragments.ProfileFragment;
import com.velrelin.carlo.views.Other.AdActivity;
import com.velrelin.carlo.views.SDD.SDDActivity;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.payment.PaymentProcessActivity;
import com.velrelin.carlo.views.wallet.stories.FullScreenStoryPagerFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.UUID;

import stubs.backend.StandIn;

/** The home screen and its wallet tab, from the program's start (jobs.md A1, A4). */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    @Rule
    public final TestRule answered = Backend.answeredAfterEachTest();

    /**
     * One password for every account made here, so AppHost.signIn can use it with any e-mail that
     * signUp returns.
     */
    private static final String PASSWORD = "secret123";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests read what the app stored through this: the saved user and its wallets, the blocked
     * flag and the dynamic link.
     */
    private final CarloPreferences preferences = CarloPreferences.getInstance(app);
    /** The last home screen the app created, under whatever screen it opened on top. */
    private HomeActivity home;

    @Before
    public void setUp() {
        // The backend and the providers must be up before any test launches a screen, which is why
        // both start here rather than in the tests.
        Backend.start();
        AppHost.startProviders();
        // Only onActivityCreated does work; each HomeActivity created replaces the field's value,
        // and the other callbacks are empty because the interface requires them.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                if (activity instanceof HomeActivity) home = (HomeActivity) activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** A new account in the city of this id, made as the app's sign-up does; returns its e-mail. */
    private String signUp(String firstName, String cityId) {
        // A random UUID keeps e-mails apart, so two accounts made in one test, such as a friend
        // and the user, never collide.
        String email = "home-" + UUID.randomUUID() + "@mail.example";
        Backend.signUp(email, "", PASSWORD, firstName, cityId);
        return email;
    }

    /** A device in Barcelona that keeps the user of a new account signed in, as after an earlier sign-in. */
    private String storeUser(String firstName, String cityId) {
        // The device's city is set before the user is saved, and the account's own city id is
        // passed to Backend.signUp separately.
        AppHost.chooseCity("1", "Barcelona", "es");
        String email = "home-" + UUID.randomUUID() + "@mail.example";
        // The value Backend.signUp returns is what preferences keep; accounts made with signUp
        // alone are not saved and must go through AppHost.signIn.
        preferences.saveUser(Backend.signUp(email, "", PASSWORD, firstName, cityId));
        return email;
    }

    /** Starts the app and waits until its wallet tab shows what home_page sent. */
    private void startHome() {
        // Fails unless launch lands on HomeActivity; tests that expect an ad or update screen
        // first call AppHost.launch directly.
        assertTrue(AppHost.launch() instanceof HomeActivity);
        awaitWallet();
    }

    /** Waits until the wallet tab shows what home_page sent. */
    private void awaitWallet() {
        // Runs posted main-thread work first, so the navigation to the first tab is committed
        // before polling starts.
        idle();
        // Polls until the primary navigation fragment is a WalletFragment whose progress bar is
        // GONE, which marks the end of loading.
        Backend.await(() -> shownTab(home) instanceof WalletFragment
                && shownTab(home).requireView().findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // Layout after loading gives the RecyclerViews children, which later lookups by child
        // index or adapter position need.
        AppHost.layOut(home);
    }

    private static void idle() {
        // Runs every main-looper task that is due now; posted work such as fragment commits or
        // click results waits until a test calls this.
        shadowOf(Looper.getMainLooper()).idle();
    }


    private static Fragment shownTab(FragmentActivity activity) {
        // The screen's NavHostFragment sits under R.id.fragment, and the tab on show is its child
        // manager's primary navigation fragment.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static int tab(Activity activity) {
        // Tests compare this destination id with the bottom-bar item ids, so each tab's
        // destination must share its menu item's id.
        return Navigation.findNavController(activity, R.id.fragment).getCurrentDestination().getId();
    }

    private static String text(Activity activity, int id) {
        // Throws if the view is missing or is not a TextView, which fails the test at the lookup.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next screen the activity started: its intent, after the screen has been opened through its start. */
    private static Intent opened(Activity activity, Class<? extends Activity> type) {
        // Taking the intent removes it from the shadow's queue, so each call sees the next start;
        // with none started it returns null and the next line throws.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Opening takes the started screen through its start, so a crash there fails the test.
        AppHost.open(next);
        return next;
    }

    /** Opens the screen that the activity started last, and lays it out. */
    private static Activity openStarted(Activity activity) {
        Activity next = AppHost.open(shadowOf(activity).getNextStartedActivity());
        AppHost.layOut(next);
        return next;
    }

    /** The screen built again from the state it saved, as Android does after a rotation or for a process it brought back. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T restored(T activity) {
        Bundle saved = new Bundle();
        // The bundle is filled as the system would fill it; a new instance of the same class and
        // intent is then set up from it, while the old instance is left as it was.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, saved);
        // The unchecked cast holds because the new instance is built from activity.getClass().
        return (T) Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(saved).get();
    }

    /** Hands a screen's result back to the home screen that started it for a result. */
    private void returnToHome(Activity finished) {
        // A result exists only once the screen has finished; this fails if the tap did not close
        // it.
        assertTrue(finished.isFinishing());
        // receiveResult finds the request that home made with this intent and delivers the code
        // and data to it, as the system would on return.
        shadowOf(home).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Lets any tab change or screen start that the result causes run before the caller checks
        // it.
        idle();
    }

    @Test
    public void homeAfterSignInShowsEachTabAndSavesThePushToken() {
        // The account is made but not saved, so AppHost.signIn goes through the sign-in screens
        // before reaching home.
        String email = signUp("Hana", "1");
        // With notifications off, the test expects the home screen to ask for POST_NOTIFICATIONS,
        // checked on the first requested permission.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);

        Activity screen = AppHost.signIn(email, PASSWORD);

        assertTrue(screen instanceof HomeActivity);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertNotNull(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_notification));
        // The two arrays pair by index; the loop ends on the wallet tab, so the last pass checks
        // the return to the tab home opens on.
        int[] tabs = {R.id.bottom_merchants, R.id.bottom_transactions, R.id.bottom_profile, R.id.bottom_wallet};
        Class<?>[] screens = {MerchantsFragment.class, MyPurchasesFragment.class, ProfileFragment.class, WalletFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            screen.findViewById(tabs[i]).performClick();
            idle();
            assertEquals(tabs[i], tab(screen));
            assertTrue(screens[i].isInstance(shownTab(home)));
        }
        // Firebase Messaging gives no token offline: the host hands one in, as it does when the token changes.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-" + email);
        // Polls until the backend holds the handed-in token for this account's e-mail.
        Backend.await(() -> ("fcm-" + email).equals(StandIn.deviceToken(email)));
    }

    @Test
    public void anAppOlderThanTheServedVersionOpensTheUpdateScreen() {
        storeUser("Ivo", "1");
        // requireAppVersion returns the version served before, and the finally block serves it
        // again so later tests do not land on the update screen.
        String served = StandIn.requireAppVersion("7.0");
        try {
            Activity screen = AppHost.launch();

            assertTrue(screen instanceof ForceUpdateActivity);
            assertTrue(text(screen, R.id.tv_update_message).contains("Please update the app"));
        } finally {
            StandIn.requireAppVersion(served);
        }
    }

    @Test
    public void walletTabShowsTheAccountsBalanceLastTransactionAndRecentShopsAndFriends() {
        String friend = signUp("Femke", "1");
        String email = storeUser("Ada", "1");
        // The two records, 10.00 and 0.75, add up to the €10.75 balance that the tab shows and
        // that the saved user's first wallet holds.
        StandIn.record(email, "10.00", 0, friend, "friend received");
        StandIn.record(email, "0.75", 1, null, "shop");

        startHome();

        List<String> texts = AppHost.texts(home);
        assertTrue(texts.contains("\u20ac10.75"));
        assertEquals("Koffie Kade", text(home, R.id.shopName_textView));
        RecyclerView merchants = home.findViewById(R.id.rv_recent_merchants);
        // Only the record without a friend leads to a shop, so the recent-merchants list holds one
        // entry.
        assertEquals(1, merchants.getAdapter().getItemCount());
        assertEquals("Koffie Kade", ((TextView) merchants.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertTrue(texts.contains("Femke Tester"));
        assertEquals("Verify your e-mail", text(home, R.id.tv_verify_title));
        assertEquals("Invite your friends", text(home, R.id.tv_label));
        assertEquals("\u20ac10.75", preferences.getLoggedInUser().getWalletsLive().getValue().get(0).getBalance());
        assertFalse(preferences.isBlocked());
    }

    @Test
    public void anAccountPastItsVerificationDeadlineIsBlockedFromPaying() {
        storeUser("Bo", "3");

        startHome();

        Fragment wallet = shownTab(home);
        // The dialog is looked up in the wallet fragment's parent manager, the one that holds the
        // tabs.
        assertNotNull(wallet.getParentFragmentManager().findFragmentByTag("BlockedDialog"));
        assertTrue(preferences.isBlocked());
        // While blocked, the scan tap must start nothing, so the shadow's queue of started screens
        // stays empty.
        home.findViewById(R.id.btn_scan).performClick();
        idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        // Turned while the dialog shows, the screen brings it back.
        HomeActivity turned = restored(home);
        idle();
        // Looked up under the rebuilt screen's tab, since the old home's fragments say nothing
        // about the restored state.
        assertNotNull(shownTab(turned).getParentFragmentManager().findFragmentByTag("BlockedDialog"));
    }

    @Test
    public void anAccountWithinItsVerificationDeadlineIsWarnedWithTheDaysLeft() {
        storeUser("Mo", "4");

        AppHost.launch();
        awaitWallet();

        // The warning is a DialogFragment under its own tag in the same manager as the blocked
        // dialog.
        DialogFragment warning = (DialogFragment) shownTab(home).getParentFragmentManager().findFragmentByTag("WarningAuthDialog");
        assertEquals("You have 30 days left to verify.",
                ((TextView) warning.requireView().findViewById(R.id.tvSubTitle2)).getText().toString());
        assertFalse(preferences.isBlocked());
        HomeActivity turned = restored(home);
        idle();
        assertNotNull(shownTab(turned).getParentFragmentManager().findFragmentByTag("WarningAuthDialog"));
    }

    @Test
    public void aStoryOpensFullScreenAndFollowsItsButtonOrItsShop() {
        storeUser("Sam", "1");
        startHome();
        RecyclerView stories = home.findViewById(R.id.stories_Recycler);
        assertEquals(2, stories.getAdapter().getItemCount());

        // Frames now come only as time passes, so a story's 7 s timer doesn't run out while the customer looks at it.
        ShadowChoreographer.setPaused(true);
        stories.findViewHolderForAdapterPosition(0).itemView.performClick();
        FullScreenStoryPagerFragment story = (FullScreenStoryPagerFragment) openStarted(home);
        // get_story counts this customer as one more viewer.
        Backend.await(() -> story.storyViewModel.getSelectedStory().getValue() != null);
        assertEquals(41, story.storyViewModel.getSelectedStory().getValue().getViewsCount());
        // Turned while it shows, the pager starts again on the story tapped.
        FullScreenStoryPagerFragment turned = restored(story);
        AppHost.layOut(turned);
        // FragmentStateAdapter tags each page's fragment "f" plus its item id, so "f0" is the page
        // for item id 0.
        assertNotNull(turned.getSupportFragmentManager().findFragmentByTag("f0").getView());
        // The button is tapped on the first story screen, not the rebuilt one, because
        // returnToHome hands back the result of the screen home started.
        story.getSupportFragmentManager().findFragmentByTag("f0").requireView().findViewById(R.id.story_button).performClick();
        returnToHome(story);
        assertEquals(R.id.bottom_merchants, tab(home));

        home.findViewById(R.id.bottom_wallet).performClick();
        // Coming back to the wallet tab rebuilds its view, so the stories list is looked up again
        // instead of reusing the old reference.
        awaitWallet();
        ((RecyclerView) home.findViewById(R.id.stories_Recycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        FullScreenStoryPagerFragment again = (FullScreenStoryPagerFragment) openStarted(home);
        again.getSupportFragmentManager().findFragmentByTag("f0").requireView().findViewById(R.id.shop_name).performClick();
        // This time the result makes home start the shop screen, opened and checked for shop id 1.
        returnToHome(again);
        assertEquals(1, opened(home, ShopDetailsActivity.class).getIntExtra("shop_id", 0));
    }

    @Test
    public void eachAdActionOpensTheScreenItNames() {
        storeUser("Lot", "4");
        String[] actions = {"send_money", "top_up", "merchant_profile", "merchant_list", "invite_friends", "link"};
        // Each pass launches the app again, presses submit on the screen launch returns and hands
        // its result to home; the switch then checks what home did for that action.
        for (String action : actions) {
            Activity ad = AppHost.launch();
            ad.findViewById(R.id.button_submit).performClick();
            returnToHome(ad);
            switch (action) {
                case "send_money":
                    opened(home, SendMoneyActivity.class);
                    break;
                case "top_up":
                    // The top_up result moves home to the profile tab, and layout is needed before
                    // the pager reports page 4.
                    assertEquals(R.id.bottom_profile, tab(home));
                    AppHost.layOut(home);
                    assertEquals(4, ((ViewPager2) home.findViewById(R.id.profilePager)).getCurrentItem());
                    break;
                case "merchant_profile":
                    assertEquals(1, opened(home, ShopDetailsActivity.class).getIntExtra("shop_id", 0));
                    break;
                case "merchant_list":
                    assertEquals(R.id.bottom_merchants, tab(home));
                    break;
                case "invite_friends":
                    opened(home, InviteFriendsActivity.class);
                    break;
                default:
                    // The link leaves the app as an ACTION_VIEW intent, so it is read from the
                    // queue without opening a screen for it.
                    Intent link = shadowOf(home).getNextStartedActivity();
                    assertEquals(Intent.ACTION_VIEW, link.getAction());
                    assertEquals(Uri.parse("https://blog.example/tips"), link.getData());
            }
        }
    }

    /** The ad's cancel control closes it: Home stays on its wallet tab, and the ad's action is not taken. */
    @Test
    public void anAdClosedWithCancelLeavesHomeAsItWas() {
        storeUser("Ida", "4");
        Activity ad = AppHost.launch();
        assertTrue(ad instanceof AdActivity);

        // Cancel must finish the ad too, since returnToHome asserts that it is finishing.
        ad.findViewById(R.id.button_cancel).performClick();
        returnToHome(ad);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(R.id.bottom_wallet, tab(home));
    }

    @Test
    public void theMerchantsPromotionsQuestionIsAskedUntilAnswered() {
        String email = storeUser("Noor", "1");
        // Clearing the stored answer makes the question come up on this launch.
        StandIn.forgetPromotionsAnswer(email);

        startHome();
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        question.findViewById(R.id.button_submit).performClick();
        // The answer goes to the backend before the dialog closes, so the test polls instead of
        // checking at once.
        Backend.await(() -> !question.isShowing());

        assertEquals(1, StandIn.promotions(email));
        // Reset so that the second launch is judged only by dialogs it shows itself; null there
        // means the question was not asked again.
        ShadowDialog.reset();
        startHome();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void quickActionsOpenTheirScreens() {
        String email = storeUser("Kai", "1");
        StandIn.record(email, "0.50", 2, null, "shop");
        startHome();

        home.findViewById(R.id.btn_scan).performClick();
        // The scan button starts the payment screen with "MAIN_QR" as its QR code extra.
        assertEquals("MAIN_QR", opened(home, PaymentProcessActivity.class).getStringExtra("QR_CODE_EXTRA"));
        home.findViewById(R.id.btn_send_money).performClick();
        opened(home, SendMoneyActivity.class);
        home.findViewById(R.id.button_add_bank).performClick();
        opened(home, SDDActivity.class);
        home.findViewById(R.id.btn_invite).performClick();
        opened(home, InviteFriendsActivity.class);

        // Each pass opens the see-more sheet and taps option 0, then option 1; the checks after
        // the loop cover what both taps did.
        for (int option = 0; option < 2; option++) {
            home.findViewById(R.id.button_see_more).performClick();
            idle();
            DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("MyBottomSheetDialogFragment");
            RecyclerView options = sheet.requireView().findViewById(R.id.recycler_view);
            // Measure and layout give the list a size so it binds view holders; without them
            // findViewHolderForAdapterPosition returns null.
            options.measure(0, 0);
            options.layout(0, 0, 1080, 2000);
            options.findViewHolderForAdapterPosition(option).itemView.performClick();
            idle();
        }
        // The payment screen started from the sheet carries the top-up transaction type, and home
        // has moved to the profile tab.
        assertEquals("Top-up money", opened(home, PaymentProcessActivity.class).getStringExtra("transaction_type"));
        assertEquals(R.id.bottom_profile, tab(home));
        home.findViewById(R.id.bottom_wallet).performClick();
        awaitWallet();

        // "See all" moves home to the transactions tab; the wallet tab is then reloaded before the
        // top-up check.
        home.findViewById(R.id.btn_all).performClick();
        idle();
        assertEquals(R.id.bottom_transactions, tab(home));
        home.findViewById(R.id.bottom_wallet).performClick();
        awaitWallet();
        home.findViewById(R.id.button_top_up).performClick();
        idle();
        assertEquals(R.id.bottom_profile, tab(home));
        AppHost.layOut(home);
        // Like the top_up ad action, the top-up button leaves the profile pager on page 4.
        assertEquals(4, ((ViewPager2) home.findViewById(R.id.profilePager)).getCurrentItem());
    }

    @Test
    public void aStoredDynamicLinkAndAPaymentRequestPushOpenTheirTabs() {
        storeUser("Lea", "1");
        startHome();
        // The launcher intent is what the system gives the app for a link, so the link data is put
        // on it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Serializing DynamicLinkData into the extra that Firebase Dynamic Links reads from an
        // intent lets the link be found without a network call.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(null,
                "https://invite.example/category?category_id=2&city_code=es", 0, 0L, null, null),
                launcher, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");

        AppHost.follow(AppHost.open(launcher));

        assertEquals(R.id.bottom_merchants, tab(home));
        assertEquals("2", shownTab(home).getArguments().getString("category_id"));
        // The stored link is cleared once it has been followed, so it is not handled again.
        assertEquals("", preferences.getDynamicLink());

        // The service turns the data message into a notification; the test then reads its tap
        // intent back from the notification manager.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("carlo@fcm")
                .addData("ntf_type", "16").addData("ntf_title", "Payment request").addData("ntf_text", "Femke asks you for \u20ac5").build());
        // The shadow of the notification's PendingIntent returns the intent it wraps, which is
        // opened as a tap would open it.
        Intent tap = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent).getSavedIntent();
        AppHost.follow(AppHost.open(tap));
        assertEquals(R.id.bottom_profile, tab(home));
        AppHost.layOut(home);
        // This notification lands on page 2 of the profile pager, unlike the top-up paths, which
        // land on page 4.
        assertEquals(2, ((ViewPager2) home.findViewById(R.id.profilePager)).getCurrentItem());
    }
}
