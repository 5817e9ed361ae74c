/*
 * Runs the payment confirmation dialog: it shows who is being paid and how much, lets the user
 * pick a payment method when the balance does not cover the amount, and hands the choice to the
 * shared PaymentViewModel. onViewCreated fills the header, wires the buttons and subscribes to
 * four LiveData streams, and those streams then drive the method spinner, the prepay rows, the
 * processing overlay and the bank account section. Confirming runs a chain of checks that can
 * divert the user to the card or bank account activity instead of closing. Results from those
 * activities come back through ActivityResultObserver callbacks, which refresh the matching
 * section or refetch the customer.
 */
package payment.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseDialogFragment;
import com.velrelin.carlo.views.CarloUser.CreditCardActivity;
import com.velrelin.carlo.views.SDD.SDDActivity;
import com.velrelin.carlo.views.Utils.ActivityResultObserver;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.payment.PaymentViewModel;
import com.google.android.material.imageview.ShapeableImageView;
import com.squareup.picasso.Picasso;

import app.adapters.CreditCardSpinnerAdapter;
import app.ids.ViewIds;
import app.model.CashbackWallet;
import app.model.CreditCardPayment;
import app.model.SddPayment;
import app.model.Friend;
import app.model.FriendsViewModel;
import app.model.PaymentMethod;
import app.model.SavedCard;
import app.model.SddModel;
import app.model.ShopSummary;
import androidx.core.text.HtmlCompat;
import app.details.LineItem;
import app.transaction.TransactionList;
import app.format.CurrencyFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every UI update reads and writes the single PaymentViewModel held in payFlowViewModel, so this
 * fragment keeps almost no selection state of its own.
 */
public final class ConfirmDataDialog extends BaseDialogFragment {

    /**
     * Map from integer id to View, kept public; in this class it is only emptied, through
     * clearViewCache from onDestroyView, so no View of a destroyed layout stays referenced from
     * it.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<Integer, View>();

    /**
     * Activity-scoped, so it is shared with other fragments of the hosting activity; it is
     * assigned in onViewCreated, and every other method assumes that has already run.
     */
    private PaymentViewModel payFlowViewModel;

    /**
     * Backing adapter of the payment method spinner; it stays null until the first methods list
     * arrives, and onConfirmClick treats null as "nothing chosen".
     */
    private ArrayAdapter<PaymentMethod> paymentAdapter;

    /**
     * Original spinner background, saved so populateSpinner can restore it after clearing it for a
     * single-option list.
     */
    private Drawable spinnerBackground;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_scan_confirm;
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * Order matters: the ViewModel must exist before any helper runs, and the background must be
     * read before populateSpinner can null it. updateConfirmationText may start fetchFriendsList
     * before observeViewModel subscribes, but LiveData hands the latest value to a new observer,
     * so that result still reaches populateSpinner.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewModel viewModel = new ViewModelProvider(requireActivity()).get(PaymentViewModel.class);
        this.payFlowViewModel = (PaymentViewModel) viewModel;

        this.spinnerBackground = ((Spinner) view.findViewById(ViewIds.paymentMethodSpinner)).getBackground();
        updateConfirmationText(view);
        bindClickListeners(view);
        observeViewModel();
    }

    /**
     * Runs on every resume, including when CreditCardActivity or SDDActivity returns, so
     * submitPayment is invoked again each time the dialog comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        PaymentViewModel payFlowViewModel2 = this.payFlowViewModel;
        payFlowViewModel2.submitPayment();
    }

    /**
     * All four observers are tied to the view lifecycle owner, so they stop with the view and are
     * re-added if the view is recreated; getFriends delivers the list of PaymentMethod values used
     * by the spinner.
     */
    private final void observeViewModel() {
        final ConfirmDataDialog dialog = this;
        PaymentViewModel paymentViewModel = this.payFlowViewModel;
        paymentViewModel.getFriends().observe(getViewLifecycleOwner(), list -> dialog.populateSpinner(list));
        paymentViewModel.getLoading2().observe(getViewLifecycleOwner(), isLoading -> dialog.showProcessing(isLoading));
        paymentViewModel.getPaymentDetails().observe(getViewLifecycleOwner(), details -> renderPrepayOptions(dialog, details));
        paymentViewModel.getPaymentSuccess().observe(getViewLifecycleOwner(), isUpdated -> dialog.onBankAccountUpdated(isUpdated));
    }

    /**
     * Rebuilds the prepay rows from the transaction list on each emission, so rows from an earlier
     * emission are replaced rather than added to.
     */
    private static final void renderPrepayOptions(ConfirmDataDialog dialog, TransactionList transactionList) {
        Iterable<LineItem> prepayOptions = transactionList.getItems();
        // The size is only an initial capacity; a non-Collection iterable starts at 10 and the
        // list grows as needed.
        ArrayList<View> itemViews = new ArrayList<View>(
                prepayOptions instanceof Collection ? ((Collection<?>) prepayOptions).size() : 10);
        for (LineItem prepayOption : prepayOptions) {
            LayoutInflater inflater = LayoutInflater.from(dialog.requireContext());
            View root = dialog.getView();
            // The container is passed as parent with attachToRoot false so the row gets layout
            // params suited to a LinearLayout but is not yet added; if the view is gone, it
            // inflates without a parent.
            View itemView = inflater.inflate(R.layout.item_prepay,
                    root == null ? null : (LinearLayout) root.findViewById(ViewIds.prepayContainer), false);
            ((TextView) itemView.findViewById(ViewIds.prepayLabel)).setText(prepayOption.getLabel());
            ((TextView) itemView.findViewById(ViewIds.prepayValue)).setText(prepayOption.getValue());
            itemViews.add(itemView);
        }
        // Clearing happens only after every row is inflated, so an empty list leaves an empty
        // container, and a missing view or container skips the clear without failing.
        View root = dialog.getView();
        if (root != null) {
            LinearLayout container = (LinearLayout) root.findViewById(ViewIds.prepayContainer);
            if (container != null) {
                container.removeAllViews();
            }
        }
        // The view is looked up again for each row because getView can be null once the view is
        // destroyed; rows are then dropped silently.
        for (View itemView2 : itemViews) {
            View currentRoot = dialog.getView();
            if (currentRoot == null) {
                continue;
            }
            LinearLayout container = (LinearLayout) currentRoot.findViewById(ViewIds.prepayContainer);
            if (container == null) {
                continue;
            }
            container.addView(itemView2);
        }
    }

    /**
     * The view passed in is captured by the confirm lambda, so confirmation reads the spinner of
     * the same layout these listeners were set on.
     */
    private final void bindClickListeners(View view) {
        final ConfirmDataDialog dialog = this;
        view.findViewById(ViewIds.addCreditCardLink).setOnClickListener(v -> onAddCreditCardClick(dialog, v));

        view.findViewById(ViewIds.confirmButton).setOnClickListener(v -> onConfirmClick(dialog, view, v));
        view.findViewById(ViewIds.cancelButton).setOnClickListener(v -> onCancelClick(dialog, v));
        view.findViewById(ViewIds.addBankAccountLink).setOnClickListener(v -> dialog.onAddBankAccountClick(v));
    }

    private static final void onAddCreditCardClick(ConfirmDataDialog dialog, View view) {
        dialog.launchCreditCardFlow();
    }

    /**
     * With enough balance, item stays null, every method check is skipped, and
     * selectCreditCard(null) is called before dismissing. Otherwise the spinner selection is read
     * from paymentAdapter; if that adapter is still null, item is null and the click does nothing,
     * so the dialog stays open.
     */
    private static final void onConfirmClick(ConfirmDataDialog dialog, final View view, View view2) {
        PaymentViewModel viewModel = dialog.payFlowViewModel;
        ArrayAdapter arrayAdapter = null;
        // The short-circuit sets arrayAdapter only when the balance is insufficient; the spinner
        // position indexes into paymentAdapter, which populateSpinner attached to that same
        // spinner.
        PaymentMethod item = (viewModel.hasEnoughBalance() || (arrayAdapter = dialog.paymentAdapter) == null) ? null : (PaymentMethod) arrayAdapter.getItem(((Spinner) (view.findViewById(ViewIds.paymentMethodSpinner))).getSelectedItemPosition());
        PaymentViewModel viewModel2 = dialog.payFlowViewModel;
        if (viewModel2.hasEnoughBalance() || item != null) {
            if (item instanceof CreditCardPayment) {
                PaymentViewModel viewModel3 = dialog.payFlowViewModel;
                Collection<SavedCard> creditCards = viewModel3.getUser().getCards();
                // A card method with no saved cards sends the user to add one instead of
                // confirming; the dialog stays open for the result.
                if (creditCards == null || creditCards.isEmpty()) {
                    dialog.launchCreditCardFlow();
                    return;
                }
            }
            if (item instanceof CreditCardPayment) {
                PaymentViewModel viewModel4 = dialog.payFlowViewModel;
                SavedCard savedCard = (SavedCard) viewModel4.getCreditCard().getValue();
                // The card checked is the one last stored by the card spinner listener; with no
                // card stored yet the check passes.
                if (savedCard != null && savedCard.isExpired()) {
                    Toast.makeText(dialog.requireContext(), R.string.msg_credit_expired, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (item instanceof SddPayment) {
                PaymentViewModel viewModel5 = dialog.payFlowViewModel;
                SddModel bankAccount = viewModel5.getUser().getBankAccount();
                // A missing account and an account that is present but not valid both open the
                // bank account flow; only a valid account lets confirmation continue.
                if (!(bankAccount != null && bankAccount.isValid())) {
                    dialog.launchBankAccountFlow();
                    return;
                }
            }
            PaymentViewModel viewModel6 = dialog.payFlowViewModel;
            // Reached only after all three checks pass; the chosen method is handed to the
            // ViewModel before dismissing.
            viewModel6.selectCreditCard(item);
            dialog.dismiss();
        }
    }

    private static final void onCancelClick(ConfirmDataDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Does nothing when there is no ActivityResultObserver, so the add-card tap is silently
     * ignored in that case.
     */
    private final void launchCreditCardFlow() {
        ActivityResultObserver activityResultObserver = getActivityResultObserver();
        if (activityResultObserver != null) {

            final ConfirmDataDialog dialog = this;
            Intent intent = new Intent(getContext(), (Class<?>) CreditCardActivity.class);

            // The callback holds the dialog reference so the card spinner can be rebuilt once the
            // activity returns.
            ActivityResultObserver.ResultCallback<ActivityResult> activityResultCallback = result -> {onCreditCardAdded(dialog, result);};
            activityResultObserver.launch(intent, activityResultCallback);
        }
    }

    private static final void onCreditCardAdded(ConfirmDataDialog dialog, ActivityResult result) {
        // -1 is Activity.RESULT_OK; any other result, such as a cancel, leaves the card spinner
        // unchanged.
        if (result.getResultCode() == -1) {
            View requireView = dialog.requireView();
            dialog.setupCreditCardSpinner(requireView);
        }
    }

    /**
     * Rebuilt from scratch on each call, so a card added through CreditCardActivity shows up after
     * the rebuild.
     */
    private final void setupCreditCardSpinner(final View view) {
        PaymentViewModel paymentViewModel = this.payFlowViewModel;
        FriendsViewModel customer = paymentViewModel.getUser();

        Context context = requireContext();
        ArrayList<SavedCard> friendsList = customer.getCards();
        final CreditCardSpinnerAdapter adapter = new CreditCardSpinnerAdapter(context, friendsList);
        ((Spinner) view.findViewById(ViewIds.creditCardSpinner)).setAdapter(adapter);
        ((Spinner) view.findViewById(ViewIds.creditCardSpinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // A non-null card is written to the ViewModel on every selection, which is the
                // value onConfirmClick later checks for expiry.
                SavedCard card = (SavedCard) adapter.getItem(position);
                if (card != null) {
                    PaymentViewModel paymentViewModel = ConfirmDataDialog.this.payFlowViewModel;
                    paymentViewModel.setCreditCard(card);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // With no cards, the card picker is hidden and only the add-card link shows; with one or
        // more cards it is the other way round.
        Collection<SavedCard> creditCards = customer.getCards();
        if (creditCards == null || creditCards.isEmpty()) {
            ((LinearLayout) view.findViewById(ViewIds.creditCardContainer)).setVisibility(View.GONE);
            view.findViewById(ViewIds.addCreditCardLink).setVisibility(View.VISIBLE);
            return;
        }
        ((LinearLayout) view.findViewById(ViewIds.creditCardContainer)).setVisibility(View.VISIBLE);
        view.findViewById(ViewIds.addCreditCardLink).setVisibility(View.GONE);
    }

    /**
     * Called for each methods emission; it replaces the adapter, reattaches the selection
     * listener, restores the current method and sets section visibility.
     */
    private final void populateSpinner(List<? extends PaymentMethod> list) {
        ArrayAdapter arrayAdapter = new ArrayAdapter(requireContext(), R.layout.item_payment_methods_spinner, list);
        // android.R.layout.simple_spinner_dropdown_item
        arrayAdapter.setDropDownViewResource(17367049);
        View view = getView();
        Spinner listenerAdapter = null;
        Spinner spinner = view == null ? null : (Spinner) view.findViewById(ViewIds.paymentMethodSpinner);
        if (spinner != null) {
            spinner.setAdapter(arrayAdapter);
        }
        // Stored even when the view is gone, so onConfirmClick and the listener always read the
        // newest list.
        this.paymentAdapter = arrayAdapter;

        View view2 = getView();
        listenerAdapter = view2 == null ? null : (Spinner) view2.findViewById(ViewIds.paymentMethodSpinner);
        if (listenerAdapter != null) {
            // Each selection toggles the card and bank account sections: a card method shows and
            // rebuilds the card picker, an SDD method shows and refreshes the bank section, and
            // any other method hides both.
            listenerAdapter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ArrayAdapter<PaymentMethod> arrayAdapter2 = ConfirmDataDialog.this.paymentAdapter;
                    PaymentMethod paymentMethod = arrayAdapter2 == null ? null : (PaymentMethod) arrayAdapter2.getItem(position);
                    boolean isCreditCard = paymentMethod instanceof CreditCardPayment;
                    if (isCreditCard) {
                        View view2 = ConfirmDataDialog.this.getView();
                        ConstraintLayout constraintLayout = view2 == null ? null : (ConstraintLayout) view2.findViewById(ViewIds.creditCardLayout);
                        if (constraintLayout != null) {
                            constraintLayout.setVisibility(View.VISIBLE);
                        }
                        ConfirmDataDialog confirmDataDialog = ConfirmDataDialog.this;
                        View requireView = confirmDataDialog.requireView();
                        confirmDataDialog.setupCreditCardSpinner(requireView);
                    } else if (!isCreditCard) {
                        View view3 = ConfirmDataDialog.this.getView();
                        ConstraintLayout constraintLayout2 = view3 == null ? null : (ConstraintLayout) view3.findViewById(ViewIds.creditCardLayout);
                        if (constraintLayout2 != null) {
                            constraintLayout2.setVisibility(View.GONE);
                        }
                    }
                    // The early return skips hiding the bank layout, which is correct only because
                    // the credit card branch above already handled that case.
                    if (paymentMethod instanceof SddPayment) {
                        View view4 = ConfirmDataDialog.this.getView();
                        ConstraintLayout constraintLayout3 = view4 == null ? null : (ConstraintLayout) view4.findViewById(ViewIds.bankAccountLayout);
                        if (constraintLayout3 != null) {
                            constraintLayout3.setVisibility(View.VISIBLE);
                        }
                        ConfirmDataDialog confirmDataDialog2 = ConfirmDataDialog.this;
                        View requireView2 = confirmDataDialog2.requireView();
                        confirmDataDialog2.updateBankAccountSection(requireView2);
                        return;
                    }
                    View view5 = ConfirmDataDialog.this.getView();
                    ConstraintLayout constraintLayout4 = view5 != null ? (ConstraintLayout) view5.findViewById(ViewIds.bankAccountLayout) : null;
                    if (constraintLayout4 == null) {
                        return;
                    }
                    constraintLayout4.setVisibility(View.GONE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        // The listener is attached before the selection is restored, so the restored method goes
        // through it and its section is shown. getPosition returns -1 when the state's method is
        // not in the new list, and the spinner then keeps its default selection.
        ArrayAdapter<PaymentMethod> arrayAdapter2 = this.paymentAdapter;
        PaymentViewModel paymentViewModel = this.payFlowViewModel;
        int position = arrayAdapter2.getPosition(paymentViewModel.getPaymentState().getPaymentMethod());
        if (position != -1) {
            View view4 = getView();
            Spinner spinner2 = view4 == null ? null : (Spinner) view4.findViewById(ViewIds.paymentMethodSpinner);
            if (spinner2 != null) {
                spinner2.setSelection(position);
            }
        }
        PaymentViewModel paymentViewModel2 = this.payFlowViewModel;
        // The method picker shows only when there is at least one method and the balance is short;
        // for example, three methods with a short balance show it, while an empty list hides it.
        if (!list.isEmpty() && !paymentViewModel2.hasEnoughBalance()) {
            View view10 = getView();
            ConstraintLayout constraintLayout2 = view10 == null ? null : (ConstraintLayout) view10.findViewById(ViewIds.paymentMethodLayout);
            if (constraintLayout2 != null) {
                constraintLayout2.setVisibility(View.VISIBLE);
            }
        } else {
            View view5 = getView();
            ConstraintLayout constraintLayout = view5 == null ? null : (ConstraintLayout) view5.findViewById(ViewIds.paymentMethodLayout);
            if (constraintLayout != null) {
                constraintLayout.setVisibility(View.GONE);
            }
        }
        // A single option cannot be changed, so the spinner is shown without its dropdown look
        if (list.size() < 2) {
            View view6 = getView();
            Spinner spinner3 = view6 == null ? null : (Spinner) view6.findViewById(ViewIds.paymentMethodSpinner);
            if (spinner3 != null) {
                spinner3.setEnabled(false);
            }
            View view7 = getView();
            Spinner spinner4 = view7 == null ? null : (Spinner) view7.findViewById(ViewIds.paymentMethodSpinner);
            if (spinner4 != null) {
                spinner4.setBackground(null);
            }
        } else {
            // Two or more methods re-enable the spinner and put back the background saved in
            // onViewCreated, undoing an earlier single-option state.
            View view8 = getView();
            Spinner spinner5 = view8 == null ? null : (Spinner) view8.findViewById(ViewIds.paymentMethodSpinner);
            if (spinner5 != null) {
                spinner5.setEnabled(true);
            }
            View view9 = getView();
            spinner5 = view9 == null ? null : (Spinner) view9.findViewById(ViewIds.paymentMethodSpinner);
            if (spinner5 != null) {
                spinner5.setBackground(spinnerBackground);
            }
        }
    }

    /**
     * Fills the header in one of three ways: split mode shows the wallet name and a top-up notice,
     * a non-friend payment shows the shop image and name, and a friend payment shows the selected
     * participant and a notice.
     */
    private final void updateConfirmationText(View view) {
        PaymentViewModel payFlowViewModel2 = this.payFlowViewModel;
        if (payFlowViewModel2.isSplitMode()) {
            ((ShapeableImageView) view.findViewById(ViewIds.recipientImage)).setVisibility(View.GONE);
            ((TextView) view.findViewById(ViewIds.confirmationText)).setVisibility(View.VISIBLE);
            TextView textView = (TextView) view.findViewById(ViewIds.confirmationText);
            String string = getString(R.string.top_up_wallet_confirmation);
            // The city URL from CarloPreferences fills the single placeholder of the string
            // resource before it is parsed as HTML.
            String format = String.format(string, Arrays.copyOf(new Object[]{new CarloPreferences(requireContext()).getCityUrl()}, 1));
            textView.setText(HtmlCompat.fromHtml(format, 63));
            TextView textView2 = (TextView) view.findViewById(ViewIds.recipientName);
            PaymentViewModel payFlowViewModel3 = this.payFlowViewModel;
            CashbackWallet cashbackWallet = (CashbackWallet) payFlowViewModel3.getWallet().getValue();
            textView2.setText(cashbackWallet == null ? null : cashbackWallet.getName());
        } else {
            if (!payFlowViewModel2.isFriendPayment()) {
                PaymentViewModel payFlowViewModel4 = this.payFlowViewModel;
                ShopSummary shopSummary = (ShopSummary) payFlowViewModel4.getPriceQuote().getValue();
                // Any exception from Picasso is swallowed so the name and text below are still set
                // when the image cannot be loaded.
                try {
                    Picasso picasso = Picasso.get();
                    picasso.load(shopSummary == null ? null : shopSummary.getCoverImageUrl()).into((ShapeableImageView) view.findViewById(ViewIds.recipientImage));
                } catch (Exception unused) {
                }
                TextView textView3 = (TextView) view.findViewById(ViewIds.recipientName);
                textView3.setText(shopSummary == null ? null : shopSummary.getBusinessName());
                ((TextView) view.findViewById(ViewIds.confirmationText)).setVisibility(View.GONE);
            } else {
                // Reads the participant currently held by the ViewModel; a null friend leaves the
                // name empty but still shows the notice.
                PaymentViewModel payFlowViewModel6 = this.payFlowViewModel;
                Friend friend = (Friend) payFlowViewModel6.getSelectedParticipant().getValue();
                try {
                    Picasso picasso2 = Picasso.get();
                    picasso2.load(friend == null ? null : friend.getEmail()).into((ShapeableImageView) view.findViewById(ViewIds.recipientImage));
                } catch (Exception unused2) {
                }
                TextView textView4 = (TextView) view.findViewById(ViewIds.recipientName);
                textView4.setText(friend == null ? null : friend.getFullName());
                TextView textView5 = (TextView) view.findViewById(ViewIds.confirmationText);
                textView5.setVisibility(View.VISIBLE);
                String string2 = getString(R.string.friends_confirmation_alert);
                String format2 = String.format(string2, Arrays.copyOf(new Object[]{new CarloPreferences(requireContext()).getCityUrl()}, 1));
                textView5.setText(HtmlCompat.fromHtml(format2, 63));
            }
        }
        // The state label is formatted by CurrencyFormatter and inserted into the currency string;
        // a null label is passed on as null.
        TextView textView6 = (TextView) view.findViewById(ViewIds.amountText);
        Object[] objArr = new Object[1];
        PaymentViewModel payFlowViewModel8 = this.payFlowViewModel;
        String amount = payFlowViewModel8.getPaymentState().getLabel();
        objArr[0] = amount == null ? null : CurrencyFormatter.format(amount);
        textView6.setText(getString(R.string.currency_parameter, objArr));
        PaymentViewModel payFlowViewModel9 = this.payFlowViewModel;
        // When the balance covers the amount, the method picker is hidden and no methods are
        // requested.
        if (payFlowViewModel9.hasEnoughBalance()) {
            ((ConstraintLayout) view.findViewById(ViewIds.paymentMethodLayout)).setVisibility(View.GONE);
        } else {
            PaymentViewModel payFlowViewModel10 = this.payFlowViewModel;
            Collection collection = (Collection) payFlowViewModel10.getFriends().getValue();
            // Methods are fetched only when none are cached, so reopening the dialog with a list
            // already loaded reuses it through the observer.
            if (collection == null || collection.isEmpty()) {
                PaymentViewModel payFlowViewModel11 = this.payFlowViewModel;
                payFlowViewModel11.fetchFriendsList();
            }
        }
    }

    /**
     * Only an explicit TRUE refreshes the section; false and null are ignored.
     */
    private final void onBankAccountUpdated(Boolean bool) {
        if (Boolean.TRUE.equals(bool)) {
            View requireView = requireView();
            updateBankAccountSection(requireView);
        }
    }

    /**
     * Toggles between content and progress indicator. The content becomes INVISIBLE rather than
     * GONE, so the dialog keeps its size while processing.
     */
    private final void showProcessing(Boolean bool) {
        if (bool.booleanValue()) {
            View view = getView();
            View view2 = null;
            ConstraintLayout constraintLayout3 = view == null ? null : (ConstraintLayout) view.findViewById(ViewIds.contentLayout);
            if (constraintLayout3 != null) {
                constraintLayout3.setVisibility(View.INVISIBLE);
            }
            View view3 = getView();
            if (view3 != null) {
                view2 = view3.findViewById(R.id.proccess_indicator);
            }
            if (view2 != null) {
                view2.setVisibility(View.VISIBLE);
            }
        } else {
            View view4 = getView();
            ConstraintLayout constraintLayout4 = view4 == null ? null : (ConstraintLayout) view4.findViewById(ViewIds.contentLayout);
            if (constraintLayout4 != null) {
                constraintLayout4.setVisibility(View.VISIBLE);
            }
            View view5 = getView();
            View findViewById = view5 == null ? null : view5.findViewById(R.id.proccess_indicator);
            if (findViewById == null) {
                return;
            }
            findViewById.setVisibility(View.GONE);
        }
    }

    /**
     * Without an account, only the add link shows; with one, the details row shows the bank icon
     * and the account number.
     */
    private final void updateBankAccountSection(View view) {
        PaymentViewModel paymentViewModel = this.payFlowViewModel;
        FriendsViewModel customer = paymentViewModel.getUser();
        if (customer.getBankAccount() == null) {
            ((TextView) view.findViewById(ViewIds.addBankAccountLink)).setVisibility(View.VISIBLE);
            ((LinearLayout) view.findViewById(ViewIds.bankAccountDetails)).setVisibility(View.GONE);
            return;
        }
        ((TextView) view.findViewById(ViewIds.addBankAccountLink)).setVisibility(View.GONE);
        ((LinearLayout) view.findViewById(ViewIds.bankAccountDetails)).setVisibility(View.VISIBLE);
        ((ImageView) view.findViewById(ViewIds.bankAccountItem).findViewById(ViewIds.itemIcon)).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_bank_account));
        ((TextView) view.findViewById(ViewIds.bankAccountItem).findViewById(ViewIds.itemTitle)).setText(customer.getBankAccount().getAccountNumber());
    }

    private final void launchBankAccountFlow() {
        PaymentViewModel paymentViewModel = this.payFlowViewModel;
        Intent intent;
        // Both paths launch only when an ActivityResultObserver is present; otherwise nothing
        // opens.
        SddModel bankAccount = paymentViewModel.getUser().getBankAccount();

        // An existing account that is not yet valid only needs to be signed
        if (bankAccount != null && !bankAccount.isValid()) {
            SDDActivity.Companion companion = SDDActivity.Companion;
            Context context = requireContext();
            intent = companion.createSignOnlyIntent(context);
        } else {
            intent = new Intent(requireContext(), (Class<?>) SDDActivity.class);
        }
        ActivityResultObserver activityResultObserver = getActivityResultObserver();
        if (activityResultObserver != null) {
            final ConfirmDataDialog dialog = this;
            ActivityResultObserver.ResultCallback<ActivityResult> activityResultCallback = result -> {onBankAccountAdded(dialog, result);};
            activityResultObserver.launch(intent, activityResultCallback);
        }
    }

    /**
     * Runs for every result code: it refetches the customer and sends a "bank_account_added"
     * broadcast; onBankAccountUpdated then refreshes the section if the success LiveData emits
     * TRUE.
     */
    private static final void onBankAccountAdded(ConfirmDataDialog dialog, ActivityResult result) {
        PaymentViewModel paymentViewModel = dialog.payFlowViewModel;
        paymentViewModel.fetchCustomer();
        dialog.requireActivity().sendBroadcast(new Intent("bank_account_added"));
    }

    /**
     * Uses the same flow as the confirmation check, so a not-yet-valid account opens the sign-only
     * screen here too.
     */
    private final void onAddBankAccountClick(View view) {
        launchBankAccountFlow();
    }
}
