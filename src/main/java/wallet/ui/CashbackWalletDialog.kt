/*
 * A dialog that lists cashback wallets from the activity-scoped PaymentViewModel as selectable
 * cards inside a RadioGroupPlus. onViewCreated sets the title and button texts by friend or split
 * mode and inflates one card per wallet. It marks cards unusable for the current mode and
 * pre-checks the card matching the view model's current wallet. Tapping a card checks its radio
 * button only when that wallet is usable. Confirm finds which card holds the checked button, maps
 * its position back into the wallets list and passes that wallet to selectWallet; cancel just
 * dismisses.
 */
package wallet.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import app.model.CashbackWallet
import com.velrelin.carlo.masters.BaseDialog
import com.velrelin.carlo.R
import com.velrelin.carlo.masters.formatPrice
import com.velrelin.carlo.views.Utils.setGone
import com.velrelin.carlo.views.payment.PaymentViewModel
import worker8.com.github.radiogroupplus.RadioGroupPlus

class CashbackWalletDialog : BaseDialog() {

    /**
     * Assigned in onViewCreated, so the click handlers can only use it after that has run.
     */
    protected lateinit var payFlowVM: PaymentViewModel

    // region OnClick

    private fun onCancelClicked(view: View?) {
        dismiss()
    }


    private fun onConfirmClicked(
        radioGroup: RadioGroupPlus?,
        wallet:List<CashbackWallet>,
        view: View
    ) {
        // With no radio group, no wallet is selected, but the dialog is still dismissed.
        radioGroup?.let { radioGroup ->
            val selectedWalletIndex = radioGroup.children
                .mapIndexed { index, walletRadioButton ->
                    val selectedRadioButtonId = radioGroup.getCheckedRadioButtonId()
                    // Each child is a whole card. Searching the card's subtree for the checked id
                    // therefore returns the card's position when it holds the checked button and
                    // -1 otherwise.
                    if (walletRadioButton.findViewById<View>(selectedRadioButtonId) == null) {
                        -1
                    } else index
                }
                .filter { it != -1 }
                .firstOrNull()

            // getOrNull returns null for a position outside the list instead of throwing, and a
            // null result leaves the view model unchanged.
            val selectedWallet = selectedWalletIndex?.let { wallet.getOrNull(it) }
            if (selectedWallet != null) {
                payFlowVM.selectWallet(selectedWallet)
            }
        }
        // The dialog closes whether or not a wallet was chosen.
        dismiss()
    }

    private fun onWalletCardClicked(
        wallet: CashbackWallet,
        isFriendPayment: Boolean,
        radioGroup: RadioGroupPlus?,
        walletRadioButton: AppCompatRadioButton?,
        view: View?
    ) {
        // This is the inverse of the disabled test in onViewCreated. In a friend payment a wallet
        // must be allowed for friends, and otherwise it must not be disabled. A friend payment
        // with a disabled wallet that is allowed for friends is still selectable.
        if ((wallet.isAllowedForFriends && isFriendPayment) ||
            (!isFriendPayment && !wallet.isDisabled)) {
            walletRadioButton?.let { radioGroup?.check(it.getId()) }
        }
    }

    //endregion


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated without attaching it to the container, because the dialog attaches the returned
        // view itself.
        val view = inflater.inflate(
            R.layout.dialog_select_cashback_wallet, container, false
        )
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so selectWallet updates the same instance that the activity's
        // other users of PaymentViewModel read.
        payFlowVM = ViewModelProvider(requireActivity()).get(PaymentViewModel::class.java)

        // A null wallets value gives an empty list, which results in no cards.
        val wallets = payFlowVM.wallets.value ?: emptyList()

        val balanceTextView = view.findViewById<TextView>(R.id.tv_wallet_balance)!!
        val titleTextView = view.findViewById<TextView>(R.id.tv_title)!!

        val isFriendPayment = payFlowVM.isFriendPayment()

        // Friend mode takes precedence over split mode when choosing the title.
        val titleText = when {
            isFriendPayment -> getString(R.string.select_wallet_to_use)
            payFlowVM.isSplitMode() -> getString(R.string.choose_wallet)
            else -> getString(R.string.select_preferred_balance)
        }

        titleTextView.text = titleText

        view.findViewById<Button>(R.id.button_cancel)?.setOnClickListener(::onCancelClicked)
        balanceTextView.text = getString(
            R.string.currency_prefix_parameter,
            formatPrice(payFlowVM.paymentState.splitCount)
        )
        // Only the first wallet flagged isForceToBeUsed supplies the warning. The warning view is
        // hidden in friend or split mode, and it is left untouched when no wallet is flagged.
        val walletWarning = wallets.firstOrNull { it.isForceToBeUsed }
        walletWarning?.let {
            view.findViewById<TextView>(R.id.tv_debit_way)?.apply {
                text = it.walletWarning.toString()
                setGone(isFriendPayment || payFlowVM.isSplitMode())
            }
        }
        val radioGroup = view.findViewById<RadioGroupPlus>(R.id.radio_group_cards)
        // Stays -1 when no wallet's id matches the view model's current wallet.
        var checkedWallet = -1
        val walletCards = ArrayList<View>()
        wallets.forEach { wallet ->
            val cardView = LayoutInflater
                .from(requireContext())
                .inflate(R.layout.partial_selectable_cashback_wallet, radioGroup, false)
            // The same rule as onWalletCardClicked, negated. A disabled card is shown at half
            // opacity and has its radio button hidden.
            val isWalletDisabled = (!wallet.isAllowedForFriends && isFriendPayment) ||
                    (!isFriendPayment && wallet.isDisabled)
            if (isWalletDisabled) cardView.alpha = 0.5f
            val radioButton = cardView.findViewById<AppCompatRadioButton>(R.id.radio_button)
            radioButton.setGone(isWalletDisabled)
            val nameTextView = cardView.findViewById<TextView>(R.id.tv_wallet_name)
            nameTextView.text = wallet.name



            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // textColor and backgroundColor must be valid color strings such as "#RRGGBB".
            nameTextView.setTextColor(Color.parseColor(wallet.textColor))
            val walletConstraintLayout = cardView.findViewById<ConstraintLayout>(R.id.wallet_candidate_container)

            val descriptionTextView = walletConstraintLayout.findViewById<TextView>(R.id.tv_wallet_description)
            descriptionTextView.text = wallet.description
            descriptionTextView.setTextColor(Color.parseColor(wallet.textColor))

            val balanceTextView = walletConstraintLayout.findViewById<TextView>(R.id.tv_wallet_balance)
            balanceTextView.text = wallet.balance
            balanceTextView.setTextColor(Color.parseColor(wallet.textColor))


            val walletRadioButton = cardView.findViewById<AppCompatRadioButton>(R.id.radio_button)
            // Every card inflates the same layout with the same radio id. A generated id lets the
            // group and onConfirmClicked tell the buttons apart.
            walletRadioButton.id = View.generateViewId()

            val currentWalletId = wallet.getId()
            val userSelectedWalletId = payFlowVM.wallet.value?.getId()

            // If several wallets match, the last one checked here wins.
            if (userSelectedWalletId == currentWalletId) {
                checkedWallet = walletRadioButton.getId()
            }

            cardView.setOnClickListener { card ->
                onWalletCardClicked(wallet, isFriendPayment, radioGroup, walletRadioButton, card)
            }

            val walletCardCustomBackground: LayerDrawable = (ContextCompat.getDrawable(
                requireContext(), R.drawable.bg_card_rounded_18
            ) as LayerDrawable).also {
                // mutate() gives this card its own drawable state, so coloring it does not recolor
                // other cards loaded from the same resource.
                it.mutate()
                val gradientDrawable =
                    it.findDrawableByLayerId(R.id.background_color) as? GradientDrawable
                gradientDrawable?.setColor(Color.parseColor(wallet.backgroundColor))
            }
            walletConstraintLayout.background = walletCardCustomBackground
            // setPadding takes raw pixels, not dp.
            walletConstraintLayout.setPadding(12, 18, 12, 18)
            walletCards.add(cardView)
        }

        // The cards are added in the order of the wallets list, so card positions match the list
        // indices that onConfirmClicked maps back.
        walletCards.forEach { walletCard ->
            radioGroup?.addView(walletCard)
        }
        // The check is done after the cards are added, so the generated id is already present in
        // the group.
        radioGroup?.check(checkedWallet)

        val confirmButton = view.findViewById<Button>(R.id.button_submit)
        confirmButton?.let {
            val buttonText =
                if (isFriendPayment || payFlowVM.isSplitMode()) {
                    getString(R.string.confirm)
                } else {
                    getString(R.string.ok)
                }
            it.text = buttonText
            // The handler captures this wallets list, so confirm maps positions against the same
            // snapshot that was used to build the cards.
            it.setOnClickListener { view -> onConfirmClicked(radioGroup, wallets, view) }
        }
    }
}
