/*
 * Shows a success title with an animated icon, then after a fixed delay either moves on to the
 * fingerprint step or leaves the PIN flow. Which path is taken depends on whether BiometricManager
 * reports that biometric authentication can be used right now. The delayed step runs through a
 * main-thread Handler, and its pending callbacks are cleared in onDestroyView. Leaving the flow is
 * decided by the hosting activity's "navigate_to" intent extra: go back to the splash destination,
 * start HomeActivity, or finish with RESULT_OK.
 */
package com.velrelin.carlo.views.Fragments

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.biometric.BiometricManager
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import analytics.AnalyticsEvents
import app.ids.ViewIds
import com.velrelin.carlo.R
import com.velrelin.carlo.views.CarloUser.HomeActivity

class PinSuccessFragment : Fragment() {

    /**
     * Bound to the main looper, so the delayed navigation runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_biometric_success, container, false)
        val title = view.findViewById<TextView>(ViewIds.successTitle)


        title.text = getString(R.string.pin_success)
        val imageView = view.findViewById<ImageView>(ViewIds.successIcon)
        val drawable = imageView.drawable
        (drawable as Animatable).start()

        // Starts as false, so any canAuthenticate result not listed below also skips the
        // fingerprint step.
        var askFingerprint = false
        val biometricManager = BiometricManager.from(requireContext())
        when (biometricManager.canAuthenticate()) {
            BiometricManager.BIOMETRIC_SUCCESS -> askFingerprint = true
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE,
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE,
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> askFingerprint = false

        }
        // After 2500 ms the screen moves on; the callback is removed in onDestroyView, so it
        // does not fire after the view is gone.
        handler.postDelayed({
            if (askFingerprint) {
                NavHostFragment.findNavController(this).navigate(R.id.action_pinSuccessFragment_to_pinFingerprintFragment)
            } else {
                navigateOnSuccess()
            }
        }, 2500)
        AnalyticsEvents(requireContext()).logScreenView("PinSuccessFragment")

        return view
    }


    private fun navigateOnSuccess() {
        // This is null when there is no activity or no such extra, and then the else branch is
        // taken.
        val target = activity?.intent?.getStringExtra("navigate_to")
        when (target) {
            "from_menu" -> {
                NavHostFragment.findNavController(this).navigate(R.id.action_pinSuccessFragment_to_pinSplashFragment)
            }
            "from_signing" -> { // Open HomeActivity and close this screen
                val intent = Intent(context, HomeActivity::class.java)
                startActivity(intent)
                activity?.finish()
            }
            else -> {
                // Reports success to whatever started this activity for a result, then closes it.
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
        }
    }

    override fun onDestroyView() {
        // A null token removes every pending callback and message on this handler, including the
        // delayed navigation.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.clear()    //hide the menu on this screen
    }
}
