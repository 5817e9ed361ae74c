/*
 * Shows an ad that arrives in the launching intent under "ad" as a dialog-style screen: a title, a
 * button label, an HTML body with tappable links and an optional remote image. onCreate sets the
 * layout, then populateViews reads the extra and fills the views once. Tapping the submit button
 * returns the same ad to the caller with RESULT_OK and closes the screen. onCancelClicked closes
 * it without setting a result, and touches outside the window do not close it.
 */
package com.velrelin.carlo.views.Other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import app.model.Ad;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.AuthFormActivity;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.squareup.picasso.Picasso;

import androidx.core.text.HtmlCompat;

public class AdActivity extends AuthFormActivity {

    Ad adData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the views already exist while the base
        // class's onCreate runs.
        setContentView(R.layout.activity_ad);
        super.onCreate(savedInstanceState);

        setFinishOnTouchOutside(false);
        AnalyticsHelper.trackScreen(this, "Ad");
        populateViews();
    }

    /**
     * Puts the displayed Ad back under the same "ad" key it arrived with.
     */
    private void returnResult(View view) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ad", adData);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    public void populateViews() {
        // The intent must carry extras with an "ad" entry, or this line throws a
        // NullPointerException.
        adData = (Ad) getIntent().getExtras().get("ad");
        TextView tvName = findViewById(R.id.tv_name);
        tvName.setText(adData.getName());
        Button btnSubmit = findViewById(R.id.button_submit);
        btnSubmit.setText(adData.getButtonText());
        TextView tvText = findViewById(R.id.textView);
        // The HTML body becomes styled text with trailing newlines trimmed, so the text block ends
        // without a blank gap. The movement method makes the links inside it respond to taps.
        tvText.setText(CarloPreferences.getInstance(getActivityContext()).trimTrailingNewlines(HtmlCompat.fromHtml(adData.getText(), 0)));
        tvText.setClickable(true);
        tvText.setMovementMethod(LinkMovementMethod.getInstance());

        String imagePath = adData.getImageUrl();
        ImageView imageView = findViewById(R.id.imageView);
        // The image is shown only for a URL that is non-null, non-empty and not the literal string
        // "null". In every other case the view keeps the visibility set in the layout.
        if (imagePath != null && !imagePath.equals("null") && !imagePath.isEmpty()) {
            imageView.setVisibility(View.VISIBLE);
            try {
                // A spinning circle in the primary colour, with stroke width 5 and radius 20, is
                // the placeholder while Picasso loads. A failed download shows the app logo
                // instead.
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
        // The listener is set only after adData is filled, so returnResult always has an ad to
        // send back.
        findViewById(R.id.button_submit).setOnClickListener(view -> returnResult(view));
    }

    /**
     * The base form hooks stay empty; the only action on this screen is the submit listener set in
     * populateViews.
     */
    @Override
    public void setupForm() {
    }

    @Override
    public void onSubmit() {
    }

    public void onCancelClicked(View view) {
        finish();
    }
}
