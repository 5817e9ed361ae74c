/*
 * The profile editing screen. onCreate requests the profile, and onProfileLoaded both fills the
 * fields and keeps the model that saveProfile later edits and sends. The picture picker copies the
 * chosen image to a cache file that the save request uploads. All requests share the
 * onRequestFailed handler, which hides progress and shows the message.
 */
package com.velrelin.carlo.views.CarloUser;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;
import com.velrelin.carlo.views.Utils.CarloPreferences;

import analytics.AnalyticsEvents;
import api.customer.CommonRequest;
import api.customer.CustomerApi;
import app.cache.ErrorType;
import app.model.FriendsViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Edits the profile: the server profile is loaded (GET profile), the name, birthday and phone can
 * be changed, a picture can be chosen (tap on the picture), and the whole profile is sent back
 * (POST update_profile, multipart with the picture). Gender and city go back as loaded. The answer
 * replaces the stored user, keeping the stored session token.
 */
public class EditProfileActivity extends BaseActivity {
    private TextInputLayout firstNameLayout, lastNameLayout;
    private EditText firstNameField, lastNameField, birthdayField, phoneField;
    private ImageView pictureView;
    /**
     * This stays null until the profile has loaded, and saveProfile does nothing while it is null.
     */
    private FriendsViewModel profile;
    /**
     * Null until a picture is chosen; the save request then receives null and no picture file.
     */
    private File picture;
    /**
     * The launcher is registered in a field initializer because the Activity Result API requires
     * registration before the activity reaches STARTED.
     */
    private final ActivityResultLauncher<String> picturePicker =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onPictureChosen);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_profile);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.edit_profile));
        showProgress(true);
        api().getProfile(this, this::onProfileLoaded);
        new AnalyticsEvents(this).logScreenView("EditProfileActivity");
    }

    @Override
    protected void bindViews() {
        firstNameLayout = findViewById(R.id.til_first_name);
        lastNameLayout = findViewById(R.id.til_last_name);
        firstNameField = findViewById(R.id.et_first_name);
        lastNameField = findViewById(R.id.et_last_name);
        birthdayField = findViewById(R.id.et_birthday);
        phoneField = findViewById(R.id.et_phone);
        pictureView = findViewById(R.id.iv_profile_picture);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_save_profile).setOnClickListener(this::saveProfile);
        pictureView.setOnClickListener(v -> picturePicker.launch("image/*"));
    }

    private CustomerApi api() {
        // A new CommonRequest is built for each call, always with onRequestFailed as its error
        // handler.
        return CustomerApi.create(new CommonRequest(this, this::onRequestFailed));
    }

    /** In the user model the birthday is kept as "phone" and the phone as "city". */
    private void onProfileLoaded(FriendsViewModel user, String message) {
        showProgress(false);
        // The loaded model is kept and changed in place, so fields the screen does not show are
        // sent back unchanged.
        profile = user;
        firstNameField.setText(user.getFirstName());
        lastNameField.setText(user.getLastName());
        birthdayField.setText(user.getBirthday());
        phoneField.setText(user.getPhone());
    }

    private void saveProfile(View v) {
        if (profile == null)
            return;
        String firstName = firstNameField.getText().toString().trim();
        String lastName = lastNameField.getText().toString().trim();
        // Both errors are set before checking, so two empty fields are marked together; null
        // clears an earlier error.
        firstNameLayout.setError(TextUtils.isEmpty(firstName) ? getString(R.string.error_field_required) : null);
        lastNameLayout.setError(TextUtils.isEmpty(lastName) ? getString(R.string.error_field_required) : null);
        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName))
            return;
        profile.setFirstName(firstName);
        profile.setLastName(lastName);
        // The shown birthday is converted before sending; see birthdayForServer.
        profile.setBirthday(birthdayForServer(birthdayField.getText().toString().trim()));
        profile.setPhone(phoneField.getText().toString().trim());
        showProgress(true);
        api().updateProfile(profile, null, false, picture, this::onProfileSaved);
    }

    /** The birthday shows as dd/MM/yyyy (CustomerParser) and goes back as yyyy-MM-dd, as sign-up sends it. */
    private static String birthdayForServer(String shown) {
        // For example, "05/03/1990" parses and returns "1990-03-05". The parser is lenient by
        // default, so "31/02/1990" becomes "1990-03-03".
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                    .format(new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(shown));
        } catch (ParseException e) {
            // Text that does not match, including an empty field, is sent as typed.
            return shown;
        }
    }

    /** Copies the chosen picture into the cache, whence update_profile sends it, and shows it. */
    private void onPictureChosen(Uri uri) {
        // GetContent returns null when the user leaves the picker without choosing.
        if (uri == null)
            return;
        // The cache file has a fixed name, so each new pick overwrites the previous copy.
        File file = new File(getCacheDir(), "profile_picture.jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // The loop copies 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        } catch (IOException e) {
            // On a failed copy, picture keeps its previous value and the view is not changed.
            showMessage(e.getMessage());
            return;
        }
        picture = file;
        // The preview is loaded from the copied file, so it shows exactly what will be uploaded.
        Picasso.get().load(file).into(pictureView);
    }

    private void onProfileSaved(FriendsViewModel user, String message) {
        showProgress(false);
        CarloPreferences preferences = CarloPreferences.getInstance(this);
        FriendsViewModel stored = preferences.getLoggedInUser();
        // When no user is stored, the saved user has a null token.
        user.setToken(stored == null ? null : stored.getToken());
        preferences.saveUser(user);
        showMessage(message);
        // The screen closes only on success; after a failure the user stays on the form.
        finish();
    }

    private void onRequestFailed(ErrorType type, String message) {
        showProgress(false);
        showMessage(message);
    }
}
