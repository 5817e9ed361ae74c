/*
 * A pay-flow screen where the user enters an amount to pay from a balance. onViewCreated calls
 * setupViews, which wires the amount field, the fill button and the send button to private
 * handlers. Those handlers read paymentState and balance from the shared viewModel and pass the
 * chosen amount to setPaymentMethod. observeViewModel shows errors in a snackbar whose refresh
 * action reloads the credit card, and it swaps a progress bar with the main container while
 * loading. On detach, requests that ApiClient holds for this fragment are cancelled.
 */
package wallet.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import app.cache.ApiClient
import com.velrelin.carlo.R
import com.velrelin.carlo.views.payment.fragment.PayFlowFragment
import events.LambdaObserver
import java.math.BigDecimal

open class BalanceInputFragment : PayFlowFragment() {

    override fun observeViewModel() {
        super.observeViewModel()

        viewModel.errorMessage.observe(viewLifecycleOwner, LambdaObserver {
            showMessage(it)
        })

        viewModel.loading.observe(viewLifecycleOwner) {
            updateLoadingState(it)
        }
    }

    /** Called when focus changes on balance EditText */
    private fun onBalanceFocusChanged(et : EditText, v: View, b: Boolean) {
        // A lone "0" is cleared when the field gains focus, so typing replaces it instead of
        // producing "05". Any other text is kept.
        if (b && et.text.toString()=="0") {
            et.setText("")
        }
    }

    /** Fill the balance amount */
    private fun fillBalanceAmount(et : EditText, v: View) {
        // A null splitCount counts as zero when it is compared with the label.
        val balance = viewModel.paymentState.splitCount?.toBigDecimal() ?: BigDecimal.valueOf(0)
        val total = viewModel.paymentState.label.toBigDecimal()

        // The smaller of the two amounts is used. For example, a splitCount of "150" and a label
        // of "100" give "100". On a tie the splitCount string is used.
        val finalAmount = when {
            (balance.compareTo(total) > 0) -> {
                viewModel.paymentState.label
            }
            else -> {
                viewModel.paymentState.splitCount
            }
        }

        et.setText(finalAmount)
    }


    /** Called when the user clicks submit input Amount button */
    private fun onSubmitAmountClicked(et : EditText, v: View) {
        try {
            // An empty field is validated as "0".
            val input = et.text.toString().ifEmpty { "0" }
            when {
                // These checks run in order. An amount above the balance is reported first, even
                // if it also has too many decimals.
                input.toBigDecimal() > viewModel.balance -> {
                    showDebugToast(getString(R.string.balance_validation_1) + " " + viewModel.balance + " " + getString(R.string.balance_validation_2))
                }
                // Input with more than two decimal places is rejected: "12.345" splits into
                // ["12","345"] and fails, while "12.34" passes.
                input.split(".").let { it.size == 2 && it[1].length > 2 } -> showDebugToast(getString(R.string.balance_validation_3))
                else -> {
                    // A valid amount is capped at the label. For example, input "80" with label
                    // "50" sends "50".
                    val finalInput = if (input.toBigDecimal() > viewModel.paymentState.label.toBigDecimal()) {
                        viewModel.paymentState.label
                    } else {
                        input
                    }

                    viewModel.setPaymentMethod(finalInput)
}
            }
        } catch (e: NumberFormatException) {
            // This catches every toBigDecimal parse in the try block, for example "abc" or
            // "1.2.3".
            showDebugToast(getString(R.string.error_numbers_only))

        }
    }

    private fun showMessage(message: String) {
        showRetrySnackbar(message, view)
    }

    private fun updateLoadingState(loading: Boolean) {
        // Exactly one of the progress bar and the main container is visible at any time.
        if (loading) {
            view?.findViewById<ProgressBar>(R.id.progressBarLoadingSuccess)?.visibility =
                View.VISIBLE
            view?.findViewById<ConstraintLayout>(R.id.clMainContainerRoot)?.visibility =
                View.GONE
        } else {
            view?.findViewById<ProgressBar>(R.id.progressBarLoadingSuccess)?.visibility =
                View.GONE
            view?.findViewById<ConstraintLayout>(R.id.clMainContainerRoot)?.visibility =
                View.VISIBLE
        }
    }

    private fun showRetrySnackbar(text: String?, rootViewClickListener: View?) {
        // Nothing is shown if either the message or the root view is null.
        text?.let { message ->
            rootViewClickListener?.let { rootView ->
                val actionButtonText = resources.getString(R.string.refresh)
                showSnackbar(rootView, message, actionButtonText) { onRetryClicked(it) }
            }
        }
    }

    private fun onRetryClicked(view: View) {
        // Retry reloads using the current value of selectedIndex.
        viewModel.loadCreditCard(viewModel.selectedIndex.value)
    }

    protected fun showWalletsSheet() {
        val dialogFragment = CashbackWalletDialog()
        dialogFragment.show(
            parentFragmentManager.beginTransaction(),
            "ScanWalletsDetailsBottomSheet"
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        ApiClient.getInstance(context).cancelAll(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }

    /**
     * Open so that subclasses can replace the wiring. The lookups are not null-checked, so the
     * layout must contain all of these ids.
     */
    protected open fun setupViews(view: View) {
        val selectedWalletContainer = view.findViewById<View>(R.id.layout_selected_wallet)
        val balanceInput = selectedWalletContainer.findViewById<EditText>(R.id.et_balance)
        val fillAmountBtn = selectedWalletContainer.findViewById<Button>(R.id.btn_fill_amount)

        // Each listener captures the same balanceInput, so all handlers act on that one field.
        balanceInput.setOnFocusChangeListener { v, b -> onBalanceFocusChanged(balanceInput, v, b) }
        fillAmountBtn.setOnClickListener { fillBalanceAmount(balanceInput, it) }

        view.findViewById<Button>(R.id.btn_send_payment).setOnClickListener {
            onSubmitAmountClicked(balanceInput, it)
        }

    }

}
