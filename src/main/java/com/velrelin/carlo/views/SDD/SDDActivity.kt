/*
 * Hosts the direct-debit flow in a navigation host, driven by an SDDViewModel: loading hides the
 * fragment container behind a progress bar, and alert strings and string resources become toasts.
 * A non-empty sign-mandate message or a sign-only launch jumps to the mandate screen, and the
 * signing result picks a success or failure screen. Every one of these jumps clears the nav_sdd
 * graph from the back stack.
 */
package com.velrelin.carlo.views.SDD

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.velrelin.carlo.R
import com.velrelin.carlo.masters.BaseActivity
import app.ids.ViewIds
import events.LambdaObserver
import viewmodel.SDDViewModel

class SDDActivity : BaseActivity() {

    companion object {
        /**
         * Builds a launch intent whose sign_only extra makes a fresh instance skip straight to the
         * mandate-signing screen.
         */
        fun createSignOnlyIntent(context: Context): Intent {
            return Intent(context, SDDActivity::class.java).apply {
                putExtra("sign_only", true)
            }
        }
    }

    private lateinit var navController: NavController
    private lateinit var sddViewModel: SDDViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_sdd)
        super.onCreate(savedInstanceState)

        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.nav_host_sdd) as NavHostFragment
        navController = navHostFragment.navController

        // Initialize ViewModel
        sddViewModel = ViewModelProvider(this)[SDDViewModel::class.java]

        // Set title
        title = getString(R.string.add_bank_account)

        // Check for sign-only intent
        if (savedInstanceState == null) checkSignOnlyIntent()
        // Observers are registered on every creation, including recreation, but the sign-only jump
        // above runs only when savedInstanceState is null, so a restored activity keeps its
        // restored back stack.
        observeViewModel()
    }

    private fun checkSignOnlyIntent() {
        // A missing intent or extra counts as false, so the normal start destination stays.
        if (intent?.getBooleanExtra("sign_only", false) == true) {
            // Navigate directly to sign mandate
            navigateToSignMandate()
        }
    }

    private fun navigateToSignMandate() {
        // Popping up to nav_sdd inclusively removes this graph's entries from the back stack, so
        // Back from the mandate screen does not return to earlier screens of the graph.
        val navOptions = NavOptions.Builder()
            .setPopUpTo(R.id.nav_sdd, true)
            .build()

        navController.navigate(R.id.signMandateFragment, null, navOptions)
    }

    private fun observeViewModel() {
        // Observe loading state
        sddViewModel.loading.observe(this) { isLoading ->
            setLoading(isLoading)
        }

        // Observe alerts
        sddViewModel.alert.observe(this, LambdaObserver<String> { message ->
            showToast(message)
        })

        // Observe resource IDs for localized messages
        sddViewModel.resourceId.observe(this, LambdaObserver<Int> { resourceId ->
            showToast(getString(resourceId))
        })

        // Observe sign mandate message
        sddViewModel.signMandateMessage.observe(this) { message ->
            message?.let {
                // Null and empty messages are ignored; only non-empty ones trigger navigation.
                if (it.isNotEmpty()) {
                    // Navigate to sign mandate fragment
                    val currentDestination = navController.currentDestination?.id
                    // Skipping navigation when already on the mandate screen keeps a repeated
                    // message from stacking another copy of it.
                    if (currentDestination != R.id.signMandateFragment) {
                        navigateToSignMandate()
                    }
                }
            }
        }

        // Observe signing result
        sddViewModel.signingResult.observe(this) { success ->
            val navOptions = NavOptions.Builder()
                .setPopUpTo(R.id.nav_sdd, true)
                .build()

            // signingResult is nullable: null leaves navigation unchanged, while true and false
            // each replace the flow's back stack with the matching outcome screen.
            when (success) {
                true -> navController.navigate(R.id.sddSignedSuccessfullyFragment, null, navOptions)
                false -> navController.navigate(R.id.sddSigningFailedFragment, null, navOptions)
                else -> {}
            }
        }
    }

    override fun onClick(v: View) {
    }

    override fun bindViewModel() {
    }

    override fun initViews() {
    }

    private fun setLoading(loading: Boolean) {
        findViewById<ProgressBar>(ViewIds.progressBar).isVisible = loading
        // The nav host view is hidden while loading and shown afterwards; the !! throws if
        // R.id.nav_host_sdd holds no fragment, and a fragment without a view is left as is.
        supportFragmentManager.findFragmentById(R.id.nav_host_sdd)!!.view?.isVisible = !loading
    }
}
