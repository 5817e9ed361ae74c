/*
 * Shows a notification whose title, HTML text and optional image URL all come from string extras
 * on the launching intent. onCreate inflates the layout, then initContent calls prepareViews and
 * after it showNotification, which fills the views. onSubmit just closes the screen. The image
 * follows the same rules as the ad screen: a spinner placeholder, the logo on a load error, and
 * hidden if building the request throws.
 */
package com.velrelin.carlo.views.Other;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.AuthFormActivity;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.squareup.picasso.Picasso;

import androidx.core.text.HtmlCompat;

public class NotificationActivity extends AuthFormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views exist while the base class's
        // onCreate runs.
        setContentView(R.layout.activity_notification);
        super.onCreate(savedInstanceState);

        setFinishOnTouchOutside(false);
        AnalyticsHelper.trackScreen(this, "Notification");
        initContent();
    }

    @Override
    public void setupForm() {
    }

    public void initContent() {
        // prepareViews runs before showNotification writes into the views.
        prepareViews();
        showNotification();
    }

    public void showNotification() {
        // A missing "notification_title" extra or the string "null" skips the title.
        String name = getIntent().getStringExtra("notification_title");
        String text = getIntent().getStringExtra("notification_text");
        String imagePath = getIntent().getStringExtra("image_path");

        if (name != null && !name.equals("null")) {
            TextView tvName = findViewById(R.id.tv_name);
            tvName.setText(name);
        }

        TextView tvText = findViewById(R.id.textView);
        // A missing text extra becomes an empty string, so the HTML parser never gets null. Unlike
        // the title, the literal text "null" is not filtered here and would be shown.
        tvText.setText(CarloPreferences.getInstance(getActivityContext()).trimTrailingNewlines(HtmlCompat.fromHtml(text == null ? "" : text, 0)));
        tvText.setClickable(true);
        tvText.setMovementMethod(LinkMovementMethod.getInstance());

        ImageView imageView = findViewById(R.id.imageView);
        // The image is loaded only for a non-empty URL that is not "null". Otherwise the image
        // view keeps its layout visibility.
        if (imagePath != null && !imagePath.equals("null") && !imagePath.isEmpty()) {
            imageView.setVisibility(View.VISIBLE);
            try {
                CircularProgressDrawable progressDrawable = new CircularProgressDrawable(imageView.getContext());
                progressDrawable.setStrokeWidth(5f);
                progressDrawable.setCenterRadius(20f);
                progressDrawable.setColorSchemeColors(ContextCompat.getColor(imageView.getContext(), R.color.colorPrimary));
                progressDrawable.start();
                Picasso.get().load(imagePath).error(R.drawable.ic_original_logo).placeholder(progressDrawable).into(imageView);
            } catch (Exception | OutOfMemoryError e) {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closes the screen without setting a result.
     */
    @Override
    public void onSubmit() {
        finish();
    }
}
