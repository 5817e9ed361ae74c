/*
 * Runs the signed-in user's main screen: a bottom navigation bar bound to a NavController, a
 * toolbar with a notification icon, an optional colored banner, and a scan button. onCreate sets
 * up the push and analytics SDKs, requests an ad, and fills the shared FriendsViewModel from the
 * stored user. It then wires navigation and follows a pending dynamic link or a "navigate_to"
 * extra. Each onResume fetches the profile again, and onUserFetched saves it, copies it into the
 * view model, refreshes topic subscriptions and the notification dot, and may open the promotions
 * dialog. An ad comes back through adLauncher into handleAction, which maps an action string to a
 * screen or a URL.
 */
package com.velrelin.carlo.views.CarloUser;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.google.android.gms.tasks.Task;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;
import com.velrelin.carlo.views.Other.AdActivity;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.payment.PaymentProcessActivity;
import com.velrelin.carlo.views.CarloUser.SplashScreenActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.moengage.core.DataCenter;
import com.moengage.core.MoEngage;
import com.moengage.core.analytics.MoEAnalyticsHelper;
import com.moengage.core.config.FcmConfig;
import com.moengage.core.config.LogConfig;
import com.moengage.core.config.NotificationConfig;
import com.moengage.firebase.MoEFireBaseHelper;
import com.moengage.inapp.MoEInAppHelper;
import com.moengage.pushbase.MoEPushHelper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import app.model.Ad;
import app.model.FriendsViewModel;
import app.cache.ErrorType;
import api.customer.CommonRequest;
import api.customer.CustomerApi;
import analytics.AnalyticsEvents;
import verify.dialog.DialogType;
import verify.dialog.VerificationDialogHelper;

public class HomeActivity extends BaseActivity {

    /**
     * Obtained from ViewModelProvider in onCreate. It is null before that, and populateViewModel,
     * handleUpdateCheck and onCreateOptionsMenu all read it.
     */
    private FriendsViewModel viewModel;

    BottomNavigationView bottomNavigation;

    NavController navController;

    /**
     * Registered in initViews. onAdResult receives whatever AdActivity returns after openAd
     * launches it.
     */
    ActivityResultLauncher<Intent> adLauncher;

    /**
     * Set in onCreateOptionsMenu. Until then updateNotificationIcon does nothing, because it
     * checks this for null.
     */
    private MenuItem notificationMenuItem;

    /**
     * Passed to getProfile in observeUser.
     */
    private final String tag = "HomeActivity";

    /** Re-asserts the banner color as the status bar color after BaseActivity's generic setStatusBarColor override. */
    private void syncBannerColor() {
        TextView tvBanner = findViewById(R.id.tv_customized_banner);
        // Acts only while the banner is shown. showBanner sets the background with
        // setBackgroundColor, so the ColorDrawable cast reads that same color back.
        if (tvBanner.getVisibility() == View.VISIBLE && BaseActivity.canColorStatusBar) {
            applyStatusBarColor(((ColorDrawable) tvBanner.getBackground()).getColor());
        }
    }

    /**
     * Installs the default MoEngage instance. For a logged-in user it then sets a unique id built
     * from the stored city code and email.
     */
    private void initMoEngage() {
        MoEngage.initialiseDefaultInstance(
                new MoEngage.Builder(getApplication(), "YOUR_MOENGAGE_APP_ID")
                        .configureNotificationMetaData(new NotificationConfig(
                                2131231274,
                                2131231274))
                        .configureLogs(new LogConfig(5, true))
                        .configureFcm(new FcmConfig(false))
                        .setDataCenter(DataCenter.DATA_CENTER_2)
                        .build()
        );

        if(CarloPreferences.getInstance(getContext()).isLoggedIn()) {
            String cc = CarloPreferences.getInstance(getContext()).getCityCode();
            String code = CarloPreferences.getInstance(getContext()).getLoggedInUser().getEmail();
            if(!cc.isEmpty() && !code.isEmpty()) {
                String id = "Shopper-" + cc + "-" + code;
                Log.e("MOENGAGE USER ID 2", id);
                MoEAnalyticsHelper.INSTANCE.setUniqueId(getContext(), id, "YOUR_MOENGAGE_APP_ID");
                CarloPreferences.getInstance(getApplicationContext()).checkAppVersion();
            }
        }
    }

    /**
     * Copies each profile field from the given user into the activity's view model, one setter per
     * field. A field added to FriendsViewModel is not carried over unless a line is added here.
     */
    private void populateViewModel(FriendsViewModel user) {
        viewModel.setId(user.getId());
        viewModel.setToken(user.getToken());
        viewModel.setFirstName(user.getFirstName());
        viewModel.setLastName(user.getLastName());
        viewModel.setBirthday(user.getBirthday());
        viewModel.setCityId(user.getCityId());
        viewModel.setProfilePicture(user.getProfilePicture());
        viewModel.setPhone(user.getPhone());
        viewModel.setAddress(user.getAddress());
        viewModel.setEmail(user.getEmail());
        viewModel.setNotificationsOn(user.isNotificationsOn());
        viewModel.setEmailReceiptOn(user.isEmailReceiptOn());
        viewModel.setPromotionsUnanswered(user.isPromotionsUnanswered());
        viewModel.setInvitationId(user.getInvitationId());
        viewModel.setCashbackEarnedReferral(user.getCashbackEarnedReferral());
        viewModel.setReferralText(user.getReferralText());
        viewModel.setReferralCode(user.getReferralCode());
        viewModel.setNotificationCounter(user.getNotificationCounter());
        viewModel.setVerified(user.getVerified());
        viewModel.setPinCodeSet(user.isPinCodeSet());
        viewModel.setCards(user.getCards());
        viewModel.setWalletsLive((ArrayList) user.getWalletsLive().getValue());
        viewModel.setGender(user.getGender());
        viewModel.setFriendsNumber(user.getFriendsNumber());
    }

    @Override
    public void initObservers() {
    }


    @Override
    protected void initViews() {
        // The scan button goes through a verification dialog before any payment screen opens.
        findViewById(R.id.img_btn_scan).setOnClickListener(this::onScanButtonClick);
        adLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onAdResult
        );
    }

    @Override
    protected void setStatusBarColor(int statusBarColor) {
        // The base color is applied first and syncBannerColor runs after it. While the banner is
        // visible, its color therefore replaces whatever color was requested.
        super.setStatusBarColor(statusBarColor);
        syncBannerColor();
    }

    public void loadAds() {
        // The result arrives in openAd.
        CustomerApi.create(getCommonRequest()).getAd(this::openAd);
    }

    private void openAd(Ad ad, String moreUrl) {
        // A null ad shows nothing. Otherwise AdActivity gets the ad under the "ad" extra and is
        // launched through adLauncher, so its result reaches onAdResult.
        if (ad != null) {
            Intent intent = new Intent(getContext(), AdActivity.class);
            intent.putExtra("ad", ad);
            adLauncher.launch(intent);
        }
    }

    private void onAdResult(ActivityResult activityResult) {
        // Only a RESULT_OK with data is handled. The "ad" extra sent back supplies the action and
        // shop id for handleAction.
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            Intent data = activityResult.getData();
            if (data != null) {
                Bundle b = data.getExtras();
                Ad ad = (Ad) b.get("ad");
                handleAction(ad.getAction(), ad.getShopId());

            }
        }
    }

    /**
     * Known action names open a screen or switch a tab. Any other string is parsed as a URI and
     * opened with ACTION_VIEW, for example a web address. If no app can open it,
     * ActivityNotFoundException is caught and an error toast is shown.
     */
    public void handleAction(String action, Integer shopId) {
        Intent intent;
        switch (action) {
            case "send_money":
                intent = new Intent(getContext(), SendMoneyActivity.class);
                startActivity(intent);
                break;

            case "top_up":
                Bundle bn = new Bundle();
                // Passes 4 under "navigate_to" to the profile destination, the same key onCreate
                // uses with 2.
                bn.putInt("navigate_to", 4);
                navController.navigate(R.id.bottom_profile, bn);
                break;

            case "merchant_profile":
                intent = new Intent(getContext(), ShopDetailsActivity.class);
                intent.putExtra("shop_id", shopId);
                startActivity(intent);
                break;

            case "merchant_list":
                // Selecting the tab on the bar, rather than calling navController, keeps the
                // highlighted item in step, because setupWithNavController links selection to
                // navigation.
                bottomNavigation.setSelectedItemId(R.id.bottom_merchants);
                break;

            case "invite_friends":
                intent = new Intent(getContext(), InviteFriendsActivity.class);
                startActivity(intent);
                break;

            default:
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
                    startActivity(intent);
                } catch (ActivityNotFoundException unused) {
                    showToast(R.string.error_occurred);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Hiding the banner stops syncBannerColor from overriding the status bar. The screen
     * background color is then requested when the status bar can be colored.
     */
    public void resetBanner() {
        View view = findViewById(R.id.tv_customized_banner);
        view.setVisibility(View.GONE);
        if (BaseActivity.canColorStatusBar) {
            setStatusBarColor(R.color.bg_screen);
        }
    }

    public void setCrashlyticsUser() {
        // Crash reports are keyed by "<userId>_<cityId>", for example "15_3" for user 15 in city
        // 3. It runs early in onCreate, so later crashes carry this id.
        FirebaseCrashlytics.getInstance().setUserId(CarloPreferences.getInstance(getContext()).getLoggedInUser().getId() + "_" + CarloPreferences.getInstance(getContext()).getSelectedCity().getId());
    }


    public void observeUser() {
        // Errors go to handleUpdateCheck and a fetched profile goes to onUserFetched. This is
        // called on every onResume.
        CustomerApi.create(new CommonRequest(getContext(), this::handleUpdateCheck)).getProfile(tag, this::onUserFetched);
    }

    private void handleUpdateCheck(ErrorType errorType, String message) {
        // An UpdateError replaces the whole task with ForceUpdateActivity, passing the server
        // message; the flags clear the back stack. Any other error only redraws the notification
        // icon from the view model's current counter.
        if (errorType == ErrorType.UpdateError) {
            Intent intent = new Intent(getContext(), ForceUpdateActivity.class).putExtra("update_message", message);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            updateNotificationIcon(viewModel.getNotificationCounter());
        }
    }

    /**
     * The token stored with the logged-in user wins over both the view model's token and the
     * fetched one. The fetched profile is saved with that token. Its wallets are taken from the
     * view model before populateViewModel copies everything back.
     */
    private void onUserFetched(FriendsViewModel user, String email) {
        String authUsername = CarloPreferences.getInstance(getContext()).getLoggedInUser().getToken();
        if (!viewModel.getToken().equals(authUsername)) {
            viewModel.setToken(authUsername);
        }
        user.setToken(viewModel.getToken());
        CarloPreferences.getInstance(getContext()).saveUser(user);
        user.setWallets(viewModel.getWallets());
        populateViewModel(user);
        subscribeToTopics();
        onUserUpdated(null);
        updateNotificationIcon(user.getNotificationCounter());
        // The promotions dialog opens after each fetch while this flag is set. dismissDialog
        // clears it in the view model only.
        if (user.isPromotionsUnanswered()) {
            showMerchantsDialog();
        }
    }

    /**
     * Renders content as HTML with clickable links and trims trailing newlines. The banner and
     * status bar are colored from bgColor, which must be a string Color.parseColor accepts, such
     * as "#FF8800"; any other string throws IllegalArgumentException.
     */
    public void showBanner(String content, String bgColor) {
        CarloPreferences preferences = new CarloPreferences(this);
        TextView tvBanner = findViewById(R.id.tv_customized_banner);
        tvBanner.setVisibility(View.VISIBLE);
        tvBanner.setMovementMethod(LinkMovementMethod.getInstance());
        tvBanner.setText(preferences.trimTrailingNewlines(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT)));
        tvBanner.setBackgroundColor(Color.parseColor(bgColor));
        if (BaseActivity.canColorStatusBar) {
            applyStatusBarColor(Color.parseColor(bgColor));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so its views already exist for the base
        // class.
        setContentView(R.layout.activity_home);
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setCrashlyticsUser();

        Context mContext = getApplicationContext();

        initMoEngage();
        CarloPreferences.getInstance(mContext).migrateOldPassword();
        requestNotificationPermission();
        fetchFcmToken();
        loadAds();

        viewModel = new ViewModelProvider(this).get(FriendsViewModel.class);

        FriendsViewModel user = CarloPreferences.getInstance(getContext()).getLoggedInUser();
        // Wallets are set from the stored user's current LiveData value before the other fields
        // are copied.
        viewModel.setWallets((List) user.getWalletsLive().getValue());
        populateViewModel(user);

        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottomNavigationView);

        navController = Navigation.findNavController(this, R.id.fragment);

        NavigationUI.setupWithNavController(bottomNavigation, navController);

        navController.addOnDestinationChangedListener(this::onDestinationChanged);

        // Single-top keeps a deep link from stacking a second copy of a destination already on
        // top.
        NavOptions navOptions = new NavOptions.Builder()
                .setLaunchSingleTop(true)
                .build();

        String dynamicLink = CarloPreferences.getInstance(getContext()).getDynamicLink();
        // A stored dynamic link takes priority over the "navigate_to" extra. It is cleared only
        // once it has been followed, so a link the navigation graph does not know stays stored.
        if (!TextUtils.isEmpty(dynamicLink)) {
            Uri dynamicLinkUri = Uri.parse(dynamicLink);
            if (navController.getGraph().hasDeepLink(dynamicLinkUri)) {
                navController.navigate(dynamicLinkUri, navOptions);
                CarloPreferences.getInstance(getContext()).saveDynamicLink("");
            }
        } else if (getIntent().hasExtra("navigate_to")) {
            int destinationId = getIntent().getIntExtra("navigate_to", 0);
            // Only the value 2 is acted on; any other value leaves the start destination.
            if (destinationId == 2) {
                Bundle b = new Bundle();
                b.putInt("navigate_to", 2);
                navController.navigate(R.id.bottom_profile, b);
            }
        }

        AnalyticsEvents analyticsEvents = new AnalyticsEvents(this);
        analyticsEvents.logScreenView("HomeActivity");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // The notification item is kept so later counter changes can swap its icon, and it gets
        // the current icon at once.
        MenuItem itemNotification = menu.findItem(R.id.action_notification);
        itemNotification.setVisible(true);
        notificationMenuItem = menu.findItem(R.id.action_notification);
        updateNotificationIcon(viewModel.getNotificationCounter());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_notification) {
            startActivity(new Intent(getContext(), NotificationsListActivity.class));
        }
        // Falls through to super for every item, including the notification item.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The profile is fetched again and the banner color reasserted each time the screen
        // returns to the foreground.
        observeUser();
        syncBannerColor();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // In-app messages are checked each time the activity becomes visible.
        MoEInAppHelper.getInstance().showInApp(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Both buttons share one listener, which sends "1" for submit and "0" for cancel to
     * updateAgreement. While the request runs, only the progress bar is visible. On error,
     * showMerchantResult restores the views and shows the message, leaving the dialog open for
     * another try. On success, dismissDialog closes it.
     */
    private void showMerchantsDialog() {
        Dialog dialog = new Dialog(getContext());
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_merchants);
        Button btnSubmit = (Button) dialog.findViewById(R.id.button_submit);
        Button btnCancel = (Button) dialog.findViewById(R.id.cancel_button);
        TextView txtInfo = (TextView) dialog.findViewById(R.id.textView);
        ProgressBar pbProgress = (ProgressBar) dialog.findViewById(R.id.proccess_indicator);
        dialog.show();

        View.OnClickListener listener = (View view) -> {
            final String btnInfo = view.getId() == R.id.button_submit ? "1" : "0";
            pbProgress.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.INVISIBLE);
            btnCancel.setVisibility(View.INVISIBLE);
            txtInfo.setVisibility(View.INVISIBLE);

            CustomerApi.create(new CommonRequest(getContext(), (ErrorType errorType, String info) -> showMerchantResult(pbProgress, btnCancel, btnSubmit, txtInfo, errorType, info)))
                    .updateAgreement(btnInfo, (String code, String info) -> dismissDialog(dialog, code, info));
        };

        btnSubmit.setOnClickListener(listener);

        btnCancel.setOnClickListener(listener);
    }

    /**
     * Undoes the hiding done by the click listener, so the user can answer again.
     */
    private void showMerchantResult(ProgressBar pbProgress, Button btnCancel, Button btnSubmit, TextView txtInfo, ErrorType errorType, String info) {
        pbProgress.setVisibility(View.GONE);
        btnCancel.setVisibility(View.VISIBLE);
        btnSubmit.setVisibility(View.VISIBLE);
        txtInfo.setVisibility(View.VISIBLE);
        showMessage(info);
    }

    private void dismissDialog(Dialog dialog, String code, String info) {
        // The flag is cleared locally before closing, so the view model no longer reports an
        // unanswered prompt.
        viewModel.setPromotionsUnanswered(false);
        dialog.dismiss();
    }

    private void requestNotificationPermission() {
        // The push permission is requested only when notifications are currently disabled for the
        // app.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled())
            return;
        MoEPushHelper.getInstance().requestPushPermission(this);
    }

    private void fetchFcmToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this::onFcmTokenResult);
    }

    /**
     * On success the token is saved locally, handed to MoEngage and sent to the server. A failed
     * task is dropped without retry.
     */
    private void onFcmTokenResult(Task<String> task) {
        if(task.isSuccessful()) {
            String token = task.getResult();
            CarloPreferences.getInstance(getApplicationContext()).saveFcmToken(token);
            MoEFireBaseHelper.getInstance().passPushToken(getApplicationContext(), token);
            CustomerApi.create(new CommonRequest(getApplicationContext(), this::handleAuthError)).saveToken(token, HomeActivity::ignoreError);
        }
    }

    private void handleAuthError(ErrorType errorType, String info) {
        // An AuthenticationError logs the user out, restarts at SplashScreenActivity in a cleared
        // task, and shows the server's HTML message as a long toast. Other errors are ignored.
        if(errorType == ErrorType.AuthenticationError) {
            CarloPreferences.getInstance(getApplicationContext()).logout();
            Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            Toast.makeText(getApplicationContext(), HtmlCompat.fromHtml(info, 0), Toast.LENGTH_LONG).show();
        }
    }

    private static void ignoreError(String code, String info) {
        // The result of saving the token is not used.
    }

    /**
     * Runs after every profile fetch. The four language topics are joined in every build. When
     * DEBUG is false the test topics are left, so a device that once ran a debug build stops
     * receiving test messages.
     */
    private void subscribeToTopics() {
        // Only a debuggable build joins the test topics.
        if (DEBUG) {
            FirebaseMessaging.getInstance().subscribeToTopic("en_customer_android_test");
            FirebaseMessaging.getInstance().subscribeToTopic("fr_customer_android_test");
            FirebaseMessaging.getInstance().subscribeToTopic("ca_customer_android_test");
            FirebaseMessaging.getInstance().subscribeToTopic("es_customer_android_test");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("en_customer_android_test");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("fr_customer_android_test");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("ca_customer_android_test");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("es_customer_android_test");
        }

        FirebaseMessaging.getInstance().subscribeToTopic("en_customer_android");
        FirebaseMessaging.getInstance().subscribeToTopic("fr_customer_android");
        FirebaseMessaging.getInstance().subscribeToTopic("ca_customer_android");
        FirebaseMessaging.getInstance().subscribeToTopic("es_customer_android");
    }

    @Override
    public void setTitle(CharSequence title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setTitleTextAppearance(getContext(), R.style.ToolbarTitleText);
        // The toolbar is installed as the action bar only the first time, when none is set yet.
        // Later calls only change its text.
        if (getSupportActionBar() == null)
            setSupportActionBar(toolbar);
    }

    private void onDestinationChanged(NavController controller, NavDestination destination, Bundle bundle) {
        String title;
        int id = destination.getId();
        // The wallet tab shows an empty title. Destinations other than the four tabs leave the
        // current title as it is.
        if (id == R.id.bottom_wallet) {
            title = "";
        } else if (id == R.id.bottom_merchants) {
            title = getString(R.string.bottom_merchants);
        } else if (id == R.id.bottom_transactions) {
            title = getString(R.string.transactions_history);
        } else if (id == R.id.bottom_profile) {
            title = getString(R.string.profile);
        } else
            return;

        setTitle(title);
    }

    private void updateNotificationIcon(int spendings) {
        if (notificationMenuItem != null) {
            // Zero shows the plain icon; any other count, including a negative one, shows the icon
            // with a dot.
            notificationMenuItem.setIcon(spendings == 0 ? ContextCompat.getDrawable(getContext(), R.drawable.ic_notification_outlined) : ContextCompat.getDrawable(getContext(), R.drawable.ic_notification_outlined_dot));
        }
    }

    private void onScanButtonClick(View view) {
        // The blocked state from preferences goes to the dialog, and openPaymentProcess is handed
        // over as its action.
        VerificationDialogHelper.Companion.show(getSupportFragmentManager(), new CarloPreferences(getApplicationContext()).isBlocked(), DialogType.BLOCKED, this::openPaymentProcess, null);
    }

    /**
     * Returns a null Unit because the callback is a Kotlin function type that returns Unit.
     */
    private Unit openPaymentProcess() {
        Intent intent = new Intent(getContext(), PaymentProcessActivity.class);
        intent.putExtra("QR_CODE_EXTRA", "Nav_QR");
        startActivity(intent);
        return null;
    }
}
