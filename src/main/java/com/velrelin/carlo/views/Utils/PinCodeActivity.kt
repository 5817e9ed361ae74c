/*
 * Asks the user to confirm a four-digit PIN. The PIN is either typed into a PinView or, when
 * biometrics are enabled in CarloPreferences, recovered from the stored encrypted PIN after a
 * biometric check. Both paths pass the PIN to ResendGate.confirmPin, and its pinResult decides the
 * outcome: confirmation finishes the activity with RESULT_OK, and failure clears the field for
 * another try. A forgot-PIN dialog requests a PIN reset through CustomerApi, with a progress bar
 * and toasts reporting the outcome.
 */
package com.velrelin.carlo.views.Utils

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import api.customer.CommonRequest
import api.customer.CustomerApi
import cryptography.AesCryptography
import app.ids.ViewIds
import app.model.VerifyStep
import com.velrelin.carlo.R
import com.velrelin.carlo.masters.AccountViewModelFactory
import com.velrelin.carlo.views.payment.PinResult
import com.chaos.view.PinView
import events.LambdaObserver
import verification.ResendGate

class PinCodeActivity : InjectableActivity() {

    companion object {}

    /**
     * Must be assigned before verifyStoredPin runs; this class never sets it, so reading it while
     * unset throws UninitializedPropertyAccessException.
     */
    lateinit var cryptography: AesCryptography
    private lateinit var viewModel: ResendGate

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_pin_code)
        // Built with VerifyStep.EMAIL_VERIFY through AccountViewModelFactory and assigned before
        // super.onCreate, so it is already set before any base-class setup runs.
        viewModel = ViewModelProvider(
            this,
            AccountViewModelFactory(application, VerifyStep.EMAIL_VERIFY)
        )[ResendGate::class.java]
        super.onCreate(savedInstanceState)
        val progressBar = findViewById<ProgressBar>(ViewIds.progressBar)

        // When enabled, the biometric prompt is shown on every creation, including recreation; the
        // PIN field stays usable as a fallback.
        if (CarloPreferences.getInstance(this).isBiometricEnabled) {
            showBiometricPrompt()
        }
        findViewById<PinView>(ViewIds.pinView).onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                showKeyboardOnFocus(v, hasFocus)
            }
        findViewById<Button>(ViewIds.forgotPinButton).setOnClickListener {
            showForgotPinDialog(progressBar, it)
        }
        findViewById<PinView>(ViewIds.pinView)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                    // Only text of exactly four characters is submitted, with an empty second
                    // argument; shorter text waits, and each edit that lands on four characters
                    // submits again.
                    if (s?.length != 4) {
                        return
                    }
                    viewModel.confirmPin(s.toString(), "")
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            })

        viewModel.pinResult.observe(this, object : Observer<PinResult> {
            override fun onChanged(result: PinResult) {
                when (result) {
                    // The field is cleared and completeVerification runs before the launching
                    // intent is returned with RESULT_OK.
                    PinResult.PIN_CONFIRMED -> {
                        findViewById<PinView>(ViewIds.pinView).text?.clear()
                        completeVerification()
                        setResult(RESULT_OK, intent)
                        finish()
                    }

                    // A failed PIN clears the field so the next four digits trigger a fresh
                    // confirmPin call; any other result is ignored.
                    PinResult.PIN_FAILED -> {
                        findViewById<PinView>(ViewIds.pinView).text?.clear()
                    }

                    else -> {}
                }
            }
        })
    }



    override fun bindViewModel() {
        viewModel.loading.observe(this) { isLoading ->
            findViewById<ProgressBar>(ViewIds.progressBar).isVisible = isLoading
        }
        viewModel.alert.observe(this, LambdaObserver<String> { message ->
            showToast(message)
        })
    }

    override fun initViews() {
    }

    override fun onClick(v: View) {
    }

    override fun onResume() {
        super.onResume()
        // Each resume refocuses the PIN field and requests the soft keyboard both through the
        // window's input mode and directly.
        findViewById<PinView>(ViewIds.pinView).requestFocus()
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        inputMethodManager.showSoftInput(findViewById<PinView>(ViewIds.pinView), 0)
    }
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
    }

    private fun showBiometricPrompt() {

        val executor = ContextCompat.getMainExecutor(this)
        val biometricPrompt =
            BiometricPrompt(
                this,
                executor,
                object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationError(
                        errorCode: Int, errString: CharSequence
                                                      ) {
                        super.onAuthenticationError(errorCode, errString)
                        // Errors, including the user tapping the use-PIN negative button, are only
                        // shown as a toast; the typed PIN remains the way forward.
                        showToast(errString.toString())
                    }

                    override fun onAuthenticationSucceeded(
                        result: BiometricPrompt.AuthenticationResult
                                                          ) {
                        super.onAuthenticationSucceeded(result)
                        // Biometric success does not confirm by itself; it only unlocks the stored
                        // PIN, which the view model still has to accept.
                        verifyStoredPin()
                    }



                }
            )

        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(" ")
            .setSubtitle("")
            .setDescription("Use biometric authentication to confirm your identity")
            .setNegativeButtonText(getString(R.string.scan_use_pin))
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
            .build()

        biometricPrompt.authenticate(promptInfo)
    }

    private fun verifyStoredPin() {
        val sharedPreferences = CarloPreferences.getInstance(applicationContext)
        val encryptedPin = sharedPreferences.getPinCode()
        if (!encryptedPin.isNullOrEmpty()) {
            // The stored PIN is Base64 text of encrypted bytes; it is decoded, decrypted and read
            // as UTF-8.
            val pinBytes = Base64.decode(encryptedPin, Base64.DEFAULT)
            val decryptedBytes = cryptography.decrypt(pinBytes)
            // A null decryption result becomes an empty PIN, which is still sent to confirmPin
            // rather than stopping here.
            val pin = if (decryptedBytes == null) "" else String(decryptedBytes, Charsets.UTF_8)

            viewModel.confirmPin(pin, "")
        } else {
            // Without a stored PIN, biometrics cannot stand in for typing it.
            showToast("Please use pin code")
        }
    }

    private fun showKeyboardOnFocus(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            val inputMethodManager =
                this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(findViewById<PinView>(ViewIds.pinView), 5)
        }
    }

    private fun showForgotPinDialog(
        progressBar: ProgressBar,
        view: View?
                                   ) {
        val dialog = Dialog(this)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_pin_forgot)
        dialog.show()
        val resetButton = dialog.findViewById<Button>(ViewIds.resetPinButton)
        val closeButton = dialog.findViewById<ImageButton>(ViewIds.closeDialogButton)

        // The dialog closes, the progress bar shows and the button is disabled before the request
        // starts. The request's error callback and the resetPinCode callback both re-enable the
        // button, hide the progress bar and toast their message.
        resetButton.setOnClickListener {
            dialog.dismiss()
            progressBar.visibility = View.VISIBLE
            it.isEnabled = false
            val request = CommonRequest(this, { type, msg ->
                it.isEnabled = true
                progressBar.visibility = View.GONE
                showToast(msg)
            })
            val accountApi = CustomerApi.create(request)
            accountApi.resetPinCode(this) { s, s1 ->
                it.isEnabled = true
                progressBar.visibility = View.GONE
                showToast(s1)
            }
        }
        closeButton.setOnClickListener { dialog.dismiss() }
    }
}
