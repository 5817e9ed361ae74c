package app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseFragment;
import com.velrelin.carlo.views.CarloUser.RequestFriendActivity;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.Utils.EndlessScrollListener;
import com.velrelin.carlo.views.payment.PaymentProcessActivity;

import app.cache.ApiClient;
import app.cache.ErrorType;

import api.customer.CustomerApi;
import api.customer.CommonRequest;

import analytics.AnalyticsEvents;

import kotlin.Unit;

import app.model.BadgeViewModel;
import app.model.FriendAction;
import app.model.FriendListType;
import app.model.FriendsResponse;
import app.model.Friend2;

import app.adapters.FriendRequestAdapter;

import verify.dialog.DialogType;
import verify.dialog.VerificationDialogHelper;

/**
 * One friends list of the type passed to newInstance. It is paged 20 at a time, filtered by a name
 * shared through the activity's BadgeViewModel, and keeps the pending, total and sent counters
 * there.
 */
public class FriendsListFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, FriendRequestAdapter.FriendRequestListener {
    private FriendRequestAdapter adapter;
    private TextView emptyView;
    private ProgressBar progressBar;

    private SwipeRefreshLayout swipeRefresh;
    private CommonRequest loader;
    private FriendListType listType;
    public BadgeViewModel friendshipViewModel;

    private final int pageSize = 20;
    private int page = 1;
    private boolean loading = false;
    private boolean endReached = false;

    /**
     * Protected so a subclass can supply a differently configured adapter.
     */
    protected FriendRequestAdapter createAdapter() {
        return new FriendRequestAdapter(false);
    }

    private void bindViews(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
        emptyView = root.findViewById(R.id.textView_nodata);
        progressBar = root.findViewById(R.id.proccess_indicator);
        swipeRefresh = root.findViewById(R.id.swipeToRefresh);

        swipeRefresh.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public boolean isLastPage() {
                return endReached;
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            protected void loadMore() {
                loading = true;
                page++;
                loadFriends();
            }
        });

        adapter = createAdapter();
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void performAction(Friend2 friendRequest, FriendAction action, int position) {
        progressBar.setVisibility(View.VISIBLE);

        // Uses the shared loader, so action failures go to onLoadError as well.
        CustomerApi.create(loader).updateFriend(friendRequest.getId(), action.getValue(), this,
                (result, message) -> onActionResult(position, action, result, message));
    }

    /**
     * Decline, Unsend and Unfriend ask for confirmation first; Accept goes straight to
     * performAction.
     */
    private void confirmAction(final Friend2 friendRequest, final int position, final FriendAction action) {
        final Dialog dialog = new Dialog(requireContext());

        // setup dialog
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_confirm);

        ((TextView) dialog.findViewById(R.id.textView)).setText(getString(R.string.confirmation));
        ((TextView) dialog.findViewById(R.id.text)).setText(action.getConfirmMessage(requireContext(), friendRequest.getFirstName()));

        ((TextView) dialog.findViewById(R.id.textView)).setGravity(Gravity.CENTER);
        ((TextView) dialog.findViewById(R.id.text)).setGravity(Gravity.CENTER);

        // show dialog
        dialog.show();

        // actions
        dialog.findViewById(R.id.button_submit).setOnClickListener(view -> onConfirmed(dialog, friendRequest, action, position, view));
        dialog.findViewById(R.id.cancel_button).setOnClickListener(view -> dismissDialog(dialog, view));
    }

    @Override
    public void onDeleteClick(Friend2 friendRequest, int pos) {
        confirmAction(friendRequest, pos, FriendAction.Unsend);
    }

    @Override
    public void onCancelClick(Friend2 friendRequest, int pos) {
        confirmAction(friendRequest, pos, FriendAction.Decline);
    }

    @Override
    public void onAcceptClick(Friend2 friendRequest, int pos) {
        performAction(friendRequest, FriendAction.Accept, pos);
    }

    @Override
    public void onRefresh() {
        page = 1;
        endReached = false;
        loadFriends();
    }

    private void loadFriends() {
        emptyView.setVisibility(View.GONE);

        // The full screen spinner is shown only for a first page load without a pull to refresh.
        if (!swipeRefresh.isRefreshing()
                && page == 1)
            progressBar.setVisibility(View.VISIBLE);

        CustomerApi.create(loader).getFriends(this,
                listType,
                friendshipViewModel.getNameLive().getValue(),
                page,
                (result, message) -> onFriendsLoaded(result, message)
        );
    }

    private void onActionResult(int position, FriendAction action, String result, String message) {
        progressBar.setVisibility(View.GONE);

        showDebugToast(message);
        // The row is removed by the position captured when the click happened; if the list changed
        // since then, a different row may be removed.
        adapter.removeRequest(position);
        updateEmptyView();

        if (action == FriendAction.Accept) {
            // Counters are adjusted locally instead of refetched. Accept moves one from pending to
            // total. Each LiveData must already hold a value, or unboxing null throws.
            friendshipViewModel.getPendingLive().setValue(friendshipViewModel.getPendingLive().getValue() - 1);
            friendshipViewModel.getTotalLive().setValue(friendshipViewModel.getTotalLive().getValue() + 1);
        } else if (action == FriendAction.Decline) {
            friendshipViewModel.getPendingLive().setValue(friendshipViewModel.getPendingLive().getValue() - 1);
        } else if (action == FriendAction.Unfriend) {
            friendshipViewModel.getTotalLive().setValue(friendshipViewModel.getTotalLive().getValue() - 1);
        } else if (action == FriendAction.Unsend) {
            friendshipViewModel.getSentLive().setValue(friendshipViewModel.getSentLive().getValue() - 1);
        }
    }

    private void onConfirmed(final Dialog dialog, final Friend2 friend, FriendAction action, int pos, View v) {
        dialog.dismiss();
        performAction(friend, action, pos);
    }

    private static void dismissDialog(final Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void onFriendsLoaded(FriendsResponse result, String message) {
        showFriends(result);
    }

    private void onLoadError(ErrorType type, String error) {
        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);

        if (getContext() != null)
            showDebugToast(error);
        // A failed further page keeps its footer; the next scroll asks for the same page again.
        if (loading) {
            loading = false;
            page--;
        }
    }

    /**
     * The name filter changed, so the list is cleared and reloaded from page 1; the query is read
     * back from the view model in loadFriends.
     */
    private void reloadFriends(String query) {
        page = 1;
        endReached = false;
        adapter.clearRequests();
        loadFriends();
    }

    private Unit openPayment(Friend2 friend) {
        startActivity(PaymentProcessActivity.createFriendIntent(requireContext(), new app.model.Friend(friend)));
        return null;
    }

    private boolean onMenuItemSelected(Friend2 friend, int position, MenuItem item) {
        // Titles are compared by reference to the same getString results used to build the menu;
        // this depends on the strings being the identical instances.
        if (item.getTitle() == getString(R.string.unfriend)) {
            confirmAction(friend, position, FriendAction.Unfriend);
        } else if (item.getTitle() == getString(R.string.friends_send_money)) {
            // Payment opens only through the verification helper, which is given whether the user
            // is blocked.
            VerificationDialogHelper.Companion.show(
                    getParentFragmentManager(),
                    new CarloPreferences(requireContext()).isBlocked(),
                    DialogType.BLOCKED,
                    () -> openPayment(friend),
                    null
            );
        }
        return true;
    }

    @Override
    public void onOptionsClick(View sender, Friend2 friend, int position) {
        PopupMenu popup = new PopupMenu(requireContext(), sender);

        // add menu items
        popup.getMenu().add(getString(R.string.unfriend));
        popup.getMenu().add(getString(R.string.friends_send_money));

        // popup handler
        popup.setOnMenuItemClickListener((item) -> onMenuItemSelected(friend, position, item));
        // popup menu
        popup.show();
    }

    @Override
    public void onAddFriendsClick(View sender, int position) {
        startActivity(new Intent(requireContext(), RequestFriendActivity.class));
    }

    /**
     * The type goes in arguments so it survives the fragment being recreated.
     */
    public static FriendsListFragment newInstance(FriendListType typ) {
        FriendsListFragment fragment = new FriendsListFragment();
        Bundle args = new Bundle();
        args.putSerializable("type", typ);
        fragment.setArguments(args);

        return fragment;
    }

    private void updateEmptyView() {
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(listType.getEmptyMessage(getContext()));
        } else
            emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created once per attach and used for every request from this fragment.
        loader = new CommonRequest(context, this::onLoadError);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friendships_list, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ApiClient.getInstance(getContext()).cancelAll(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // bind controls
        bindViews(view);

        // get args
        if (getArguments() != null)
            listType = (FriendListType) getArguments().getSerializable("type");

        // Scoped to the activity so sibling list fragments share the name filter and counters.
        friendshipViewModel = new ViewModelProvider(getActivity()).get(BadgeViewModel.class);

        // Observing may deliver the current name at once, which triggers a load alongside the
        // explicit one below.
        friendshipViewModel.getNameLive().observe(getViewLifecycleOwner(), this::reloadFriends);

        page = 1;
        endReached = false;
        adapter.clearRequests();
        loadFriends();

        new AnalyticsEvents(requireContext()).logScreenView("FriendsListFragment");
    }

    protected void showFriends(FriendsResponse response) {
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
            adapter.clearRequests();
        }

        progressBar.setVisibility(View.GONE);
        loading = false;
        adapter.hideProgress();
        adapter.addRequests(response.getFriends(), listType);

        // Fewer than 20 friends means the last page was reached; otherwise a progress footer asks
        // for more.
        if (pageSize > response.getFriends().size()) {
            endReached = true;
        } else {
            adapter.showProgress();
        }
        updateEmptyView();

        // Server counts replace any local adjustments made by onActionResult.
        friendshipViewModel.getPendingLive().setValue(response.getPendingRequestsCount());

        friendshipViewModel.getTotalLive().setValue(response.getFriendsCount());

        friendshipViewModel.getSentLive().setValue(response.getSentRequestsCount());
    }
}
