package com.velrelin.carlo.masters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrelin.carlo.AppHost;
import com.velrelin.carlo.Backend;
import com.velrelin.carlo.R;
import com.velrelin.carlo.views.CarloUser.FriendsActivity;
import com.velrelin.carlo.views.CarloUser.HomeActivity;
import com.velrelin.carlo.views.CarloUser.NotificationsListActivity;
import com.velrelin.carlo.views.CarloUser.SentFriendRequestsActivity;
import com.velrelin.carlo.views.CarloUser.SplashScreenActivity;
import com.velrelin.carlo.views.CarloUser.TransactionDetailsActivity;
import com.velrelin.carlo.views.Other.NotificationActivity;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.payment.PaymentProcessActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.model.FriendsViewModel;
import app.model.Transaction;

import standin.messaging.FcmTopicsStandIn;

/** Notifications: push messages, the device's push token, the notification list and analytics. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    @Rule
    public final TestRule answered = Backend.answeredAfterEachTest();

    private static final String PASSWORD = "secret123";

    private final String id = String.valueOf(System.nanoTime());

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void aPaymentRequestPushPostsANotificationWhoseTapOpensHomeOnThePaymentRequestsTab() {
        // Home is launched first so a signed-in customer exists when the push arrives.
        home(account("ann", "Ann"));

        // Type "16" is a payment request; the <b> tags in the text are dropped from the posted
        // notification's text.
        Notification posted = push("16", "Payment request", "Bob asks you for <b>5.00</b>", null);
        assertEquals("carlo_customer", posted.getChannelId());
        assertEquals("Payment request", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bob asks you for 5.00", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = tapOf(posted, HomeActivity.class);
        // navigate_to 2 is what makes Home open on the profile tab's third page, as the asserts
        // after the tap show.
        assertEquals(2, tap.getIntExtra("navigate_to", 0));

        Activity home = AppHost.follow(AppHost.open(tap));
        assertEquals(R.id.bottom_profile, ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).getSelectedItemId());
        assertEquals(2, ((ViewPager2) home.findViewById(R.id.profilePager)).getCurrentItem());
    }

    @Test
    public void eachPushTypeOpensItsScreenAndTellsTheOpenScreens() {
        // No screen is launched here, so the providers are started by hand before the service
        // runs.
        AppHost.startProviders();
        // The body's transaction (id 41, cashback 7.50) drives the notification id, the intent's
        // transaction and the balance broadcast.
        Intent tap = tapOf(push("3", "Request cancelled", "Ann cancelled her request", transaction(41, "7.50")), TransactionDetailsActivity.class);
        // The transaction's id is the notification's, so its details can take it off the screen.
        assertEquals(41, notifications().getActiveNotifications()[0].getId());
        assertEquals(41, ((Transaction) tap.getSerializableExtra("transaction")).getId());
        assertTrue(tap.getBooleanExtra("reset_notification_counter", false));
        // The balance broadcast carries the cashback from the push's body, so screens that are
        // open can show the new balance.
        assertEquals("7.50", lastBroadcast("notify_balance").getStringExtra("balance"));

        tapOf(push("17", "Friend request", "Bob wants to be your friend", null), SentFriendRequestsActivity.class);
        tapOf(push("18", "New friend", "Bob accepted your request", null), FriendsActivity.class);
        // An accepted friendship also sends its own broadcast for the open screens.
        assertTrue(lastBroadcast("friendship_accepted") != null);

        tap = tapOf(push("22", "Paid", "Your payment went through", transaction(42, "1.00")), PaymentProcessActivity.class);
        assertEquals(42, ((Transaction) tap.getSerializableExtra("transaction")).getId());
        // The payment broadcast repeats the transaction and the push's text for a screen that is
        // waiting on the payment.
        Intent succeeded = lastBroadcast("payment_succeeded");
        assertEquals(42, ((Transaction) succeeded.getSerializableExtra("transaction")).getId());
        assertEquals("Your payment went through", succeeded.getStringExtra("notification_text"));

        // Type "23" has a body with only a cashback field, which is still enough for the balance
        // broadcast.
        tap = tapOf(push("23", "Cashback", "Bob earned you cashback", "{\"cashback\": \"3.00\"}"), NotificationActivity.class);
        assertEquals("3.00", lastBroadcast("notify_balance").getStringExtra("balance"));
        assertEquals("Cashback", tap.getStringExtra("notification_title"));

        // A news push ("7") with an image: the tap intent carries the image URL, and the opened
        // screen shows the title, the text without its tags and the image view.
        Map<String, String> news = message("7", "News", "New shops in <b>Utrecht</b>", null);
        news.put("ntf_image", "https://images.example/utrecht.png");
        tap = tapOf(push(news), NotificationActivity.class);
        assertEquals("https://images.example/utrecht.png", tap.getStringExtra("image_path"));
        Activity shown = AppHost.open(tap);
        assertTrue(AppHost.texts(shown).containsAll(Arrays.asList("News", "New shops in Utrecht")));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.imageView).getVisibility());
    }

    @Test
    public void aPushWithoutTitleOrTextIsTitledWithTheAppNameAndItsScreenOpens() {
        AppHost.startProviders();
        // message puts the nulls into the map as they are; the notification then falls back to the
        // app's name as its title.
        Notification posted = push("7", null, null, null);
        assertEquals("Carlo", posted.extras.getString(Notification.EXTRA_TITLE));
        Activity shown = AppHost.open(tapOf(posted, NotificationActivity.class));
        assertFalse(shown.isFinishing());
    }

    @Test
    public void aBrokenPushOpensTheStartAndAMoEngagePushGoesToMoEngage() {
        AppHost.startProviders();
        // A body that is not JSON sends the tap to the splash screen and clears the task, so the
        // app starts over.
        Intent tap = tapOf(push("3", "Request cancelled", "Ann cancelled her request", "not json"), SplashScreenActivity.class);
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        Map<String, String> moEngage = message("7", "Hello", "From MoEngage", null);
        moEngage.put("push_from", "moengage");
        // A push marked as coming from MoEngage is left to MoEngage, so the app posts nothing and
        // push returns null.
        assertEquals(null, push(moEngage));
    }

    @Test
    public void aNewPushTokenIsStoredSavedForTheAccountAndSubscribedToTheAppTopic() {
        FriendsViewModel ann = account("ann", "Ann");
        home(ann);
        // Home has subscribed the languages' topics once the profile came; the app's topic comes with a token.
        Backend.await(() -> FcmTopicsStandIn.topics().contains("en_customer_android"));
        assertFalse(FcmTopicsStandIn.topics().contains("carlo_customer_android"));
        String token = "fcm-" + id;
        // setupService creates the service through its lifecycle, then hands it the new token, as
        // Firebase does.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken(token);

        assertEquals(token, CarloPreferences.getInstance(RuntimeEnvironment.getApplication()).getFcmToken());
        // The stand-in now knows this device: signing in with its token asks for no second factor.
        Backend.await(() -> !login(ann, token).get("user_verify_action").getAsString().startsWith("TWO_AUTH"));
        assertTrue(FcmTopicsStandIn.topics().contains("carlo_customer_android"));
    }

    @Test
    public void aNewPushTokenAfterTheSessionEndedSignsOutToTheStart() {
        AppHost.startProviders();
        AppHost.chooseCity("1", "Barcelona", "es");
        FriendsViewModel ann = account("ann", "Ann");
        CarloPreferences preferences = CarloPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.saveUser(ann);
        call("GET", "logout", ann.getToken());

        // The token save meets the dead session; the app then signs out and starts the splash
        // screen from the application, which is why the application's shadow is read.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-" + id);
        Backend.await(() -> !preferences.isLoggedIn());
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBellOpensMyNotificationsWithWhatTheStandInRecorded() {
        FriendsViewModel ann = account("ann", "Ann");
        FriendsViewModel bob = account("bob", "Bob");
        call("PUT", "set_my_referrer?referral_code=" + ann.getReferralCode(), bob.getToken());
        Activity home = home(ann);
        // Waits until the toolbar's menu exists and the bell shows its dotted icon, which comes
        // from the profile's unread counter.
        Backend.await(() -> bell(home) != null && shadowOf(bell(home).getIcon()).getCreatedFromResId() == R.drawable.ic_notification_outlined_dot);

        RecyclerView list = openList(home);
        Backend.await(() -> list.getAdapter().getItemCount() == 1);
        layout(list);
        View row = list.getChildAt(0);
        assertEquals("New invitee", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Bob Tester joined Carlo with your referral code", ((TextView) row.findViewById(R.id.textView)).getText().toString());
        // Only the first 10 characters are compared, the date part in dd/MM/yyyy, against today's
        // date.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date()),
                ((TextView) row.findViewById(R.id.tv_date)).getText().toString().substring(0, 10));
        // Reading the list has marked it seen: the profile's counter, which draws the bell's dot, is back to 0.
        assertEquals(0, call("GET", "profile", ann.getToken()).getAsJsonObject("data").get("notification_counter").getAsInt());
    }

    /** A friend request the stand-in recorded for the account: the row's button opens the friend requests. */
    @Test
    public void aFriendRequestInTheListOpensTheFriendRequests() {
        FriendsViewModel ann = account("ann", "Ann");
        FriendsViewModel bob = account("bob", "Bob");
        // Bob's POST to friends with Ann's id records a friend request as a notification for Ann.
        call("POST", "friends?customer_id=" + ann.getId(), bob.getToken());
        RecyclerView list = openList(home(ann));
        Backend.await(() -> list.getAdapter().getItemCount() == 1);
        layout(list);
        list.getChildAt(0).findViewById(R.id.button_submit).performClick();
        // The list's context is the notification screen's activity, so following from it reaches
        // what the row's button started.
        assertEquals(SentFriendRequestsActivity.class, AppHost.follow((Activity) list.getContext()).getClass());
    }

    @Test
    public void theListShowsNothingYetThenTwentyAPageLoadingTheNextAtTheBottom() {
        FriendsViewModel ann = account("ann", "Ann");
        Activity home = home(ann);
        RecyclerView list = openList(home);
        // A new account has no notifications, so the empty-list view shows.
        Backend.await(() -> list.getRootView().findViewById(R.id.no_notifications).getVisibility() == View.VISIBLE);

        // 21 referrals make 21 notifications, one more than a page of 20, so a second page is
        // needed.
        for (int i = 0; i < 21; i++)
            call("PUT", "set_my_referrer?referral_code=" + ann.getReferralCode(), account("bob" + i, "Bob" + i).getToken());
        RecyclerView again = openList(home);
        // 20 and the progress row, until the list is scrolled to its end.
        Backend.await(() -> again.getAdapter().getItemCount() == 21);
        // Type 0 at position 20 is the progress row that follows the first 20 rows.
        assertEquals(0, again.getAdapter().getItemViewType(20));
        again.scrollToPosition(20);
        layout(again);
        // After scrolling to the end the second page loads: 21 notification rows (type 1) and no
        // progress row, since no page is left.
        Backend.await(() -> again.getAdapter().getItemCount() == 21 && again.getAdapter().getItemViewType(20) == 1);
        layout(again);
        // Bob0's referral, made first, ends up last, at position 20.
        assertEquals("Bob0 Tester joined Carlo with your referral code",
                ((TextView) again.findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void theScreensACustomerOpensAreLoggedToFirebaseAndFacebookWithCityAndCustomer() {
        FriendsViewModel ann = account("ann", "Ann");
        home(ann);
        String view = "screen_name=HomeActivity";
        // The customer id carries the city code, "es" for Barcelona, in front of the account id.
        String who = "carlo_user_id=user_es_" + ann.getId();
        // Every screen view is logged under both tags, and each one must name the screen, city and
        // customer.
        for (String tag : new String[]{"Carlo Events Google", "Carlo Events Facebook"})
            assertTrue(tag, ShadowLog.getLogsForTag(tag).stream()
                    .anyMatch(l -> l.msg.startsWith("screen_view_es:") && l.msg.contains(view) && l.msg.contains(who)));
    }

    // --- accounts and the stand-in

    /** A new account made as the app's sign-up makes it, in Barcelona, with no phone; its last name is Tester. */
    private FriendsViewModel account(String name, String firstName) {
        // The last name "Tester" comes from Backend.signUp, which sets it on every account; city
        // "1" is Barcelona.
        return Backend.signUp(name + id + "@mail.example", "", PASSWORD, firstName, "1");
    }

    /** Starts the app with this customer stored as signed in, in Barcelona, as after a sign-in; returns Home. */
    private static Activity home(FriendsViewModel user) {
        AppHost.chooseCity("1", "Barcelona", "es");
        CarloPreferences.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        Activity home = AppHost.launch();
        // A stored user with a live session and no ad for Barcelona must land on Home; other tests
        // depend on that.
        assertEquals(HomeActivity.class, home.getClass());
        return home;
    }

    /** POST login as from a device with this push token; returns the user the stand-in sends. */
    private static JsonObject login(FriendsViewModel user, String pushToken) {
        // Logs in with an empty session token, as a device with this push token would.
        return call("POST", "login?email=" + user.getEmail() + "&password=" + PASSWORD + "&device_token=" + pushToken, "")
                .getAsJsonObject("data");
    }

    /** The stand-in's answer to a request with this session token (path with its query). */
    private static JsonObject call(String method, String path, String token) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + stubs.backend.BackendServer.DEFAULT_PORT
                    + "/customer/" + path).openConnection();
            http.setRequestMethod(method);
            http.setRequestProperty("Authorization", "Bearer " + token);
            // HttpURLConnection throws an IOException on an error status, so a refused call ends
            // the test with an AssertionError.
            return JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    // --- the screens

    private static MenuItem bell(Activity home) {
        // Null until the toolbar's menu has been inflated, which is why the bell test checks for
        // null before reading the icon.
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_notification);
    }

    /** Taps the bell in Home's tool bar; returns the list of the notification screen it opens. */
    private static RecyclerView openList(Activity home) {
        // Runs pending main-looper work before the click, so the toolbar's menu and its bell view
        // are in place.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.action_notification).performClick();
        Activity screen = AppHost.follow(home);
        assertEquals(NotificationsListActivity.class, screen.getClass());
        return screen.findViewById(R.id.notification_list);
    }

    private static void layout(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        // An exact 1000×2000 size makes the RecyclerView bind rows as children, which getChildAt
        // and findViewHolderForAdapterPosition rely on.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
    }

    // --- the push sender

    /** A push message's data as the backend sends it: its type, title, text and, where the type has one, body (JSON). */
    private static Map<String, String> message(String type, String title, String text, String body) {
        Map<String, String> data = new HashMap<>();
        data.put("ntf_type", type);
        data.put("ntf_title", title);
        data.put("ntf_text", text);
        // Only types that have a body get ntf_body; the other keys are always put, even when their
        // value is null.
        if (body != null) data.put("ntf_body", body);
        return data;
    }

    /** Hands the app's messaging service a push with this data, as Firebase Cloud Messaging does; returns what it posted. */
    private static Notification push(Map<String, String> data) {
        // Clears earlier notifications, so the active list holds only what this push posted and
        // index 0 is that one.
        notifications().cancelAll();
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("carlo@fcm.googleapis.com").setData(data).build());
        shadowOf(Looper.getMainLooper()).idle();
        StatusBarNotification[] posted = notifications().getActiveNotifications();
        // Null when the service posted nothing, as for a MoEngage push.
        return posted.length == 0 ? null : posted[0].getNotification();
    }

    private static Notification push(String type, String title, String text, String body) {
        return push(message(type, title, text, body));
    }

    /** A transaction as the backend puts it in a push's ntf_body, with the account's new cashback balance. */
    private static String transaction(int id, String cashback) {
        // The cashback is what the balance broadcast is expected to carry; the id becomes the
        // notification's id.
        return "{\"id\": " + id + ", \"type\": \"friend\", \"created_at\": \"2024-05-04 14:07:00\", \"cashback\": \"" + cashback + "\"}";
    }

    /** The intent a tap on the notification sends, checked to open this screen. */
    private static Intent tapOf(Notification posted, Class<? extends Activity> screen) {
        // The saved intent is the one the notification's PendingIntent would start on a tap.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), tap.getComponent().getClassName());
        return tap;
    }

    /** The last broadcast the app sent with this action, or null. */
    private static Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (action.equals(sent.getAction())) last = sent;
        return last;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
