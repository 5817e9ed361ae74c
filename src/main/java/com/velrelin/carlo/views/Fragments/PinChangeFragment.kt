/*
 * Asks for the user's current PIN and, once four characters are entered, checks it through
 * CustomerApi. On success it navigates to the new-PIN screen with the checked PIN as ARG_CODE2,
 * and otherwise it clears the field for another try. PinChangeTextWatcher runs the check and
 * reaches back into the fragment for pinView, the debug toast and navigation. A forgot-PIN dialog
 * can request a reset through the same API. onStart focuses pinView so its listener opens the
 * keyboard.
 */
package com.velrelin.carlo.views.Fragments

import android.app.Dialog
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
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import app.cache.ApiClient
import app.ids.ViewIds
import analytics.AnalyticsEvents
import api.customer.CommonRequest
import api.customer.CustomerApi
import com.velrelin.carlo.R
import com.velrelin.carlo.masters.BaseFragment
import com.chaos.view.PinView

class PinChangeFragment : BaseFragment() {

    /**
     * This fragment's own cache; the override below clears only it and leaves the inherited
     * viewCache untouched.
     */
    val fragmentViewCache: MutableMap<Int, View> = LinkedHashMap()
    lateinit var pinView: EditText

    override fun clearViewCache() {
        fragmentViewCache.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Setup titles and pinView
        val view = inflater.inflate(R.layout.fragment_pin, container, false)
        val loading = view.findViewById<ProgressBar>(ViewIds.progressBar)
        // Must be assigned here before onStart, which calls requestFocus on this lateinit field.
        pinView = view.findViewById<PinView>(ViewIds.pinView)
        val forgot = view.findViewById<Button>(ViewIds.forgotPin)
        view.findViewById<TextView>(ViewIds.titleText).text = getString(R.string.pin_enter_current)
        
        // Keyboard interaction
        pinView.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                val imm = activity
                    ?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(pinView, 5)
            }
        }
        
        // PIN entry
        pinView.addTextChangedListener(PinChangeTextWatcher(loading, this))
        
        // Forgot PIN dialog
        forgot.setOnClickListener {
            val dialog = Dialog(requireContext())
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.setContentView(R.layout.dialog_pin_forgot)
            dialog.show()
            dialog.findViewById<Button>(ViewIds.resetPinButton)
                .setOnClickListener {
                    dialog.dismiss()
                    // The spinner shows and the forgot button stays disabled until one of the
                    // callbacks below answers, so the button cannot start a second reset
                    // meanwhile.
                    loading.visibility = View.VISIBLE
                    forgot.isEnabled = false

                    // API call
                    val commonRequest = CommonRequest(context) { err, msg ->
                            forgot.isEnabled = true
                            loading.visibility = View.GONE
                            showDebugToast(msg)
                        }
                    val api = CustomerApi.create(commonRequest)
                    // Inside this click lambda this still refers to the fragment, and that
                    // fragment is what the API receives.
                    api.resetPinCode(this) { _, msg ->
                            forgot.isEnabled = true
                            loading.visibility = View.GONE
                            showDebugToast(msg)
                        }
                }
             // Closing the dialog this way sends no request.
             dialog.findViewById<ImageButton>(ViewIds.closeDialogButton).setOnClickListener {
                dialog.dismiss()
            }
        }

        // Analytics
        val analyticsEvents = AnalyticsEvents(requireContext())
        analyticsEvents.logScreenView("PinChangeFragment")
        return view
    }
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onDetach() {
        super.onDetach()
        // Asks ApiClient to cancel pending requests registered for this fragment once it is
        // detached.
        ApiClient.getInstance(context).cancelAll(this)
    }

    override fun onStart() {
        super.onStart()
        // Focusing the field fires the focus listener set in onCreateView, which opens the
        // keyboard.
        pinView.requestFocus()
    }

    class PinChangeTextWatcher(
        private val loading: ProgressBar,
        private val fragment: PinChangeFragment
    ) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // Only a length of exactly four starts a check: typing 1, 12, 123 does nothing, 1234
            // sends one request, and deleting back to 123 and retyping a digit sends another.
            if (s == null || s.length != 4) return

            // Show loading
            loading.visibility = View.VISIBLE

            // Check the current PIN
            val commonRequest = CommonRequest(fragment.context) { err, msg ->
                fragment.pinView.text?.clear()
                loading.visibility = View.GONE
                fragment.showDebugToast(msg)
            }
            // The callback given to CommonRequest empties the field for a retry; that empty text
            // starts no new check because its length is zero.
            val api = CustomerApi.create(commonRequest)
            api.checkPinCode(fragment, s.toString()) { _, _ ->
                // checkPinCode does not set the tag, so onDetach cannot cancel it; a reply that
                // comes after the fragment left is dropped.
                if (!fragment.isAdded) return@checkPinCode
                // Immediately clear UI
                val bundle = Bundle().apply {
                    // The checked PIN travels as ARG_CODE2; PinEnterFragment uses its presence to
                    // pick the new-PIN title and passes it on.
                    putString("ARG_CODE2", s.toString())
                }
                // Detaching first stops this watcher from checking again once the PIN has passed,
                // and clearing keeps the PIN out of the field.
                fragment.pinView.removeTextChangedListener(this)
                fragment.pinView.text?.clear()

                // Go on to entering the new PIN
                NavHostFragment.findNavController(fragment)
                    .navigate(R.id.action_pinChangeFragment_to_pinEnterFragment, bundle)
            }
        }
    }
}
