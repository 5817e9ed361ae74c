/*
 * Gives every subclass shared UI helpers: short and debug-only toasts, an indefinite snackbar kept
 * in a field so it can be dismissed later, a two-button confirm dialog, and keyboard and focus
 * helpers. trackFocus records a view whose focus gain shows the soft keyboard, and onStart gives
 * that view focus again each time the fragment starts. onDestroyView calls the overridable
 * clearViewCache, so each subclass decides which cache is emptied when its view goes away.
 */
package com.velrelin.carlo.masters

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.fragment.app.Fragment
import app.font.FontResolver
import androidx.core.text.HtmlCompat as HtmlUtils
import com.velrelin.carlo.R
import com.velrelin.carlo.views.Utils.ActivityResultObserver
import com.google.android.material.snackbar.Snackbar

abstract class BaseFragment : Fragment() {
    /**
     * Set by trackFocus and refocused in onStart; until trackFocus is called it stays null and
     * onStart does nothing with it.
     */
    protected var focusedView: View? = null
    /**
     * Holds the last snackbar built by showSnackbar so dismissSnackbar can reach it.
     */
    private var snackbar: Snackbar? = null
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    // ────────────────────────────────────────────────────────
    // 1) Toast
    // ────────────────────────────────────────────────────────
    protected open fun showToast(messageId: Int) {
        // Skipped when the fragment is not attached, since there is then no context to show the
        // toast.
        context?.let {
            Toast.makeText(it, messageId, Toast.LENGTH_SHORT).show()
        }
    }

    // ────────────────────────────────────────────────────────
    // 2) Debug‑only HTML Toast
    // ────────────────────────────────────────────────────────
    protected fun showDebugToast(message: String?) {
        // Shown only when the debug flag is on and both context and message exist; the message is
        // parsed as HTML, so tags in it render as styled text instead of raw markup.
        if (BaseActivity.DEBUG && context != null && message != null) {
            Toast.makeText(
                context,
                HtmlUtils.fromHtml(message, 0),
                Toast.LENGTH_SHORT
            ).show()

        }
    }

    // ────────────────────────────────────────────────────────
    // 3) Persistent Snackbar
    // ────────────────────────────────────────────────────────
    protected open fun showSnackbar(
        view: View,
        message: String,
        actionText: String,
        action: View.OnClickListener
    ) {
        // LENGTH_INDEFINITE keeps the bar on screen until its action is tapped or dismissSnackbar
        // runs.
        snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
            .setTextColor(resources.getColor(R.color.white))
            .setAction(actionText, action)

        // apply fonts
        val tv = snackbar?.view?.findViewById<TextView>(R.id.snackbar_text)
        val typeface = FontResolver.getFont(requireContext(), R.font.montserrat_regular)
        tv?. typeface = typeface
        tv?. maxLines = 4
        snackbar?.view?.findViewById<TextView>(R.id.snackbar_action)?.typeface = typeface

        snackbar?.show()
    }

    protected open fun dismissSnackbar() {
        // Dismisses only a bar that is showing or queued, and does nothing when no snackbar was
        // ever built.
        snackbar?.takeIf { it.isShownOrQueued }?.dismiss()
    }

    // ────────────────────────────────────────────────────────
    // 4) Generic Confirm Dialog
    // ────────────────────────────────────────────────────────
    protected open fun showConfirmDialog(
        title: String?,
        message: String?,
        cancelText: String?,
        confirmListener: DialogInterface.OnClickListener?,
        cancelListener: DialogInterface.OnClickListener?
    ) {
        Dialog(requireContext()).apply {
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            setContentView(R.layout.dialog_confirm)
            findViewById<TextView>(R.id.textView)!!.text       = title
            findViewById<TextView>(R.id.text)!!.text           = message
            findViewById<Button>(R.id.cancel_button)!!.text   = cancelText

            show()

            // Listeners are attached after show(); each button closes the dialog before its
            // callback runs, and the callback receives the dialog and the clicked button's id.
            findViewById<View>(R.id.button_submit)!!.setOnClickListener { v ->
                dismiss()
                confirmListener?.onClick(this, v.id)
            }
            findViewById<View>(R.id.cancel_button)!!.setOnClickListener { v ->
                dismiss()
                cancelListener?.onClick(this, v.id)
            }
        }
    }

    // ────────────────────────────────────────────────────────
    // 5) Keyboard helpers
    // ────────────────────────────────────────────────────────
    protected fun hideKeyboard() {
        // Hides the keyboard for the activity's focused view; with no focused view the token
        // passed is null.
        val view = requireActivity().currentFocus
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view?.windowToken, 0)
    }

    protected fun trackFocus(v: View) {
        focusedView = v
        // Only gaining focus shows the keyboard; losing focus leaves it as it is.
        v.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(v, 5)
            }
        }
    }

    protected fun getActivityResultObserver(): ActivityResultObserver<Intent?, ActivityResult>? {
        val act = requireActivity()
        // Returns null when the host activity is not a BaseActivity; requireActivity throws if the
        // fragment is not attached.
        return (act as? BaseActivity)?.resultObserver
    }

    // ────────────────────────────────────────────────────────
    // 6) OnStart / OnDestroyView
    // ────────────────────────────────────────────────────────
    override fun onStart() {
        super.onStart()
        focusedView?.requestFocus()
    }
    /**
     * Open so subclasses can clear a different cache; onDestroyView runs whichever version the
     * subclass provides.
     */
    open fun clearViewCache() { viewCache.clear() }
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
