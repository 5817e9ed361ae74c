/*
 * Common behaviour for every screen. A setContentView call made before super.onCreate is held back
 * until the fragment host exists. onCreate then binds the shared spinner and form and runs a fixed
 * series of empty hooks in a set order. Request configs made here send errors to one handler,
 * which hides progress and then either ends the session or shows an alert. Static fields record
 * debuggability, status-bar support and network state for all screens. The rest are helpers for
 * messages, dialogs, progress, navigation, status-bar colour and amounts.
 */
package com.velrelin.carlo.masters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.google.android.material.snackbar.Snackbar;
import com.velrelin.carlo.R;
import com.velrelin.carlo.views.CarloUser.HomeActivity;
import com.velrelin.carlo.views.CarloUser.SplashScreenActivity;
import com.velrelin.carlo.views.CarloUser.TransactionDetailsActivity;
import com.velrelin.carlo.views.Utils.ActivityResultObserver;
import com.velrelin.carlo.views.Utils.CarloPreferences;

import api.customer.CommonRequest;
import api.customer.CustomerApi;
import app.cache.ErrorConfig;
import app.cache.ErrorType;
import app.fragments.ReportIssueDialog;
import app.format.CurrencyFormatter;
import app.model.FriendsViewModel;
import app.model.Transaction;

import java.math.BigDecimal;

/**
 * Base of the app's activities. Subclasses set their layout before super.onCreate; onCreate then
 * finds the shared progress views and runs the view, listener and observer hooks in that order.
 * It also builds the request configs whose error listener shows the error and ends the session on
 * an authentication error, and offers the toast, snackbar, dialog and progress helpers.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /** True in debuggable builds; set on each activity creation. */
    public static boolean DEBUG = false;

    /** Window.setStatusBarColor exists from API 21 on. */
    public static final boolean canColorStatusBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /** Refreshed on every resume; true until the first check. */
    public static boolean isNetworkConnected = true;

    /**
     * The spinner and the form it replaces while a request runs (showProgress). onCreate looks
     * them up by R.id.proccess_indicator (else R.id.progressBar) and R.id.form_container;
     * subclasses may assign them again. progressView is the same spinner under the name some
     * screens use.
     */
    protected View processIndicator;
    /**
     * Null when the layout has no R.id.form_container; showProgress then animates only the
     * spinner.
     */
    protected View formContainer;
    /**
     * onCreate points it at the same view as processIndicator; showProgress uses it only when
     * processIndicator is null.
     */
    protected View progressView;

    /**
     * Created lazily by getErrorConfig or replaced by setErrorConfig; it stays null until one of
     * them runs.
     */
    private ErrorConfig errorConfig;

    /**
     * Launches activities for a result on behalf of this activity's fragments and dialogs; it
     * registers itself when the activity is created.
     */
    private final ActivityResultObserver<Intent, ActivityResult> resultObserver =
            new ActivityResultObserver<>(getActivityResultRegistry(),
                    new ActivityResultContracts.StartActivityForResult(), "base_activity_result");

    /** A layout set before onCreate, kept until the fragment host is attached (setContentView). */
    private int pendingLayout;
    /**
     * Becomes true inside onCreate right after super.onCreate; before that, setContentView only
     * records the layout.
     */
    private boolean created;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // created is set before the pending layout is applied, so any setContentView call from
        // here on inflates at once.
        created = true;
        // 0 means no layout was set before onCreate; a subclass that calls setContentView later
        // gets it inflated directly.
        if (pendingLayout != 0) super.setContentView(pendingLayout);
        // Taken from the installed package's flags, so DEBUG follows the debuggable flag of the
        // build. It is static and is overwritten by every activity that is created.
        DEBUG = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // The observer is added during onCreate, because the activity result API accepts
        // registrations only before the activity reaches STARTED.
        getLifecycle().addObserver(resultObserver);

        // The lookups come after the layout is set above. A layout with neither spinner id leaves
        // processIndicator and progressView null.
        processIndicator = findViewById(R.id.proccess_indicator);
        if (processIndicator == null) processIndicator = findViewById(R.id.progressBar);
        progressView = processIndicator;
        formContainer = findViewById(R.id.form_container);

        // views
        findViews();
        // Each hook after findViews can rely on the layout and the shared progress views already
        // being in place.
        bindViews();
        initViews();
        setupViews();
        onSetupViews();
        onInitUi();
        onPrepareUi();
        // listeners
        setupListeners();
        // Listeners are attached only after every view hook has run, so they may use any view
        // those hooks set up.
        initListeners();
        // observers and state
        initObservers();
        observeState();
        onSetupObservers();
        bindViewModel();
        setupForm();
        // onInitComplete and onDataReady run last, once every view, listener and observer hook has
        // returned.
        onInitComplete();
        onDataReady();
    }

    /**
     * Subclasses set their layout before super.onCreate, but a layout holding fragments (a NavHost) can only be
     * inflated once FragmentActivity.onCreate has attached the fragment host; until then the layout is kept and
     * onCreate sets it before it looks up the views.
     */
    @Override
    public void setContentView(int layoutResID) {
        // After creation this acts like the normal call. Before creation, a second call overwrites
        // the first, so only the last layout set is used.
        if (created) super.setContentView(layoutResID);
        else pendingLayout = layoutResID;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the static flag reflects the network as it was when a screen
        // last came to the front, not live changes.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as offline.
        isNetworkConnected = network != null && network.isConnected();
    }

    @Override
    protected void onDestroy() {
        // onReleaseUi runs before super.onDestroy, so subclasses release their UI before the base
        // class is torn down.
        onReleaseUi();
        super.onDestroy();
    }

    // ────────────────────────────────────────────────────────
    // Hooks run by onCreate (onReleaseUi by onDestroy); subclasses override the ones they need.
    // ────────────────────────────────────────────────────────
    protected void findViews() {
    }

    protected void bindViews() {
    }

    protected void initViews() {
    }

    protected void setupViews() {
    }

    protected void onSetupViews() {
    }

    protected void onInitUi() {
    }

    protected void onPrepareUi() {
    }

    protected void setupListeners() {
    }

    protected void initListeners() {
    }

    protected void initObservers() {
    }

    protected void observeState() {
    }

    protected void onSetupObservers() {
    }

    protected void bindViewModel() {
    }

    protected void setupForm() {
    }

    protected void onInitComplete() {
    }

    protected void onDataReady() {
    }

    protected void onReleaseUi() {
    }

    /** Called when the stored user changes; screens that show user data override it. */
    protected void onUserUpdated(FriendsViewModel user) {
    }

    /**
     * Empty so that subclasses can pass this activity as a click listener and override it only
     * when they handle clicks.
     */
    @Override
    public void onClick(View view) {
    }

    // ────────────────────────────────────────────────────────
    // Context and request configs
    // ────────────────────────────────────────────────────────
    public Context getContext() {
        // getContext, getActivityContext and getHostContext all return this activity itself.
        return this;
    }

    public Context getActivityContext() {
        return this;
    }

    public Context getHostContext() {
        return this;
    }

    public ActivityResultObserver<Intent, ActivityResult> getResultObserver() {
        // Returns the single observer built with the activity under the key base_activity_result,
        // shared by every caller.
        return resultObserver;
    }

    /** A request config with this activity's default error handling. */
    public CommonRequest getCommonRequest() {
        // Each call makes a new config, and every one sends its errors to this activity's
        // onRequestError.
        return new CommonRequest(this, this::onRequestError);
    }

    public CommonRequest getRequest() {
        return getCommonRequest();
    }

    /** The config set by setErrorConfig, or one with the default error handling. */
    public ErrorConfig getErrorConfig() {
        // Built once and then reused. After setErrorConfig(null), the next call builds a fresh
        // default.
        if (errorConfig == null) errorConfig = new ErrorConfig(this, this::onRequestError);
        return errorConfig;
    }

    public ErrorConfig getActivity() {
        // Gives the same result as getErrorConfig.
        return getErrorConfig();
    }

    public void setErrorConfig(ErrorConfig errorConfig) {
        this.errorConfig = errorConfig;
    }

    private void onRequestError(ErrorType errorType, String errorMessage) {
        // Progress is hidden first, so the spinner never stays up behind the alert or the restart.
        showProgress(false);
        // Only AuthenticationError ends the session. Every other type, including null, shows an
        // alert.
        if (errorType == ErrorType.AuthenticationError) {
            endSession(errorMessage);
        } else {
            showError(errorMessage);
        }
    }

    /**
     * An authentication error ends the session: preferences are cleared and the task is
     * restarted at the splash screen.
     */
    protected void endSession(String errorMessage) {
        // Logout runs before the restart, so the splash screen starts with the session already
        // cleared.
        CarloPreferences.getInstance(getHostContext()).logout();
        // An activity can be started from the application context only because
        // FLAG_ACTIVITY_NEW_TASK is set below.
        Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
        // CLEAR_TASK with NEW_TASK drops every existing activity, so Back cannot return to a
        // screen of the old session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // The application context is used because this activity is being torn down by the
        // restart above.
        Toast.makeText(getApplicationContext(), HtmlCompat.fromHtml(errorMessage, 0), Toast.LENGTH_LONG).show();
    }

    // ────────────────────────────────────────────────────────
    // Messages
    // ────────────────────────────────────────────────────────
    private static CharSequence html(String message) {
        // A null message becomes empty text instead of reaching fromHtml. Flag 0 is
        // FROM_HTML_MODE_LEGACY, so tags such as <b> render and block elements are separated by
        // blank lines.
        return HtmlCompat.fromHtml(message == null ? "" : message, 0);
    }

    public void showToast(String message) {
        // A short toast; showMessage below does the same with LENGTH_LONG.
        Toast.makeText(this, html(message), Toast.LENGTH_SHORT).show();
    }

    public void showToast(int messageId) {
        // The string resource goes straight to Toast, without the HTML step used for String
        // messages.
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        Toast.makeText(this, html(message), Toast.LENGTH_LONG).show();
    }

    public void showErrorMessage(String message) {
        // Anchored to the window's content view, so it works in any layout, including those
        // without a parent_panel.
        Snackbar.make(findViewById(android.R.id.content), html(message), Snackbar.LENGTH_LONG).show();
    }

    public void showErrorMessage(int messageId) {
        // Resolved here so the text goes through the same HTML step as a String message.
        showErrorMessage(getString(messageId));
    }

    /** Shows the message in an alert with an OK button; nothing is shown while finishing. */
    public void showError(String message) {
        // Skipped while finishing, since the window the alert would attach to is going away.
        if (isFinishing()) return;
        // The OK button has no listener; it only dismisses the alert.
        new AlertDialog.Builder(this)
                .setMessage(html(message))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** A snackbar over the layout's R.id.parent_panel; without that panel it falls back to showError. */
    public void showErrorOnPanel(String message) {
        // Looked up on every call, so each screen's layout decides between the snackbar and the
        // alert with no setup.
        View panel = findViewById(R.id.parent_panel);
        if (panel == null) {
            showError(message);
            return;
        }
        Snackbar.make(panel, html(message), Snackbar.LENGTH_LONG).show();
    }

    public void showNetworkError(String message) {
        // Network errors use the panel snackbar, or the alert when the layout has no panel.
        showErrorOnPanel(message);
    }

    /**
     * Confirm dialog (R.layout.dialog_confirm): each button dismisses it, then calls its listener
     * with the button's id as "which".
     */
    public void showDialog(String title, String message, String cancelText,
                           DialogInterface.OnClickListener confirmListener,
                           DialogInterface.OnClickListener cancelListener) {
        Dialog dialog = new Dialog(this);
        // A transparent window background leaves only what the layout itself draws visible.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Content is set before the lookups below, which all need these ids in dialog_confirm, or
        // setText throws NullPointerException.
        dialog.setContentView(R.layout.dialog_confirm);
        ((TextView) dialog.findViewById(R.id.textView)).setText(title);
        ((TextView) dialog.findViewById(R.id.text)).setText(message);
        ((Button) dialog.findViewById(R.id.cancel_button)).setText(cancelText);
        // Shown before the listeners are attached. Both steps run in the same main-thread call, so
        // no tap can be handled in between.
        dialog.show();
        dialog.findViewById(R.id.button_submit).setOnClickListener(v -> {
            // Dismissed first, so the listener runs after the dialog is gone.
            dialog.dismiss();
            // which is R.id.button_submit, not DialogInterface.BUTTON_POSITIVE; a null listener
            // means the button only dismisses.
            if (confirmListener != null) confirmListener.onClick(dialog, v.getId());
        });
        dialog.findViewById(R.id.cancel_button).setOnClickListener(v -> {
            dialog.dismiss();
            // Here which is R.id.cancel_button, and a null listener again means a plain dismiss.
            if (cancelListener != null) cancelListener.onClick(dialog, v.getId());
        });
    }

    /** Opens the details of the transaction a notification names, by its id and type (TransactionDetailsActivity loads it). */
    public void showTransaction(int transactionId, String type) {
        // Only the id and the type are filled in; every other field keeps its default.
        Transaction transaction = new Transaction();
        transaction.setTransactionId(transactionId);
        transaction.setType(type);
        // The partly filled Transaction travels under the extra key "transaction".
        startActivity(new Intent(this, TransactionDetailsActivity.class).putExtra("transaction", transaction));
    }

    // ────────────────────────────────────────────────────────
    // Progress
    // ────────────────────────────────────────────────────────
    /**
     * Fades the form out and the spinner in while a request runs, and back; views the layout
     * lacks are skipped.
     */
    public void showProgress(final boolean show) {
        // config_longAnimTime is the platform's long animation duration, used for both fades.
        int animTime = getResources().getInteger(android.R.integer.config_longAnimTime);
        final View form = formContainer;
        // processIndicator is used first; progressView is used only when a subclass has cleared
        // processIndicator but set progressView.
        final View indicator = processIndicator != null ? processIndicator : progressView;
        if (form != null) {
            // Visibility is set both before the fade and in onAnimationEnd, so the view is in the
            // requested state once the fade finishes.
            form.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            // A view has one property animator, so setListener replaces the earlier listener.
            // After a quick show and then hide, only the last call's end action runs.
            form.animate().setDuration(animTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    form.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                }
            });
        }
        if (indicator != null) {
            // The spinner becomes GONE when hidden and takes no space, while the form becomes
            // INVISIBLE and keeps its place.
            indicator.setVisibility(show ? View.VISIBLE : View.GONE);
            indicator.animate().setDuration(animTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    indicator.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    public void setProgressVisible(boolean visible) {
        showProgress(visible);
    }

    // ────────────────────────────────────────────────────────
    // Navigation and actions
    // ────────────────────────────────────────────────────────
    /** Returns to the home screen; tab 2 opens the profile tab there, other values the default tab. */
    public void openTab(int tab) {
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP removes the screens above an existing HomeActivity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("navigate_to", tab);
        startActivity(intent);
        // This screen finishes even when no HomeActivity was in the stack.
        finish();
    }

    /** Opens the report-an-issue dialog for a transaction; 0 reports a general issue. */
    public void reportIssue(int transactionId) {
        ReportIssueDialog dialog = new ReportIssueDialog();
        Bundle arguments = new Bundle();
        // Passed in the arguments bundle, which survives the dialog's recreation, unlike
        // constructor parameters.
        arguments.putInt("transaction_id", transactionId);
        dialog.setArguments(arguments);
        // The tag lets the fragment manager find the dialog again. A second call adds another
        // instance rather than reusing the first.
        dialog.show(getSupportFragmentManager(), "ReportIssueDialog");
    }

    public void openSupport(int transactionId) {
        reportIssue(transactionId);
    }

    /** Tells the server that the notifications were seen (PUT reset_notification_counter). */
    public void resetNotificationCounter() {
        // The result callback is empty, so a failure is neither shown nor retried.
        CustomerApi.create(getCommonRequest()).resetNotificationCounter((result, message) -> {
        });
    }

    /** Hides the soft keyboard once a verification step is done. */
    public void completeVerification() {
        View focused = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (imm != null && focused != null) imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
    }

    /** Lets a dialog-styled screen use the full width of the window. */
    public void prepareViews() {
        // The width fills the window and the height follows the content.
        if (getWindow() != null)
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // ────────────────────────────────────────────────────────
    // Status bar
    // ────────────────────────────────────────────────────────
    /** Colours the status bar with a colour resource. */
    protected void setStatusBarColor(int colorRes) {
        // ContextCompat resolves the colour with this activity's theme on API levels that support
        // it.
        applyStatusBarColor(ContextCompat.getColor(this, colorRes));
    }

    /** Colours the status bar with a colour value. */
    public void applyStatusBarColor(int color) {
        // Below API 21 the call is skipped and the bar keeps its theme colour.
        if (canColorStatusBar) getWindow().setStatusBarColor(color);
    }

    // ────────────────────────────────────────────────────────
    // Amounts: two decimals, no currency symbol
    // ────────────────────────────────────────────────────────
    public static String formatAmount(BigDecimal amount) {
        // All four methods hand the value to CurrencyFormatter.format; formatCurrency is another
        // name for formatAmount.
        return CurrencyFormatter.format(amount);
    }

    public static String formatAmount(String amount) {
        // The String overload leaves parsing of the text to CurrencyFormatter.
        return CurrencyFormatter.format(amount);
    }

    public static String formatCurrency(BigDecimal amount) {
        return CurrencyFormatter.format(amount);
    }

    public static String formatCurrency(String amount) {
        return CurrencyFormatter.format(amount);
    }
}
