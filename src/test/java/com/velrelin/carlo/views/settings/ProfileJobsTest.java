package com.velrelin.carlo.views.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.velrelin.carlo.AppHost;
import com.velrelin.carlo.Backend;
import com.velrelin.carlo.R;
import com.velrelin.carlo.views.CarloUser.CreditCardActivity;
import com.velrelin.carlo.views.CarloUser.EditProfileActivity;
import com.velrelin.carlo.views.Utils.CarloPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.UUID;

import javax.imageio.ImageIO;

import app.drawable.AvatarPlaceholder;
import app.model.FriendsViewModel;

/** The profile tab (jobs.md A10): the header, editing the profile, the cards tab and the top-up code. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final CarloPreferences preferences = CarloPreferences.getInstance(app);

    @Before
    public void setUp() {
        Backend.start();
        AppHost.startProviders();
    }

    private static Activity home(String firstName) {
        return home("profile-" + UUID.randomUUID() + "@mail.example", firstName);
    }

    /** A new customer of Amsterdam (password secret123) stored as signed in, and the app started: the home screen. */
    static Activity home(String email, String firstName) {
        AppHost.chooseCity("1", "Amsterdam", "ams");
        FriendsViewModel user = Backend.signUp(email, "", "secret123", firstName, "1");
        CarloPreferences.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        return AppHost.launch();
    }

    /** The bottom bar's profile tab, laid out so that its pager makes its pages. */
    static void openProfileTab(Activity home) {
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottom_profile);
        settle(home);
    }

    /** Runs the looper and lays the screen out, as a frame does. */
    static void settle(Activity activity) {
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
    }

    @Test
    public void profileTabShowsTheCustomerWithInitialsAvatar() {
        Activity home = home("Ada");
        openProfileTab(home);

        assertEquals("Ada Tester", ((TextView) home.findViewById(R.id.profileName)).getText().toString());
        assertEquals(preferences.getUser().getReferralCode(), ((TextView) home.findViewById(R.id.profileEmail)).getText().toString());
        // No picture on the account: the base URL alone answers no image, so the initials stay.
        assertTrue(((ImageView) home.findViewById(R.id.profileImage)).getDrawable() instanceof AvatarPlaceholder);
    }

    @Test
    public void editProfileSendsNamesBirthdayAndPictureAndTheProfileShowsThem() throws IOException {
        Activity home = home("Ada");
        openProfileTab(home);
        home.findViewById(R.id.editProfileButton).performClick();
        Activity edit = AppHost.follow(home);
        assertTrue(edit instanceof EditProfileActivity);
        EditText firstName = edit.findViewById(R.id.et_first_name);
        Backend.await(() -> firstName.getText().toString().equals("Ada"));

        firstName.setText("Bea");
        ((EditText) edit.findViewById(R.id.et_birthday)).setText("21/07/1990");
        edit.findViewById(R.id.iv_profile_picture).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(app.getCacheDir(), "chosen.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        edit.findViewById(R.id.btn_save_profile).performClick();
        Backend.await(edit::isFinishing);

        assertEquals("21/07/1990", preferences.getUser().getPhone());
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottom_wallet);
        openProfileTab(home);
        assertEquals("Bea Tester", ((TextView) home.findViewById(R.id.profileName)).getText().toString());
        // The avatar now comes from the base URL: the stand-in serves the uploaded picture in place of the initials.
        ImageView avatar = home.findViewById(R.id.profileImage);
        Backend.await(() -> !(avatar.getDrawable() instanceof AvatarPlaceholder));
    }

    @Test
    public void cardsTabWithoutCardsOffersToAddOneBehindThePin() {
        Activity home = home("Cas");
        openProfileTab(home);

        assertEquals(View.GONE, home.findViewById(R.id.cardsRecyclerView).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.sddLayout).getVisibility());
        home.findViewById(R.id.addCardText).performClick();
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CreditCardActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("should_open_pin", started.getStringExtra("navigate_to"));
    }

    /** Tab "top-up": a code of the stand-in raises the wallet tab's balance once; used again it is refused. */
    @Test
    public void topUpCodeRaisesTheWalletBalanceOnce() {
        Activity home = home("Dan");
        openTopUp(home);
        ((EditText) home.findViewById(R.id.et_code)).setText(" WELCOME5 ");
        home.findViewById(R.id.btn_submit).performClick();
        Backend.await(() -> preferences.getUser().getBalance().compareTo(new BigDecimal("5.00")) == 0);
        settle(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(AppHost.texts(home).contains("€5.00"));

        openTopUp(home);
        ((EditText) home.findViewById(R.id.et_code)).setText("WELCOME5");
        home.findViewById(R.id.btn_submit).performClick();
        Backend.await(() -> home.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE);
        assertEquals(0, preferences.getUser().getBalance().compareTo(new BigDecimal("5.00")));
    }

    @Test
    public void blankTopUpCodeIsRefusedOnTheField() {
        Activity home = home("Eve");
        openTopUp(home);
        ((EditText) home.findViewById(R.id.et_code)).setText("  ");
        home.findViewById(R.id.btn_submit).performClick();

        assertEquals(app.getString(R.string.error_field_required), String.valueOf(((TextInputLayout) home.findViewById(R.id.til_code)).getError()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_content).getVisibility());
    }

    private static void openTopUp(Activity home) {
        openProfileTab(home);
        ((TabLayout) home.findViewById(R.id.profileTabs)).getTabAt(4).select();
        settle(home);
    }
}
