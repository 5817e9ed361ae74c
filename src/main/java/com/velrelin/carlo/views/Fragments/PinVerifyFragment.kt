/*
 * Second PIN step: the user types the PIN again, and it is checked against the "code" argument as
 * soon as four characters are in the field. On a match, a progress bar is shown and
 * CustomerApi.changePinCode is called with the "ARG_CODE2" argument and both codes. Its callback
 * hides the keyboard and routes by the stored user's isPinCodeSet flag, setting that flag the
 * first time through. On a mismatch the field is cleared for another try. The fragment is passed
 * into the request and again to ApiClient.cancelAll in onDetach.
 */
package com.velrelin.carlo.views.Fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import analytics.AnalyticsEvents
import api.customer.CustomerApi
import api.customer.CommonRequest
import app.cache.ApiClient
import app.ids.ViewIds
import com.velrelin.carlo.R
import com.velrelin.carlo.masters.BaseFragment
import com.velrelin.carlo.views.Utils.CarloPreferences
import com.chaos.view.PinView

class PinVerifyFragment : BaseFragment() {
    /**
     * Set in onCreateView, which runs before onStart reads it to request focus.
     */
    lateinit var pinView: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_pin, container, false)
        val title = view.findViewById<TextView>(ViewIds.titleText)

        title.text = getString(R.string.pin_verify)
        val bNext: Button = view.findViewById(ViewIds.btnNext)
        // Hidden because verification starts by itself at the fourth character, so no button press
        // is needed.
        bNext.visibility = View.GONE
        val progressBar = view.findViewById<ProgressBar>(ViewIds.progressBar)


        pinView = view.findViewById<PinView>(ViewIds.pinView)
        pinView.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val imm: InputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(pinView, 5)
            }
        }
        pinView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                s?.length?.let {
                    // Only a length of exactly four starts the check; shorter input just waits for
                    // more characters.
                    if (s.length == 4) {
                        val code: String? = arguments?.getString("code", "")
                        val verifyCode = s.toString()
                        // When arguments are missing, code is null, and Kotlin's nullable equals
                        // against the non-null typed text gives false, so that case always counts
                        // as a mismatch.
                        val matches: Boolean = code.equals(verifyCode)
                        if (matches) {
                            progressBar.visibility = View.VISIBLE
                            // The lambda given to CommonRequest pops back to pinEnterFragment,
                            // keeping that destination on the stack, and shows the message it
                            // receives.
                            val api = CustomerApi.create(CommonRequest(context) { _, message ->
                                NavHostFragment.findNavController(this@PinVerifyFragment)
                                        .popBackStack(R.id.pinEnterFragment, false)
                                showDebugToast(message)
                            })
                            // Both values passed to this lambda are ignored; the route depends
                            // only on the user read from CarloPreferences.
                            api.changePinCode(this@PinVerifyFragment, arguments?.getString("ARG_CODE2", ""), code, verifyCode) { _, _ ->
                                val imm: InputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                imm.hideSoftInputFromWindow(pinView.windowToken, 0)
                                val user = CarloPreferences.getInstance(context).getUser()
                                // isPinCodeSet means this setup ran before, so the success screen
                                // is skipped and the flow goes straight to the splash.
                                if (user.isPinCodeSet) NavHostFragment.findNavController(this@PinVerifyFragment).navigate(R.id.action_pinVerifyFragment_to_pinSplashFragment)
                                else {
                                    // The flag is saved before navigating, so a later run of this
                                    // flow takes the splash branch above.
                                    user.isPinCodeSet = true
                                    CarloPreferences.getInstance(context).saveUser(user)
                                    NavHostFragment.findNavController(this@PinVerifyFragment).navigate(R.id.action_pinVerifyFragment_to_pinSuccessFragment)
                                }
                            }
                        } else {
                            // Clearing the field fires afterTextChanged again with length 0, which
                            // does nothing, so the user can simply retype.
                            pinView.text.clear()
                            showDebugToast(getString(R.string.pin_matching_error))
                        }
                    }
                }
            }
        })
        AnalyticsEvents(requireContext()).logScreenView("PinVerifyFragment")
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Called with this fragment, the same object handed to changePinCode above.
        ApiClient.getInstance(context).cancelAll(this)
    }

    override fun onStart() {
        super.onStart()
        // Requesting focus triggers the focus listener above, which opens the soft keyboard.
        pinView.requestFocus()
    }
}
