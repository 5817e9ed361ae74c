/*
 * Collects a four-character PIN and hands it, with no network call, to the verify screen.
 * ARG_CODE2 from the arguments picks the title (new PIN when it holds text, plain PIN entry
 * otherwise) and is forwarded unchanged alongside the typed code. The forgot-PIN button of the
 * shared layout is hidden on this screen.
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
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import analytics.AnalyticsEvents
import app.ids.ViewIds
import com.velrelin.carlo.R
import com.chaos.view.PinView

class PinEnterFragment : Fragment() {

    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    lateinit var pinView: EditText
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Titles and pinView and forgot button
        val view = inflater.inflate(R.layout.fragment_pin, container, false)
        // A missing key or missing arguments both end in the plain title; arriving from
        // PinChangeFragment with ARG_CODE2 set gives the new-PIN title.
        var title = arguments?.getString("ARG_CODE2", "")
        title = if (title.isNullOrEmpty()) getString(R.string.pin_enter)
        else getString(R.string.pin_enter_new)
        view.findViewById<TextView>(ViewIds.titleText).text = title
        view.findViewById<Button>(ViewIds.forgotPin).visibility = View.GONE
        
        // Keyboard interaction
        pinView = view.findViewById<PinView>(ViewIds.pinView)
        pinView.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                val imm = activity
                    ?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(pinView, 5)
            }
        }
        
        // PIN entry
        pinView.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Only exactly four characters move on; shorter input waits, and clearing the
                // field never triggers navigation.
                if (s == null || s.length != 4) return

                val bundle = Bundle().apply {
                    // Forwards the previous screen's ARG_CODE2 so the verify screen gets both the
                    // checked old PIN, when there is one, and the new code.
                    putString("ARG_CODE2", arguments?.getString("ARG_CODE2", ""))
                    putString("code", s.toString())
                }
                // Removing the watcher before clearing stops this instance from reacting again,
                // and the cleared field does not keep the PIN.
                pinView.removeTextChangedListener(this)
                pinView.text?.clear()
                NavHostFragment.findNavController(this@PinEnterFragment)
                    .navigate(R.id.action_pinEnterFragment_to_pinVerifyFragment, bundle)
            }
        })

        // Analytics
        val analyticsEvents = AnalyticsEvents(requireContext())
        analyticsEvents.logScreenView("PinEnterFragment")
        return view
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onStart() {
        super.onStart()
        // Relies on onCreateView having set pinView; focusing it opens the keyboard through the
        // listener above.
        pinView.requestFocus()
    }
}
