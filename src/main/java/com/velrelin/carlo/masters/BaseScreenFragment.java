/*
 * A timed success screen. onCreateView inflates the shared success layout and writes the subclass
 * title into it. onViewCreated starts the icon animation if its drawable supports one, then
 * schedules onTimeout on the main looper. When onTimeout runs, it reads the host activity's intent
 * to pick the next step, and in both branches it finishes that activity, so this fragment always
 * ends its host.
 */
package com.velrelin.carlo.masters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.CarloUser.PinActivity;

/**
 * Success screen, the counterpart of BaseFailedFragment: it shows getTitleResId() and an animated
 * icon, and 5 seconds after its view is created it goes on to the PIN screen when the flow came
 * from signing, otherwise it closes the host activity with RESULT_OK.
 */
public abstract class BaseScreenFragment extends BaseFragment {

    public abstract int getTitleResId();

    /** Subclasses cache this lookup; null while there is no root view or no view with that id. */
    public View getCachedView(int id) {
        View rootView = getView();
        // No caching happens here: each call searches the current root view again.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screen_success, container, false);
        ((TextView) view.findViewById(R.id.tvSuccessMessage)).setText(getTitleResId());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() is already set in onViewCreated, so the lookup finds the icon in the freshly
        // inflated layout.
        ImageView icon = (ImageView) getCachedView(R.id.ivSuccessIcon);
        // A static drawable is left as it is; only an Animatable one is started.
        if (icon.getDrawable() instanceof Animatable) {
            ((Animatable) icon.getDrawable()).start();
        }
        // Not removed when the view is destroyed, so onTimeout checks getActivity() for null.
        new Handler(Looper.getMainLooper()).postDelayed(this::onTimeout, 5000L);
    }

    private void onTimeout() {
        // This is null when the delay ends after the fragment has left its activity, and the
        // method then does nothing.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = activity.getIntent();
        // Calling equals on the constant copes with a missing extra: a null string simply gives
        // false and leads to the RESULT_OK branch.
        if (intent != null && "from_signing".equals(intent.getStringExtra("navigate_to"))) {
            Intent pinIntent = new Intent(activity, PinActivity.class);
            pinIntent.putExtra("navigate_to", "from_signing");
            // The PIN screen receives the same "from_signing" marker, so it knows it is part of
            // the signing flow.
            startActivity(pinIntent);
        } else {
            activity.setResult(Activity.RESULT_OK);
        }
        // Finishing after startActivity takes the success screen out of the back stack in both
        // branches.
        activity.finish();
    }
}
