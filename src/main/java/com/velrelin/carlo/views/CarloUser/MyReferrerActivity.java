/*
 * Shows the user's referrer in a small screen and lets the user remove that referrer. On creation
 * loadReferrer requests the referrer, and bindReferrer parses the JSON reply into the name, date
 * and avatar views. The options icon appears only when the referrer is removable. Its single popup
 * entry opens a confirmation dialog whose OK button sends the delete request. Success clears the
 * invitation id on the cached logged-in user and closes the screen, and a failed load shows the
 * server message and also closes it.
 */
package com.velrelin.carlo.views.CarloUser;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.CarloApplication;
import com.velrelin.carlo.masters.BaseActivity;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import api.customer.CommonRequest;
import api.customer.CustomerApi;

import app.model.FriendsViewModel;
import app.model.FriendInvitation;
import app.cache.ErrorType;
import analytics.AnalyticsEvents;
import app.drawable.AvatarPlaceholder;
import app.color.ImageTransform;

public class MyReferrerActivity extends BaseActivity {

    /**
     * Builds the confirmation dialog for removing the referrer with the given invitation id; OK
     * hands the id to onRemoveConfirmed and Cancel only dismisses the dialog.
     */
    private void showRemoveConfirmDialog(final String id){
        final Dialog dialog = new Dialog(getActivityContext());
        if (dialog.getWindow() != null) {
            // A transparent window background lets the shape drawn by dialog_confirm show instead
            // of the default dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        dialog.setContentView(R.layout.dialog_confirm);
        TextView title = dialog.findViewById(R.id.text);
        title.setText(getString(R.string.remove_referrer_confirm));

        dialog.show();

        final View ok_button = dialog.findViewById(R.id.button_submit);
        ok_button.setOnClickListener(v -> onRemoveConfirmed(dialog, id, v));

        final View cancel_button = dialog.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(v -> onRemoveCancelled(dialog, v));
    }

    /**
     * Converts a server timestamp in "yyyy-MM-dd HH:mm:ss" form to "dd/MM/yyyy", dropping the
     * time; when parsing fails the input string is returned unchanged, so the caller still has
     * text to show.
     */
    private String formatDate(String str_date){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat dateformater = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        try {
            Date date = formatter.parse(str_date);
            str_date = dateformater.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str_date;
    }

    /**
     * Runs when the delete request succeeds: the cached user's invitation id is set to 0 and
     * saved, then the server message is shown and the screen closes.
     */
    private void onReferrerRemoved(final String response, String message) {

        CarloPreferences carloPreferences = CarloPreferences.getInstance(getActivityContext());
        FriendsViewModel u = carloPreferences.getLoggedInUser();
        u.setInvitationId(0);
        carloPreferences.saveUser(u);

        this.showMessage(message);
        finish();
    }

    private void onRemoveConfirmed(final Dialog dialog, final String id, View view) {
        // The dialog is dismissed before the request starts, so only the progress indicator is
        // visible while it runs.
        dialog.dismiss();

        this.showProgress(true);

        // Uses the request object from the base class, so errors from the delete go to its
        // listener and not to onReferrerLoadFailed.
        CustomerApi customerApiClient = CustomerApi.create(this.getRequest());
        customerApiClient.deleteReferrer(id, (url, message) -> onReferrerRemoved(url, message));
    }

    private static void onRemoveCancelled(final Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Error listener for the load request only; with no referrer to show, it reports the message
     * and finishes the screen.
     */
    private void onReferrerLoadFailed(final ErrorType et, final String msg) {
        this.showMessage(msg);
        finish();
    }

    /**
     * The popup holds a single entry, so any item opens the confirmation; returning true marks the
     * click as handled.
     */
    private boolean onPopupItemClicked(final FriendInvitation referrer, final MenuItem item) {
        showRemoveConfirmDialog(referrer.getInvitationId());
        return true;
    }

    private void showPopupMenu(final ImageView optionsView, final FriendInvitation referrer, final View view) {
        PopupMenu popUp = new PopupMenu(getActivityContext(), optionsView);
        popUp.getMenu().add(getString(R.string.remove_referrer));
        popUp.setOnMenuItemClickListener(item -> onPopupItemClicked(referrer, item));
        popUp.show();
    }

    private void bindReferrer(final ImageView optionsView, final String gson, final String message) {
        // Progress is hidden first, so it also stops when the reply is empty.
        showProgress(false);

        // An empty reply or the literal text "null" binds nothing, and the options icon stays
        // invisible.
        if(!TextUtils.isEmpty(gson)&&!gson.equals("null")) {

            FriendInvitation referrer = new GsonBuilder().create().fromJson(gson, FriendInvitation.class);

            TextView name = this.findViewById(R.id.textView_name);
            name.setText(referrer.getName());
            TextView since=this.findViewById(R.id.date_textView);
            since.setText(getString(R.string.since,formatDate(referrer.getSince())));

            // A referrer that is not removable never gets the options icon or its click listener.
            if(referrer.isRemovable()) {

                optionsView.setVisibility(View.VISIBLE);
                optionsView.setOnClickListener(v -> showPopupMenu(optionsView, referrer, v));
            }

            final ImageView imageView = this.findViewById(R.id.image);

            String initials=CarloPreferences.getInitials(referrer.getName());

            // The initials avatar, tinted with a color derived from the name, serves as both the
            // loading placeholder and the fallback when the image fails.
            AvatarPlaceholder fb_avatar = CarloApplication.getInstance().getAvatarFactory().builder()
                    .build(initials, ImageTransform.DEFAULT.getColor(referrer.getName()));

            // An exception or out-of-memory error thrown while starting the Picasso load falls
            // back to the initials avatar directly.
            try {
                Picasso.get().load(referrer.getImageUrl())
                        .placeholder(fb_avatar)
                        .error(fb_avatar)
                        .into(imageView);
            } catch (Exception | OutOfMemoryError e){
                imageView.setImageDrawable(fb_avatar);
            }
        }
    }

    protected void loadReferrer() {

        // INVISIBLE rather than GONE keeps the icon's space in the layout until bindReferrer
        // decides whether to show it.
        final ImageView optionsView = this.findViewById(R.id.iv_options);
        optionsView.setVisibility(View.INVISIBLE);

        this.showProgress(true);
        // A fresh CommonRequest routes load failures to onReferrerLoadFailed.
        CustomerApi customerApi = CustomerApi.create(new CommonRequest(this.getActivityContext(), this::onReferrerLoadFailed));
        customerApi.getMyReferrer( (url, message) -> this.bindReferrer(optionsView, url, message));
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void bindViews() {
        this.progressView = this.findViewById(R.id.proccess_indicator);
        this.formContainer = this.findViewById(R.id.form_container);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views that bindViews looks up already
        // exist if the base class looks them up during its own onCreate.
        this.setContentView(R.layout.activity_my_referrer);
        super.onCreate(savedInstanceState);

        // A touch outside the activity's window closes it.
        this.setFinishOnTouchOutside(true);

        AnalyticsHelper.trackScreen(this, "My referrer");

        this.loadReferrer();

        new AnalyticsEvents(this).logScreenView("MyReferrerActivity");
    }
}
