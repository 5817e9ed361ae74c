package com.velrelin.carlo.views.Fragments

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import analytics.AnalyticsEvents
import app.ids.ViewIds
import com.velrelin.carlo.R
import com.velrelin.carlo.views.CarloUser.HomeActivity

/**
 * Shows an animated success screen, then leaves after 2.5 seconds along a route chosen by the
 * activity's "navigate_to" extra.
 */
class BiometricSuccessFragment : Fragment() {

    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    private val handler = Handler(Looper.getMainLooper())

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Animated icon and message
        val view = inflater.inflate(R.layout.fragment_biometric_success, container, false)
        view.findViewById<TextView>(ViewIds.successTitle).text = getString(R.string.biometric_success)
        
        // Start the icon's drawable animation
        val icon = view.findViewById<ImageView>(ViewIds.successIcon)
        // The cast throws if the icon's drawable is not Animatable, so the layout must supply an
        // animated drawable.
        val anim = icon.drawable as android.graphics.drawable.Animatable
        anim.start()
        
        // The callback is removed in onDestroyView, so it does not run if the fragment is left
        // within 2500 ms; navigation needs the fragment still attached.
        handler.postDelayed({
            // Handle navigation based on where this fragment was launched from
            val navigateTo = activity?.intent?.getStringExtra("navigate_to")

            // A missing extra or any other value falls to the default branch and finishes with
            // RESULT_OK.
            when (navigateTo) {
                "from_menu" -> {
                    // Coming from menu - navigate back to PinSplashFragment
                    NavHostFragment.findNavController(this)
                        .navigate(R.id.action_fingerprintSuccessFragment_to_pinSplashFragment)
                }
                "from_signing" -> {
                    // Coming from signing - open HomeActivity
                    val intent = Intent(context, HomeActivity::class.java)
                    startActivity(intent)
                    // The current activity is finished so back does not return to this screen.
                    activity?.finish()
                }
                else -> {
                    // Default case - return to calling activity
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                }
            }
        }, 2500)

        // Analytics
        AnalyticsEvents(requireContext()).logScreenView("BiometricSuccessFragment")
        return view
    }
    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
        clearViewCache()
    }
}
