/*
 * Collects the amount for a payment on the price-entry screen and passes it to the shared view
 * model, with a header that depends on the payment mode. onViewCreated attaches the input
 * listeners first, then binds the header: split mode shows the wallet being topped up, a friend
 * payment shows the chosen participant, and any other case shows the shop from priceQuote. All
 * state comes from viewModel, which the header, the buttons and the observers read. Both pay
 * buttons check the amount before calling onPaymentOptionSelected, and the loading and error
 * observers switch the content between progress, form and a retry snackbar.
 */
package com.velrelin.carlo.views.payment.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.ids.ViewIds
import analytics.AnalyticsEvents
import com.velrelin.carlo.R
import com.velrelin.carlo.masters.BaseActivity
import com.velrelin.carlo.views.CarloUser.ShopDetailsActivity
import com.velrelin.carlo.views.MerchantCashbackView.MerchantCashbackView
import com.velrelin.carlo.views.Utils.CarloPreferences
import com.google.android.material.imageview.ShapeableImageView
import com.squareup.picasso.Picasso
import events.LambdaObserver
import wallet.ui.CashbackWalletDialog
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ScanPriceFragment : PayFlowFragment() {
    /**
     * Cleared by clearViewCache from onDestroyView, so no entry lasts past the view it was stored
     * for.
     */
    val viewCache8 = mutableMapOf<Int, View>()

    /**
     * Header for a friend payment: the participant's name and phone, with today's date shown and
     * the cashback, wallet and balance widgets hidden. A null participant leaves the name and
     * phone empty.
     */
    private fun bindMerchantView(view: View) {
        val selectedFriend = viewModel.selectedParticipant.value
        view.findViewById<TextView>(ViewIds.headerTitle).setText(R.string.scan_purchase_from)
        view.findViewById<TextView>(ViewIds.nameText).text = selectedFriend?.fullName
        view.findViewById<TextView>(ViewIds.subtitleText).text = selectedFriend?.phone
        view.findViewById<TextView>(ViewIds.subtitleText).setTextColor(ContextCompat.getColor(requireContext(), R.color.dirty_white))
        view.findViewById<MerchantCashbackView>(ViewIds.merchantCashback).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.dateText).visibility = View.VISIBLE
        view.findViewById<TextView>(ViewIds.walletsButton).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.balanceText).visibility = View.GONE

        if (!selectedFriend?.email.isNullOrEmpty()) {
            Picasso.get().load(selectedFriend?.email).into(view.findViewById<ShapeableImageView>(ViewIds.logoImage))
        }
    }

    /**
     * Header for the default shop mode. It records the quoted shop as the selected index before
     * onViewCreated reads selectedIndex to load the card.
     */
    private fun bindCashbackView(view: View) {
        val shop = viewModel.priceQuote.value
        view.findViewById<MerchantCashbackView>(ViewIds.merchantCashback).visibility = View.VISIBLE
        view.findViewById<TextView>(ViewIds.dateText).visibility = View.GONE

        viewModel.setSelectedIndex(shop?.shopId)
        view.findViewById<TextView>(ViewIds.headerTitle).setText(R.string.scan_purchase_from)
        view.findViewById<TextView>(ViewIds.nameText).text = shop?.businessName
        view.findViewById<TextView>(ViewIds.subtitleText).text = shop?.categoryName
        if (!shop?.coverImageUrl.isNullOrEmpty()) {
            Picasso.get().load(shop?.coverImageUrl).into(view.findViewById<ShapeableImageView>(ViewIds.logoImage))
        }
        view.findViewById<TextView>(ViewIds.walletsButton).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.balanceText).visibility = View.GONE
        // Once the name is laid out, tell the cashback view whether the name overflows its width.
        view.findViewById<TextView>(ViewIds.nameText).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.findViewById<TextView>(ViewIds.nameText).viewTreeObserver.removeOnGlobalLayoutListener(this)
                val availableWidth = view.findViewById<TextView>(ViewIds.nameText).width - view.findViewById<TextView>(ViewIds.nameText).paddingLeft - view.findViewById<TextView>(ViewIds.nameText).paddingRight
                val text = view.findViewById<TextView>(ViewIds.nameText).text.toString()
                val textWidth = view.findViewById<TextView>(ViewIds.nameText).paint.measureText(text)
                if (textWidth > availableWidth) {
                    view.findViewById<MerchantCashbackView>(ViewIds.merchantCashback).updateCashback(shop?.cashbackPercentage, true)
                } else {
                    view.findViewById<MerchantCashbackView>(ViewIds.merchantCashback).updateCashback(shop?.cashbackPercentage, false)
                }
            }
        })
    }

    /**
     * Header for split mode: the logo, subtitle, date and cashback widgets are hidden and the
     * wallet balance is shown instead.
     */
    private fun bindTopUpView(view: View) {
        view.findViewById<ShapeableImageView>(ViewIds.logoImage).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.subtitleText).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.dateText).visibility = View.GONE
        view.findViewById<MerchantCashbackView>(ViewIds.merchantCashback).visibility = View.GONE
        view.findViewById<TextView>(ViewIds.balanceText).visibility = View.VISIBLE
        val walletButton = view.findViewById<TextView>(ViewIds.walletsButton)
        // With multi top-up active, the wallet link is underlined and opens the wallet dialog.
        // Otherwise it is INVISIBLE rather than GONE, so it still keeps its space in the layout.
        if (CarloPreferences.getInstance(walletButton.context).isMultiTopupActive()) {
            walletButton.visibility = View.VISIBLE
            walletButton.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            walletButton.setOnClickListener {
                CashbackWalletDialog().show(parentFragmentManager.beginTransaction(), "ScanWalletsDetailsBottomSheet")
            }
        } else {
            walletButton.visibility = View.INVISIBLE
        }

        // The name and balance follow each new wallet value for as long as the view lifecycle
        // lasts, so a balance change after the first bind is shown too.
        viewModel.wallet.observe(viewLifecycleOwner) { wallet ->
            view.findViewById<TextView>(ViewIds.nameText).text = wallet.name

            view.findViewById<TextView>(ViewIds.balanceText).text = getString(R.string.currency_prefix_parameter, BaseActivity.formatAmount(wallet.numericBalance))
        }
        view.findViewById<TextView>(ViewIds.headerTitle).setText(R.string.scan_purchase_from_topup)
    }

    /**
     * Opens the details of the quoted shop with quick pay hidden. If there is no quote, shop_id is
     * put as null.
     */
    private fun openShopDetails() {
        val shopIntent = Intent(context, ShopDetailsActivity::class.java)
        val shop = viewModel.priceQuote.value
        shopIntent.putExtra("shop_id", shop?.shopId)
        shopIntent.putExtra("hide_quick_pay", true)
        startActivity(shopIntent)
    }

    private fun setupListeners(view: View) {
        val etInput = view.findViewById<EditText>(ViewIds.etPrice)

        // Keeps at most two digits after the decimal point.
        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var input = if (etInput.text.toString().isEmpty()) "0" else etInput.text.toString()
                val stringArr = input.split(".")
                if (stringArr.size == 2) {
                    if (stringArr[1].length > 2) {
                        etInput.setText("")
                        input = input.substring(0, input.indexOf(".") + 2 + 1)
                        etInput.append(input)
                    }
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // Both buttons check the amount in the same way and differ only in the flag they pass. The
        // secondary button also hides the keyboard first.
        view.findViewById<Button>(ViewIds.nextButton).setOnClickListener {
            val amount = etInput.text.toString()
            if (isValidAmount(amount)) {
                viewModel.onPaymentOptionSelected(amount, false)
            }
        }
        view.findViewById<Button>(ViewIds.secondaryButton).setOnClickListener {
            val amount = etInput.text.toString()
            if (isValidAmount(amount)) {
                hideKeyboard()
                viewModel.onPaymentOptionSelected(amount, true)
            }
        }
        // Shop details open only in the default shop mode. In friend or split mode the header
        // click does nothing.
        view.findViewById<ConstraintLayout>(ViewIds.shopHeader).setOnClickListener {
            if (!viewModel.isFriendPayment() && !viewModel.isSplitMode()) {
                openShopDetails()
            }
        }
    }

    private fun bindHeader(view: View) {
        // Split mode is checked first, so if both split mode and friend payment hold, the top-up
        // header is used.
        when {
            viewModel.isSplitMode() -> bindTopUpView(view)
            viewModel.isFriendPayment() -> bindMerchantView(view)
            else -> bindCashbackView(view)
        }

        // The date is always written day/month/year in English, whatever the device locale. The
        // cashback and top-up headers hide this field anyway.
        val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
        val date = Date()
        view.findViewById<TextView>(ViewIds.dateText).text = dateFormat.format(date)
        view.findViewById<TextView>(ViewIds.amountLabel).setText(if (viewModel.isFriendPayment()) R.string.enter_payment else R.string.enter_price)
        // The primary button reads "pay" in split mode or when there are unpaid wallets, and
        // "next" otherwise.
        view.findViewById<Button>(ViewIds.nextButton).text = if (viewModel.isSplitMode() || viewModel.hasUnpaidWallets()) getString(R.string.scan_pay) else getString(R.string.next)
        // With installments set, the amount is fixed to the payment state's label and cannot be
        // edited. Because setupListeners has already run, setting the label also passes it through
        // the two-decimal trimming.
        if (viewModel.installments != 0) {
            view.findViewById<EditText>(ViewIds.etPrice).setText(viewModel.paymentState.label)
            view.findViewById<EditText>(ViewIds.etPrice).isEnabled = false
            view.findViewById<Button>(ViewIds.secondaryButton).visibility = View.GONE
        }
    }

    /**
     * An empty field is treated as "0" and rejected as an invalid amount. Text that BigDecimal
     * cannot parse shows the numbers-only message instead. compareTo ignores scale, so "0.00" is
     * rejected as zero just like "0".
     */
    private fun isValidAmount(preAmount: String): Boolean {
        try {
            val amount = if (preAmount.isEmpty()) {
                "0"
            } else {
                preAmount
            }
            if (amount.isEmpty() || BigDecimal(amount).compareTo(BigDecimal(0)) == 0 ) {
                showDebugToast(getString(R.string.invalid_amount))
                return false
            }
        } catch (e: NumberFormatException) {
            showDebugToast(getString(R.string.error_numbers_only))
            return false
        }
        return true
    }

    override fun clearViewCache() {
        viewCache8.clear()
    }

    /**
     * Besides the base observers, adds an error snackbar and the loading toggle.
     */
    override fun observeViewModel() {
        super.observeViewModel()
        // The snackbar's refresh action reloads the friends list and the card for whatever index
        // is selected when it is tapped.
        viewModel.errorMessage.observe(viewLifecycleOwner, LambdaObserver<String?> { message ->
            showSnackbar(requireView(), message, getResources().getString(R.string.refresh)) {
                viewModel.fetchFriendsList()
                viewModel.loadCreditCard(viewModel.selectedIndex.value)
            }
        })

        // While loading, the content is INVISIBLE rather than GONE, so it keeps its size behind
        // the progress view. Focus is then requested again on focusedView.
        viewModel.loading.observe(viewLifecycleOwner) { loading ->
            view?.findViewById<View>(ViewIds.progressView)?.visibility = if (loading) View.VISIBLE else View.GONE
            view?.findViewById<ViewGroup>(ViewIds.contentLayout)?.visibility = if (loading) View.INVISIBLE else View.VISIBLE
            focusedView?.requestFocus()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_scan_price, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val inputMethodService = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodService.showSoftInput(view, 16)
        val etInput = view.findViewById<EditText>(ViewIds.etPrice)
        trackFocus(etInput)
        // The secondary button is hidden in friend and split modes. bindHeader may also hide it
        // when installments are set.
        if (viewModel.isFriendPayment() || viewModel.isSplitMode()) view.findViewById<Button>(ViewIds.secondaryButton).visibility =
            View.GONE

        // Listeners are attached before bindHeader so that the installment label set there goes
        // through the text watcher.
        setupListeners(view)
        bindHeader(view)

        // This runs after bindHeader, so in shop mode setSelectedIndex(shopId) has already been
        // called when selectedIndex is read here.
        viewModel.loadCreditCard(viewModel.selectedIndex.value)

        val analytics = AnalyticsEvents(requireContext())
        analytics.logScreenView("ScanPriceFragment")
    }
}
