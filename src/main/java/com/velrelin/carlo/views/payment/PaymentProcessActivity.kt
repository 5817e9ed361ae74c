/*
 * Runs a multi-step payment inside one activity. The intent extras pick the starting step, a
 * PaymentViewModel holds the flow state and publishes a step, and handleStep turns each step into
 * a fragment navigation, a dialog or a child activity. Intents come from the companion factory,
 * and loadIntentData reads their extras back in a fixed order of precedence. The authentication
 * step tries biometrics first and falls back to the PIN fragment; a biometric success decrypts the
 * saved PIN and pays with it. Results from the PIN and card activities feed back into the
 * ViewModel, and finish decides whether to report RESULT_OK or open the home screen.
 */
package com.velrelin.carlo.views.payment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigation

import analytics.AnalyticsEvents
import app.ids.ViewIds
import app.model.Friend
import app.model.PaymentTransaction
import app.model.Shop
import app.model.ShopSummary
import app.model.Transaction
import app.model.TransactionStatus

import com.velrelin.carlo.R
import com.velrelin.carlo.views.CarloUser.CreditCardActivity
import com.velrelin.carlo.views.CarloUser.HomeActivity
import com.velrelin.carlo.views.CarloUser.PinActivity
import com.velrelin.carlo.views.Utils.AnalyticsHelper
import com.velrelin.carlo.views.Utils.CarloPreferences

import events.LambdaObserver
import payment.dialog.ConfirmDataDialog
import cryptography.AesCryptography

/**
 * Orchestrates the payment flow by hosting a single Activity that swaps
 * between Fragments according to the ViewModel step.
 */
class PaymentProcessActivity : PaymentBaseActivity() {
    /**
     * Holds every piece of flow state; it is created in onCreate before any other method here
     * reads it.
     */
    private lateinit var payFlowVM: PaymentViewModel
    /** NavController to swap between Fragments (Price → Pin → Summary …). */
    private lateinit var navController: NavController
    /**
     * Read only by submitSavedPin to decrypt the stored PIN. Being lateinit, it must be assigned
     * before a biometric success reaches that method, or the access throws.
     */
    lateinit var cryptography: AesCryptography

    // Animation used when changing destinations.
    private val navOptionsBuilder by lazy {
        // A single lazily created builder is shared by every navigation helper. Each build() call
        // yields options with the slide-in and slide-out animations.
        NavOptions.Builder()
            .setEnterAnim(android.R.anim.slide_in_left)
            .setExitAnim(android.R.anim.slide_out_right)
    }

    override fun onSetupViews() {
    }

    override fun onSetupObservers() {
    }

    override fun onClick(v: View) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is inflated before the base class's onCreate runs, and
        // Navigation.findNavController below needs the fragment host from this layout.
        setContentView(R.layout.activity_payment_process)
        super.onCreate(savedInstanceState)

        if (intent.hasExtra("QR_CODE_EXTRA")) {
            // When the extra is present and non-null, its raw text is logged as the analytics
            // event.
            val value = intent.getStringExtra("QR_CODE_EXTRA")
            value?.let { AnalyticsEvents(application).logEvent(it) }
        }
        AnalyticsHelper.trackScreen(this, "Scan QRCode")
        title = getString(R.string.your_purchase)

        // ViewModel to handle payment flow
        payFlowVM = ViewModelProvider(this)[PaymentViewModel::class.java]

        // Navigation host
        navController = Navigation.findNavController(this, R.id.fragment)

        // Initial data is pushed into the ViewModel before the observers are attached, so the
        // first step the observer sees is the one chosen here.
        loadIntentData()
        observeViewModel()
    }

    /**
     * Inspect the incoming [Intent] and push initial data into the ViewModel.
     */
    private fun loadIntentData() {
        // Intents without a type, such as the basic and transaction intents, default to "QR code".
        val transType = intent.getStringExtra("transaction_type") ?: "QR code"
        val shopSummary: ShopSummary?
        if(intent.hasExtra("payment_request")) {
            val req = intent.getSerializableExtra("payment_request") as PaymentTransaction
            // The request id is stored as installments. finish later treats a non-zero value as
            // the signal to return RESULT_OK to the caller instead of opening the home screen.
            payFlowVM.installments = req.id
            payFlowVM.setCashbackMode(req.paymentOnly)
            payFlowVM.paymentState.setLabel(req.amount)
            shopSummary = ShopSummary(req)
        } else if(intent.hasExtra("shop")) {
            val shop = intent.getSerializableExtra("shop") as Shop
            payFlowVM.setShop(shop)
            shopSummary = ShopSummary(shop)
        } else {
            shopSummary = null
        }
        payFlowVM.setPriceQuote(shopSummary)
        payFlowVM.paymentState.setFriendName(transType)

        // Branches are tried in order, and any shop summary wins over the type. For example, a
        // shop intent (type "Quick pay") goes to the price step, a friend intent has no shop and
        // selects the friend, and a basic intent with no extras falls through to emitSplitEvent.
        when {
            shopSummary != null -> payFlowVM.goToPriceStep()
            transType == "Friends payment" -> {
                title = getString(R.string.friends_send_money)
                // A missing receiver_friend extra gives null here, and null is passed on to
                // selectFriend.
                val friend = intent.getSerializableExtra("receiver_friend") as Friend?
                payFlowVM.selectFriend(friend)
            }
            transType == "Top-up money" -> {
                title = getString(R.string.top_up_money)
                payFlowVM.enableSplitMode()
            }
            intent.hasExtra("transaction") -> {
                val trx = intent.getSerializableExtra("transaction") as? Transaction
                val notificationText = intent.getStringExtra("notification_text")
                payFlowVM.onTransactionReceived(trx, notificationText)
            }
            else -> payFlowVM.emitSplitEvent()
        }
    }

    /**
     * Observes the ViewModel's step, processing state and back events.
     */
    private fun observeViewModel() {
        payFlowVM.step.observe(this) { handleStep(it) }
        payFlowVM.processing.observe(this) {
            // Shows the loading overlay while processing is true and removes it from layout when
            // false.
            findViewById<LinearLayout>(ViewIds.loadingLayout).visibility = if (it) View.VISIBLE else View.GONE
        }
        // Any toastEvent value is treated as a request to go back one screen through the same
        // logic as the Back key.
        payFlowVM.toastEvent.observe(this, LambdaObserver { _: Boolean ->
           onBackPressed()
        })
    }

    /**
     * Launch the PIN-entry Activity and continue the payment when it returns RESULT_OK.
     */
    private fun launchPinActivity() {
        val i = Intent(getActivityContext(), PinActivity::class.java)
        // Nothing launches if resultObserver is null. The payment step is entered only when the
        // PIN screen returns RESULT_OK, and any other result leaves the flow where it was.
        resultObserver?.launch(i) { res ->
            if (res.resultCode == RESULT_OK) payFlowVM.goToPaymentStep()
        }
    }

    private fun authenticateWithBiometrics() {
        val mainExecutor = ContextCompat.getMainExecutor(this)
        // Callbacks run on the main executor, so they may navigate and touch views directly.
        val biometricPrompt = BiometricPrompt(this, mainExecutor, object : BiometricPrompt.AuthenticationCallback(){
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                when(errorCode) {
                    // The negative button is labelled "use PIN", so pressing it, like a system
                    // cancel, moves to the PIN fragment instead of showing an error.
                    BiometricPrompt.ERROR_CANCELED, BiometricPrompt.ERROR_NEGATIVE_BUTTON ->
                        showPinStep()
                    BiometricPrompt.ERROR_USER_CANCELED -> {
                        // When the user dismisses the prompt while the start destination is
                        // showing, the activity finishes, and the error text is still shown
                        // afterwards.
                        if(isAtStartDestination()) {
                            finish()
                        }
                        showError(errString.toString())
                    }
                    else ->
                        showError(errString.toString())
                }
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                // Success is not paired with a crypto object; the payment goes ahead with the PIN
                // stored in preferences.
                submitSavedPin()
            }
        })
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(" ")
            .setSubtitle("")
            .setDescription(getString(R.string.biometric_use))
            .setNegativeButtonText(getString(R.string.scan_use_pin))
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
            .build()
        val biometricsManager: BiometricManager = BiometricManager.from(this)
        // Biometrics not ready: disable the biometric mode and fall back to the PIN
        when(biometricsManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
            BiometricManager.BIOMETRIC_SUCCESS ->
                if(payFlowVM.hasPaymentPermission()) {
                    biometricPrompt.authenticate(promptInfo)
                } else {
                    showPinStep()
                }
            else -> {
                payFlowVM.setBiometricEnabled(false)
                showPinStep()
            }
        }
    }

    /**
     * Decrypt the saved PIN and pay with it; pay without a PIN when none is saved.
     */
    private fun submitSavedPin() {
        val encodedPin = CarloPreferences.getInstance(applicationContext).getPinCode()
        // With no saved PIN, null is passed to pay. Otherwise the Base64 text is decoded with the
        // default flags and decrypted, and a null decryption result is also passed on as null.
        if(encodedPin.isNullOrEmpty()) {
            payFlowVM.pay(null)
        } else {
            val pinCode = Base64.decode(encodedPin, 0)
            val decryptedPin = cryptography.decrypt(pinCode)
            payFlowVM.pay(decryptedPin?.let { String(it, Charsets.UTF_8) })
        }
    }

    /**
     * Translate a [PaymentStep] into a concrete Fragment transaction / new Activity launch.
     */
    private fun handleStep(step: PaymentStep) {
        // Steps not listed fall into the empty else and leave the screen unchanged. Both
        // PAYMENT_FAILED and STEP_DONE go through the overridden finish.
        when(step){
            PaymentStep.STEP_PRICE -> showPriceStep()

            PaymentStep.STEP_FRIEND_BALANCE -> showFriendBalanceStep()

            PaymentStep.STEP_CASHBACK -> showCashbackStep()

            PaymentStep.STEP_INVALID_CODE -> showInvalidCodeStep()

            PaymentStep.STEP_REGISTER_CREDIT_CARD ->
                showCreditCardStep()

            PaymentStep.STEP_ADD_PIN_CODE -> launchPinActivity()

            PaymentStep.STEP_CONFIRM_DATA -> showConfirmDataDialog()

            PaymentStep.STEP_SELECT_FRIENDS -> showSelectFriendsStep()

            PaymentStep.STEP_SPLIT_PRICE -> showSplitPriceStep()

            // Permission is checked here and again inside authenticateWithBiometrics, so either
            // check alone sends the flow to the PIN fragment.
            PaymentStep.STEP_AUTH -> if(payFlowVM.hasPaymentPermission()) {
                authenticateWithBiometrics()
            } else {
                showPinStep()
            }

            PaymentStep.STEP_PIN -> showPinStep()

            PaymentStep.STEP_CONFIRM_PAYMENT -> showConfirmPaymentStep()

            PaymentStep.STEP_SUMMARY -> showSummaryStep()
            PaymentStep.PAYMENT_FAILED,
            PaymentStep.STEP_DONE -> finish()
            PaymentStep.STEP_CHOOSE_FRIEND -> showChooseFriendStep()
            else -> { }
        }
    }

    // Navigation helpers
    private fun showCashbackStep() {
        navController.navigate(R.id.scanCashbackFragment, null, navOptionsBuilder.build())
    }

    private fun showConfirmPaymentStep() {
        navController.navigate(R.id.scanConfirmPaymentFragment, null, navOptionsBuilder.build())
    }

    private fun showFriendBalanceStep() {
        navController.navigate(R.id.sendBalanceToFriendFragment, null, navOptionsBuilder.build())
    }

    private fun showSelectFriendsStep() {
        navController.navigate(R.id.scanFriendsFragment, null, navOptionsBuilder.build())
    }

    private fun showChooseFriendStep() {
        navController.navigate(R.id.friendsPaymentFragment, null, navOptionsBuilder.build())
    }

    private fun showInvalidCodeStep() {
        navController.navigate(R.id.scanInvalidCodeFragment, null, navOptionsBuilder.build())
    }

    private fun showPinStep() {
        // The navigation is posted to the main looper with a 70 ms delay, so it runs after the
        // current callback, such as a biometric error, has returned.
        Handler(Looper.getMainLooper()).postDelayed({
            navController.navigate(R.id.scanPinFragment, null, navOptionsBuilder.build())
        }, 70L)
    }

    private fun showPriceStep() {
        navController.navigate(R.id.scanPriceFragment, null, navOptionsBuilder.build())
    }

    private fun showSplitPriceStep() {
        navController.navigate(R.id.scanSplitPriceFragment, null, navOptionsBuilder.build())
    }

    private fun showSummaryStep() {
        // Pops the back stack down to scanFragment, keeping scanFragment itself, so Back from the
        // summary does not return to the payment steps.
        val opts = navOptionsBuilder
            .setPopUpTo(R.id.scanFragment, false)
            .build()
        navController.navigate(R.id.scanSummaryFragment, null, opts)
    }

    private fun showConfirmDataDialog() {
        ConfirmDataDialog().show(supportFragmentManager, null)
    }

    private fun showCreditCardStep() {
        val i = Intent(getActivityContext(), CreditCardActivity::class.java)
        // After the card screen returns RESULT_OK, the first saved card, if any, becomes the
        // payment card. The payment step is entered even when the user has no cards.
        resultObserver?.launch(i) { res ->
             if (res.resultCode == RESULT_OK) {
                 val user = CarloPreferences.getInstance(this).loggedInUser
                 if(user.cards.isNotEmpty()) {
                     payFlowVM.setCreditCard(user.cards[0])
                 }
                 payFlowVM.goToPaymentStep()
             }
         }
    }

    private fun isAtStartDestination(): Boolean {
        // A null current destination counts as the start, so callers finish the activity in that
        // case.
        return if(navController.currentDestination == null) {
            true
        } else {
            (navController.graph.startDestination == navController.currentDestination!!.id)
        }
    }

    override fun finish() {
        // Only an Active transaction changes the exit path. A non-zero installments value reports
        // RESULT_OK to the caller; zero opens HomeActivity with the task cleared. super.finish
        // runs in every case.
        if(payFlowVM.transaction.value?.status == TransactionStatus.Active) {
            if(payFlowVM.installments!=0) {
                setResult(RESULT_OK)
            } else { // Should return to home page.
                val homeIntent = Intent(this, HomeActivity::class.java)
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(homeIntent)
            }
        }
        super.finish()
    }

    // On Back press

    /* Intercept Back key so it pops one Fragment if possible. */
    override fun onBackPressed() {
        // After a successful pop that lands on the start destination, the activity finishes at
        // once, so Back never leaves the user on that first screen. When nothing could be popped,
        // the default Back behaviour applies.
        if (navController.popBackStack()) {
            if(isAtStartDestination()) finish()
        } else super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            onBackPressed(); true
        }
        else -> super.onOptionsItemSelected(item)
    }

    companion object IntentFactory {
        /** The factory under the name the callers use. */
        @JvmField
        val FACTORY: IntentFactory = this

        /**
         * Builds the intents that start this activity for each supported flow.
         */
        @JvmStatic
        @JvmOverloads
        fun createFriendIntent(context: Context, friend: Friend? = null): Intent =
            Intent(context, PaymentProcessActivity::class.java).apply {
                // These extras must match the keys and type strings that loadIntentData compares
                // against, such as "Friends payment" and "Top-up money".
                putExtra("receiver_friend", friend)
                putExtra("transaction_type", "Friends payment")
            }

        fun createPaymentRequestIntent(context: Context, paymentRequest: PaymentTransaction): Intent =
            Intent(context, PaymentProcessActivity::class.java).apply {
                putExtra("payment_request", paymentRequest)
                putExtra("shop", paymentRequest.shop)
                putExtra("transaction_type", "Payment request")
            }

        @JvmStatic
        fun createShopIntent(context: Context, shop: Shop): Intent =
            Intent(context, PaymentProcessActivity::class.java).apply {
                putExtra("shop", shop)
                putExtra("transaction_type", "Quick pay")
            }

        /**
         * No transaction_type is set, so loadIntentData uses "QR code" and reaches the transaction
         * branch, as long as no shop extra is present.
         */
        fun createTransactionIntent(context: Context, trx: Transaction?, notificationText: String?): Intent =
            Intent(context, PaymentProcessActivity::class.java).apply {
                putExtra("transaction", trx)
                putExtra("notification_text", notificationText)
            }

        fun createTopUpIntent(context: Context): Intent =
            Intent(context, PaymentProcessActivity::class.java).apply {
                putExtra("transaction_type", "Top-up money")
            }

        // The callers' names for the builders above; the basic intent has no extras and starts
        // the QR scan.
        @JvmStatic
        fun newShopIntent(context: Context, shop: Shop): Intent = createShopIntent(context, shop)

        @JvmStatic
        fun newFriendIntent(context: Context, friend: Friend?): Intent = createFriendIntent(context, friend)

        /**
         * Without extras, loadIntentData finds no shop, friend, top-up or transaction and calls
         * emitSplitEvent.
         */
        @JvmStatic
        fun newBasicIntent(context: Context): Intent = Intent(context, PaymentProcessActivity::class.java)
    }
}
