/*
 * Shows the signed-in user's account screen: saved payment cards, the linked bank account summary,
 * the current city, and buttons that open the pin, city and add-card screens. Each refresh reads
 * the user from CarloPreferences. Each action follows the same path: call CustomerApi, update the
 * stored user on success, save it, then call refreshCards if the fragment still has a view. Card
 * and bank-account removals go through one non-cancelable confirm dialog. It swaps its content for
 * a progress bar while the request runs and restores the content if the request fails. Card taps
 * from CreditCardAdapter arrive through onSetDefault and onDelete.
 */
package app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseFragment;
import com.velrelin.carlo.views.CarloUser.CityActivity;
import com.velrelin.carlo.views.CarloUser.CreditCardActivity;
import com.velrelin.carlo.views.CarloUser.PinActivity;
import com.velrelin.carlo.views.SDD.SDDActivity;
import com.velrelin.carlo.views.Utils.ActivityResultObserver;
import com.velrelin.carlo.views.Utils.CarloPreferences;

import analytics.AnalyticsEvents;

import app.cache.ApiClient;

import api.customer.CommonRequest;
import api.customer.CustomerApi;

import app.ids.ViewIds;
import app.model.FriendsViewModel;
import app.model.SavedCard;
import app.model.SddModel;
import app.adapters.CreditCardAdapter;

import androidx.core.text.HtmlCompat;

import dialogs.ConfirmDialogListener;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MyInfoFragment
        extends BaseFragment
        implements CreditCardAdapter.OnCardActionListener {

    /**
     * Returns the adapter built by the most recent refreshCards call, or null if no cards have
     * been shown yet.
     */
    public CreditCardAdapter getCardsAdapter() {
        return this.cardsAdapter;
    }

    private final void openPinScreen() {
        Intent nextScr = new Intent(getContext(), PinActivity.class);
        // The "from_menu" extra tells PinActivity it was opened from this menu rather than from a
        // signup or payment flow.
        nextScr.putExtra("navigate_to", "from_menu");
        startActivity(nextScr);
    }

    /**
     * Opens the sign-only SDD screen, then reloads the profile so the stored user picks up the new
     * bank account state. Nothing happens if the base fragment has no result observer.
     */
    private final void startSddFlow() {
        ActivityResultObserver observer = getActivityResultObserver();
        if (observer == null) return;
        Context requireContext = requireContext();
        Intent intent = SDDActivity.Companion.createSignOnlyIntent(requireContext);
        // The callback runs for any result, including a cancelled one, so the profile is fetched
        // even when the user backs out.
        observer.launch(intent, (ActivityResultObserver.ResultCallback<ActivityResult>)
                it -> {
                    CommonRequest requestCallback = new CommonRequest(
                            getContext(),
                            (error, errorMessage) -> {
                                // Errors are ignored here
                            });
                    CustomerApi.create(requestCallback).getProfile(this, (friend, message) -> {
                        FriendsViewModel loggedInUser =
                                CarloPreferences.getInstance(getContext()).getLoggedInUser();
                        // The profile response is saved in place of the stored user, so the token
                        // from the current session is copied over first. Without it the saved user
                        // would lose its token.
                        friend.setToken(loggedInUser == null ? null : loggedInUser.getToken());
                        CarloPreferences.getInstance(getContext()).saveUser(friend);
                        // The view may be gone when the response arrives; onCreateView then shows
                        // the saved user again.
                        View v = getView();
                        if (v != null)
                            refreshCards(v);
                    });
                    return;
                });
    }

    /**
     * Builds a one-item popup anchored on the bank account's more button. The listener ignores
     * which item was clicked, so the single "delete account" entry always leads to the delete
     * confirmation.
     */
    private final void showCardMenu(int accountId) {
        final PopupMenu popupMenu = new PopupMenu(
                requireContext(),
                (ImageButton) (getView() == null ? null : getView().findViewById(ViewIds.sddMoreButton)));
        popupMenu.getMenu().add(0, 100, 0, this.getString(R.string.delete_account));
        popupMenu.setOnMenuItemClickListener(item -> {
            this.confirmDeleteAccount(accountId);
            return true;
        });
        popupMenu.show();
    }

    /**
     * A null bank account hides the whole SDD block; otherwise it fills in the number and creation
     * date and wires the action and menu buttons to this account.
     */
    private final void bindCardSummary(View view, SddModel bankAccount) {
        if (bankAccount == null) {
            ((ConstraintLayout) view.findViewById(ViewIds.sddLayout)).setVisibility(View.GONE);
        } else {
            ((ConstraintLayout) view.findViewById(ViewIds.sddLayout)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(ViewIds.sddItem).findViewById(ViewIds.sddAccountNumberText)).setText(bankAccount.getAccountNumber());
            ((TextView) view.findViewById(ViewIds.sddItem).findViewById(ViewIds.sddCreatedAtText)).setText(bankAccount.getCreatedAt());
            ((TextView) view.findViewById(ViewIds.sddActionText)).setVisibility(bankAccount.isValid() ? View.GONE : View.VISIBLE);
            ((TextView) view.findViewById(ViewIds.sddActionText)).setPaintFlags(((TextView) view.findViewById(ViewIds.sddActionText)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            ((TextView) view.findViewById(ViewIds.sddActionText)).setOnClickListener(clickedView -> {
                startSddFlow();
            });
            ((ImageButton) view.findViewById(ViewIds.sddMoreButton)).setOnClickListener(clickedView -> {
                showCardMenu(bankAccount.getId());
            });
        }
    }

    /**
     * After confirmation, deletes the bank account with the given id and clears it from the stored
     * user. The dialog stays open and usable again if the request fails.
     */
    private final void confirmDeleteAccount(int accountId) {
        this.showConfirmDialog(R.string.msg_delete_account, (dialog, id) -> {
            ((ConstraintLayout) dialog.findViewById(ViewIds.dialogContentLayout)).setVisibility(View.INVISIBLE);
            ((ProgressBar) dialog.findViewById(ViewIds.dialogProgressBar)).setVisibility(View.VISIBLE);
            final CarloPreferences pref = CarloPreferences.getInstance(getContext());

            CommonRequest requestCallback = new CommonRequest(
                    getContext(),
                    (error, errorMessage) -> {
                        ((ConstraintLayout) dialog.findViewById(ViewIds.dialogContentLayout)).setVisibility(View.VISIBLE);
                        ((ProgressBar) dialog.findViewById(ViewIds.dialogProgressBar)).setVisibility(View.GONE);
                        this.showDebugToast(errorMessage);
                    });
            CustomerApi.create(requestCallback).deleteSdd(accountId, (response, message) -> {
                FriendsViewModel loggedInUser = pref.getLoggedInUser();
                // Only the local copy is cleared here; refreshCards then hides the SDD block
                // because getBankAccount() returns null.
                loggedInUser.setBankAccount(null);
                pref.saveUser(loggedInUser);
                this.showDebugToast(message);
                View view = this.getView();
                if (view != null)
                    this.refreshCards(view);

                // The dialog is dismissed only on success; on error it stays open with its buttons
                // restored.
                dialog.dismiss();
                return;
            });
            return;
        });
    }

    /**
     * Swaps the loading view and the content layout. Each lookup checks for a missing view, so
     * calling it after the view is destroyed does nothing.
     */
    private final void setLoading(boolean status) {
        View v;
        ConstraintLayout cardsLayout;
        View v1 = this.getView();
        if (v1 == null) {
            v = null;
        } else {
            v = v1.findViewById(ViewIds.loadingView);
        }
        if (v != null) {
            v.setVisibility(status ? View.VISIBLE : View.GONE);
        }
        if (this.getView() == null) {
            cardsLayout = null;
        } else {
            cardsLayout = this.getView().findViewById(ViewIds.contentLayout);
        }
        if (cardsLayout != null) {
            cardsLayout.setVisibility(status ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Same dialog flow as confirmDeleteAccount, but it removes one saved card from the stored
     * user's card list.
     */
    private final void confirmRemoveCard(SavedCard card) {
        this.showConfirmDialog(R.string.credit_confirm_remove, (dialog, id) -> {
            ((ConstraintLayout) dialog.findViewById(ViewIds.dialogContentLayout)).setVisibility(View.INVISIBLE);
            ((ProgressBar) dialog.findViewById(ViewIds.dialogProgressBar)).setVisibility(View.VISIBLE);
            final CarloPreferences pref = CarloPreferences.getInstance(getContext());

            CommonRequest requestCallback = new CommonRequest(
                    getContext(),
                    (error, errorMessage) -> {
                        ((ConstraintLayout) dialog.findViewById(ViewIds.dialogContentLayout)).setVisibility(View.VISIBLE);
                        ((ProgressBar) dialog.findViewById(ViewIds.dialogProgressBar)).setVisibility(View.GONE);
                        this.showDebugToast(errorMessage);
                    });
            CustomerApi.create(requestCallback).removeCard(this, card, (response, message) -> {
                FriendsViewModel loggedInUser = pref.getLoggedInUser();
                // remove relies on SavedCard equality to find the entry in the freshly loaded
                // list.
                loggedInUser.getCards().remove(card);

                // Set next first object as default card if default removed.
                if (card.isDefaultCard() && loggedInUser.getCards().size() > 0) {
                    loggedInUser.getCards().get(0).setDefaultCard(true);
                }
                pref.saveUser(loggedInUser);
                this.showDebugToast(message);
                View view = this.getView();
                if (view != null)
                    this.refreshCards(view);

                dialog.dismiss();
                return;
            });
            return;
        });
    }

    private final void setDefaultCard(SavedCard card) {
        final CarloPreferences pref = CarloPreferences.getInstance(getContext());
        // Covers the content with the loading view until either callback below runs.
        setLoading(true);

        CommonRequest requestCallback = new CommonRequest(
                getContext(),
                (error, errorMessage) -> {
                    setLoading(false);
                    this.showDebugToast(errorMessage);
                });
        CustomerApi.create(requestCallback).setDefaultCard(this, card, (cards, message) -> {
            setLoading(false);

            FriendsViewModel loggedInUser = pref.getLoggedInUser();
            // Only the stored user is updated; the cards list returned by the server is not used.
            loggedInUser.setDefaultCard(card);
            pref.saveUser(loggedInUser);
            this.showDebugToast(message);
            View view = this.getView();
            if (view != null)
                this.refreshCards(view);
            return;
        });
    }

    /**
     * Redraws the screen from the stored user. Each call builds a new CreditCardAdapter and
     * registers this fragment as its listener, so the list always matches what was last saved.
     */
    private final void refreshCards(View view) {
        FriendsViewModel loggedInUser = CarloPreferences.getInstance(this.getContext()).getLoggedInUser();
        if (loggedInUser.getCards().size() > 0) {
            ((RecyclerView) view.findViewById(ViewIds.cardsRecyclerView)).setVisibility(View.VISIBLE);
            this.setCardsAdapter(new CreditCardAdapter());
            this.getCardsAdapter().setListener(this);

            ((RecyclerView) view.findViewById(ViewIds.cardsRecyclerView)).setAdapter(this.getCardsAdapter());
            this.getCardsAdapter().addItems(loggedInUser.getCards());
        } else {
            ((RecyclerView) view.findViewById(ViewIds.cardsRecyclerView)).setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(ViewIds.addCardText)).setVisibility(loggedInUser.getCards().size() < 2 ? View.VISIBLE : View.GONE);

        TextView textView = (TextView) view.findViewById(ViewIds.cityText);
        String string = this.getString(R.string.you_are_in);
        // Wraps the city URL in a one-element array that fills the single placeholder in the "you
        // are in" string. The result is HTML that is rendered on the next line.
        String format = String.format(string, Arrays.copyOf(new Object[]{new CarloPreferences(this.requireContext()).getCityUrl()}, 1));
        textView.setText(HtmlCompat.fromHtml(format, 63));

        bindCardSummary(view, loggedInUser.getBankAccount());
    }

    /**
     * Shows a non-cancelable dialog, so only its two buttons close it. Confirm does not dismiss by
     * itself: positiveListener gets the dialog and must dismiss it, while cancel dismisses
     * directly.
     */
    private final void showConfirmDialog(int messageRes, ConfirmDialogListener positiveListener) {
        final Dialog dialog = new Dialog(requireContext());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setContentView(R.layout.dialog_confirm_credit);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(ViewIds.dialogMessageText)).setText(messageRes);
        ((Button) dialog.findViewById(ViewIds.dialogConfirmButton)).setOnClickListener(view ->
                positiveListener.onConfirm(dialog, ((Button) dialog.findViewById(ViewIds.dialogConfirmButton)).getId()));
        ((Button) dialog.findViewById(ViewIds.dialogCancelButton)).setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    @Override
    public void onSetDefault(SavedCard card) {
        // Called by CreditCardAdapter when a card's set-default action is tapped.
        setDefaultCard(card);
    }

    @Override
    public void onDelete(SavedCard card) {
        // Called by CreditCardAdapter when a card's delete action is tapped; it only asks for
        // confirmation first.
        confirmRemoveCard(card);
    }

    /**
     * Replaced on every refreshCards call that finds cards; kept public so getCardsAdapter and
     * setCardsAdapter share it.
     */
    public CreditCardAdapter cardsAdapter;

    /**
     * LinkedHashMap keyed by view id; emptied in clearViewCache when the view is destroyed.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_info, container, false);
        ((RecyclerView) view.findViewById(ViewIds.cardsRecyclerView)).addOnItemTouchListener(new CardsTouchListener());

        // Fills the view from the stored user before returning it, so the screen never appears
        // empty.
        refreshCards(view);
        ActivityResultLauncher<Intent> activityLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            // Only a successful return from the card screen triggers a redraw; a
                            // cancelled one leaves the list as it was.
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                View v = requireView();
                                refreshCards(v);
                            }
                            return;
                        });

        ((TextView) view.findViewById(ViewIds.addCardText)).setOnClickListener(v -> {
            Intent nextScr = new Intent(getContext(), CreditCardActivity.class);
            // When the user has no pin yet, the card screen is told to open pin setup first.
            if (!CarloPreferences.getInstance(getContext()).getLoggedInUser().isPinCodeSet()) {
                nextScr.putExtra("navigate_to", "should_open_pin");
            }
            activityLauncher.launch(nextScr);
        });
        ((TextView) view.findViewById(ViewIds.addCardLinkText)).setOnClickListener(v -> {
            // Unlike the add-card text, this link starts the card screen without the pin check.
            Intent nextScr = new Intent(getContext(), CreditCardActivity.class);
            activityLauncher.launch(nextScr);
        });

        ((TextView) view.findViewById(ViewIds.addCardLinkText)).setText(Html.fromHtml("<u>" + getString(R.string.credit_add_with_plus) + "</u>"));

        ((Button) view.findViewById(ViewIds.cityButton)).setOnClickListener(v -> {
            Intent cityAct = new Intent(getContext(), CityActivity.class);
            // The boolean "from_menu" extra marks the city screen as opened from this menu.
            cityAct.putExtra("from_menu", true);
            startActivity(cityAct);
        });
        ((Button) view.findViewById(ViewIds.pinButton)).setOnClickListener(v -> {
            openPinScreen();
        });

        // Track this screen
        AnalyticsEvents events = new AnalyticsEvents(requireContext());
        events.logScreenView("MyInfoFragment");

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops views cached for the destroyed view hierarchy so they are not reused with the next
        // one.
        this.clearViewCache();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels pending requests registered under this fragment in the shared ApiClient.
        // getProfile, removeCard and setDefaultCard are the calls here that pass the fragment in.
        ApiClient.getInstance(getContext()).cancelAll(this);
    }

    public void setCardsAdapter(CreditCardAdapter creditCardAdapter) {
        this.cardsAdapter = creditCardAdapter;
    }
}
