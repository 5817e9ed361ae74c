/*
 * Shows a searchable, paged list of accepted friends in a RecyclerView, fetched through
 * CustomerApi and filtered by the search view's current query. onViewCreated sets page 1, binds
 * views through bindViews, then calls loadFriends. Each request ends in onFriendsLoaded, which
 * feeds showResults, or in onFriendsLoadError. The page, isLoading and isLastPage fields are
 * shared by swipe-refresh, search edits, the close button, the "friendship_accepted" receiver and
 * the scroll listener. Each reset follows the same pattern: page back to 1, isLastPage false, then
 * loadFriends. Every view field is filled only by bindViews, so loadFriends must not run before
 * it.
 */
package app.friends;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.CarloUser.RequestFriendActivity;
import com.velrelin.carlo.views.Utils.CustomSearchView;
import com.velrelin.carlo.views.Utils.EndlessScrollListener;
import com.velrelin.carlo.views.payment.fragment.PayFlowFragment;

import app.cache.ApiClient;
import app.cache.ErrorType;

import api.customer.CommonRequest;
import api.customer.CustomerApi;

import app.model.Friend;
import app.model.Friend2;
import app.model.FriendListType;
import app.model.FriendsResponse;

import app.adapters.FriendsAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Abstract base that subclasses extend; they can override getInitialItems to add items to every
 * batch passed to the adapter.
 */
public abstract class FriendSearchFragment extends PayFlowFragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final Companion companion = new Companion(null);
    private CustomSearchView searchView;
    private TextView noSearchResultView;
    /**
     * isLoading is set only by ScrollListener.loadMore and cleared by showResults or
     * onFriendsLoadError, so it marks an in-flight later page, not a first-page load.
     */
    private boolean isLoading;
    /**
     * Set to true by showResults when a page comes back short, and reset to false before every
     * reload from page 1.
     */
    private boolean isLastPage;
    protected FriendsAdapter friendsAdapter;
    private View emptyView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    /**
     * One-based page number sent with each request; page 1 means the list is replaced rather than
     * appended to.
     */
    private int page = 1;
    /**
     * Reloads from page 1 whenever a "friendship_accepted" broadcast arrives while the fragment is
     * started. It does not clear the adapter itself, because showResults clears it when page is 1.
     */
    private final BroadcastReceiver friendshipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(intent, "intent");
            page = 1;
            isLastPage = false;
            Log.e("friendship receiver", "refreshed");
            loadFriends();
        }
    };
    /**
     * Emptied in onDestroyView so no view references outlive the fragment's view.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Swipe-to-refresh callback; the layout's own spinner is already showing, so loadFriends does
     * not also show the progress bar.
     */
    @Override
    public void onRefresh() {
        page = 1;
        isLastPage = false;
        loadFriends();
    }

    /**
     * Looks up every view by id and wires its listeners. Each checkNotNullExpressionValue throws
     * if an id is missing from the inflated layout, so a layout change fails here rather than
     * later.
     */
    protected void bindViews(View rootView) {
        Intrinsics.checkNotNullParameter(rootView, "rootView");
        View foundRecyclerView = rootView.findViewById(R.id.recyclerView);
        Intrinsics.checkNotNullExpressionValue(foundRecyclerView, "rootView.findViewById(R.id.recyclerView)");
        RecyclerView recyclerView = (RecyclerView) foundRecyclerView;
        View foundEmptyView = rootView.findViewById(R.id.view_empty);
        Intrinsics.checkNotNullExpressionValue(foundEmptyView, "rootView.findViewById(R.id.view_empty)");
        this.emptyView = foundEmptyView;
        View foundNoSearchResult = rootView.findViewById(R.id.textView_noSearchResult);
        Intrinsics.checkNotNullExpressionValue(foundNoSearchResult, "rootView.findViewById(R.….textView_noSearchResult)");
        this.noSearchResultView = (TextView) foundNoSearchResult;
        View foundProgressBar = rootView.findViewById(R.id.proccess_indicator);
        Intrinsics.checkNotNullExpressionValue(foundProgressBar, "rootView.findViewById(R.id.proccess_indicator)");
        this.progressBar = (ProgressBar) foundProgressBar;
        View foundRefreshLayout = rootView.findViewById(R.id.swipeToRefresh);
        Intrinsics.checkNotNullExpressionValue(foundRefreshLayout, "rootView.findViewById(R.id.swipeToRefresh)");
        this.refreshLayout = (SwipeRefreshLayout) foundRefreshLayout;
        View foundSearchView = rootView.findViewById(R.id.searchView);
        Intrinsics.checkNotNullExpressionValue(foundSearchView, "rootView.findViewById(R.id.searchView)");
        this.searchView = (CustomSearchView) foundSearchView;
        SwipeRefreshLayout swipeRefreshLayout = this.refreshLayout;
        CustomSearchView customSearchView = null;
        // The field was assigned just above, so this branch only guards against a null lookup
        // result; it throws instead of letting a NullPointerException surface later.
        if (swipeRefreshLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("refreshLayout");
            swipeRefreshLayout = null;
        }
        swipeRefreshLayout.setOnRefreshListener(this);
        // The layout manager is read at bind time; if it is not a LinearLayoutManager,
        // ScrollListener passes null to its superclass.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new ScrollListener(layoutManager));
        Context requiredContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requiredContext, "requireContext()");
        // A fresh adapter is made on each bind, so a recreated view starts with an empty list.
        setFriendsAdapter(new FriendsAdapter(requiredContext));
        recyclerView.setAdapter(getFriendsAdapter());
        CustomSearchView listenedSearchView = this.searchView;
        if (listenedSearchView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSearchView");
            listenedSearchView = null;
        }
        listenedSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                Intrinsics.checkNotNullParameter(newText, "newText");
                ApiClient.getInstance(getContext()).cancelAll("SearchActivity");
                page = 1;
                isLastPage = false;
                getFriendsAdapter().clearFriends();
                loadFriends();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                Intrinsics.checkNotNullParameter(s, "s");
                page = 1;
                isLastPage = false;
                getFriendsAdapter().clearFriends();
                SearchView searchView = FriendSearchFragment.this.searchView;
                if (searchView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mSearchView");
                    searchView = null;
                }
                searchView.clearFocus();
                FriendSearchFragment.this.loadFriends();
                return true;
            }
        });
        CustomSearchView closeButtonParent = this.searchView;
        if (closeButtonParent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSearchView");
        } else {
            customSearchView = closeButtonParent;
        }
        // The close button is looked up inside the search view by its id, and its handler resets
        // both the query and the list.
        customSearchView.findViewById(R.id.search_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                FriendSearchFragment.onSearchCloseClick(FriendSearchFragment.this, v);
            }
        });
        // Both buttons open the same friend-request screen.
        rootView.findViewById(R.id.btn_add_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                FriendSearchFragment.onAddFriendClick(FriendSearchFragment.this, v);
            }
        });
        rootView.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                FriendSearchFragment.onAddClick(FriendSearchFragment.this, v);
            }
        });
    }

    /**
     * attachToRoot is false because the fragment framework attaches the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_scan_friends, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels requests tagged with this fragment instance when the fragment leaves its
        // activity.
        ApiClient.getInstance(getContext()).cancelAll(this);
    }

    /**
     * Registration here pairs with unregistration in onStop. On API 33 and up the receiver is
     * marked not exported. Below that, the broadcaster must hold a permission whose name is built
     * from the package name.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.registerReceiver(this.friendshipReceiver, new IntentFilter("friendship_accepted"), Context.RECEIVER_NOT_EXPORTED);
            }
        } else {
            Activity legacyActivity = getActivity();
            if (legacyActivity != null) {
                legacyActivity.registerReceiver(this.friendshipReceiver, new IntentFilter("friendship_accepted"),
                        legacyActivity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }
        Log.e("friendship receiver", "registered");
    }

    /**
     * Unregistering here keeps register and unregister calls balanced with onStart, since
     * unregistering an unknown receiver throws.
     */
    @Override
    public void onStop() {
        super.onStop();
        Activity activity = getActivity();
        if (activity != null) {
            activity.unregisterReceiver(this.friendshipReceiver);
        }
        Activity hostActivity = getActivity();
        if (hostActivity != null) {
            Window window = hostActivity.getWindow();
            if (window != null) {
                // onViewCreated sets one soft-input mode and this sets another when the fragment
                // stops.
                window.setSoftInputMode(16);
            }
        }
        CustomSearchView customSearchView = this.searchView;
        if (customSearchView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSearchView");
            customSearchView = null;
        }
        // Passing false clears the text without triggering a submit.
        customSearchView.setQuery("", false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                window.setSoftInputMode(48);
            }
        }
        // Page is reset before bindViews and loadFriends so the first request after view creation
        // is always page 1.
        this.page = 1;
        bindViews(view);
        loadFriends();
    }

    /**
     * Close-button handler: removes focus, empties the query and reloads the unfiltered list from
     * page 1 with the adapter cleared.
     */
    private static final void onSearchCloseClick(FriendSearchFragment fragment, View it) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        CustomSearchView customSearchView = fragment.searchView;
        if (customSearchView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSearchView");
            customSearchView = null;
        }
        customSearchView.clearFocus();
        CustomSearchView clearedSearchView = fragment.searchView;
        if (clearedSearchView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSearchView");
            clearedSearchView = null;
        }
        clearedSearchView.setQuery("", false);
        fragment.page = 1;
        fragment.isLastPage = false;
        fragment.getFriendsAdapter().clearFriends();
        fragment.loadFriends();
    }

    private static final void onAddFriendClick(FriendSearchFragment fragment, View it) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.startActivity(new Intent(fragment.requireContext(), RequestFriendActivity.class));
    }

    private static final void onAddClick(FriendSearchFragment fragment, View it) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.startActivity(new Intent(fragment.requireContext(), RequestFriendActivity.class));
    }

    /**
     * Builds a new CustomerApi per call, with this fragment's error handler, and requests accepted
     * friends matching the current query at the current page. The progress bar is shown only for
     * page 1 when swipe-refresh is not active; later pages rely on the footer row that showResults
     * adds.
     */
    private final void loadFriends() {
        View view = this.emptyView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewEmpty");
            view = null;
        }
        // The empty view is hidden up front so it never shows alongside a loading list;
        // showResults decides again once data arrives.
        view.setVisibility(View.GONE);
        SwipeRefreshLayout swipeRefreshLayout = this.refreshLayout;
        if (swipeRefreshLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("refreshLayout");
            swipeRefreshLayout = null;
        }
        if (!swipeRefreshLayout.isRefreshing() && this.page == 1) {
            ProgressBar shownProgressBar = this.progressBar;
            if (shownProgressBar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                shownProgressBar = null;
            }
            shownProgressBar.setVisibility(View.VISIBLE);
        }
        CustomerApi api = CustomerApi.create(new CommonRequest(requireContext(),
                (type, errorMessage) -> onFriendsLoadError(type, errorMessage)));
        FriendListType friendListType = FriendListType.Accepted;
        CustomSearchView customSearchView = this.searchView;
        if (customSearchView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSearchView");
            customSearchView = null;
        }
        api.getFriends("SearchActivity", friendListType, customSearchView.getQuery().toString(), this.page,
                (result, resultMessage) -> onFriendsLoaded(result, resultMessage));
    }

    /**
     * On failure both spinners are stopped, isLoading is cleared and a later page is stepped back
     * so it can be requested again; the footer row stays and showResults removes it.
     */
    private final void onFriendsLoadError(ErrorType type, String errorMessage) {
        ProgressBar progressBar = this.progressBar;
        SwipeRefreshLayout swipeRefreshLayout = null;
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            progressBar = null;
        }
        progressBar.setVisibility(View.GONE);
        SwipeRefreshLayout currentRefreshLayout = this.refreshLayout;
        if (currentRefreshLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("refreshLayout");
        } else {
            swipeRefreshLayout = currentRefreshLayout;
        }
        swipeRefreshLayout.setRefreshing(false);
        // For example, if loadMore moved page from 2 to 3 and the request fails, page returns to
        // 2, so the next scroll to the end asks for page 3 again. A failed page-1 load leaves page
        // at 1.
        if (this.isLoading && this.page > 1) {
            this.page--;
        }
        this.isLoading = false;
        showDebugToast(errorMessage);
    }

    /**
     * Wraps each Friend2 in the response into a Friend before display.
     */
    private final void onFriendsLoaded(FriendsResponse result, String resultMessage) {
        Intrinsics.checkNotNullParameter(result, "result");
        ArrayList<Friend> friends = new ArrayList<>();
        for (Friend2 item : result.getFriends()) {
            friends.add(new Friend(item));
        }
        showResults(friends);
    }

    /**
     * Page 1 replaces the adapter's contents, and later pages append after the loading footer is
     * removed. When the adapter ends up with no items, a non-empty query shows the no-result text
     * and an empty query shows the empty view. For example, page 1 with query "ab" and zero
     * results shows the no-result text.
     */
    private final void showResults(ArrayList<Friend> result) {
        View view = null;
        if (this.page == 1) {
            SwipeRefreshLayout swipeRefreshLayout = this.refreshLayout;
            if (swipeRefreshLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("refreshLayout");
                swipeRefreshLayout = null;
            }
            swipeRefreshLayout.setRefreshing(false);
            getFriendsAdapter().clearFriends();
        }
        ProgressBar progressBar = this.progressBar;
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            progressBar = null;
        }
        progressBar.setVisibility(View.GONE);
        this.isLoading = false;
        getFriendsAdapter().removeProgress();
        // getInitialItems is passed with every batch, not only the first.
        getFriendsAdapter().addFriends(result, getInitialItems());
        TextView textView = this.noSearchResultView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("noSearchResult");
            textView = null;
        }
        textView.setVisibility(View.GONE);
        // The item count is checked after the footer is removed and the new items are added, so it
        // reflects real rows for this state.
        if (getFriendsAdapter().getItemCount() > 0) {
            View hiddenEmptyView = this.emptyView;
            if (hiddenEmptyView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewEmpty");
            } else {
                view = hiddenEmptyView;
            }
            view.setVisibility(View.GONE);
        } else {
            CustomSearchView customSearchView = this.searchView;
            if (customSearchView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mSearchView");
                customSearchView = null;
            }
            if (customSearchView.getQuery().toString().length() > 0) {
                TextView shownNoResult = this.noSearchResultView;
                if (shownNoResult == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("noSearchResult");
                } else {
                    view = shownNoResult;
                }
                view.setVisibility(View.VISIBLE);
            } else {
                View shownEmptyView = this.emptyView;
                if (shownEmptyView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewEmpty");
                } else {
                    view = shownEmptyView;
                }
                view.setVisibility(View.VISIBLE);
            }
        }
        // A page shorter than 20 items means there is nothing more to load
        if (20 > result.size()) {
            // For example, 7 items mark the last page, while exactly 20 items add a footer and
            // allow loadMore to ask for the next page.
            this.isLastPage = true;
        } else {
            getFriendsAdapter().addProgress();
        }
    }

    /**
     * Holds no members beyond its constructors; its only instance is the static companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Throws an uninitialized-property exception if called before bindViews has set the adapter.
     */
    protected final FriendsAdapter getFriendsAdapter() {
        FriendsAdapter friendsAdapter = this.friendsAdapter;
        if (friendsAdapter != null) {
            return friendsAdapter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mFriendsAdapter");
        return null;
    }

    /**
     * Items handed to addFriends alongside every result batch; the default is an empty list.
     */
    protected List<Friend> getInitialItems() {
        return CollectionsKt.emptyList();
    }

    protected final void setFriendsAdapter(FriendsAdapter friendsAdapter) {
        Intrinsics.checkNotNullParameter(friendsAdapter, "<set-?>");
        this.friendsAdapter = friendsAdapter;
    }

    /**
     * Feeds the fragment's isLastPage and isLoading flags to EndlessScrollListener and loads the
     * next page when asked.
     */
    public final class ScrollListener extends EndlessScrollListener {
        ScrollListener(RecyclerView.LayoutManager manager) {
            super(manager instanceof LinearLayoutManager ? (LinearLayoutManager) manager : null);
        }

        @Override
        public boolean isLastPage() {
            return FriendSearchFragment.this.isLastPage;
        }

        @Override
        public boolean isLoading() {
            return FriendSearchFragment.this.isLoading;
        }

        @Override
        protected void loadMore() {
            // isLoading is set before the request so the listener stops asking for more, and so
            // onFriendsLoadError knows to step page back if this load fails.
            FriendSearchFragment.this.isLoading = true;
            FriendSearchFragment friendSearchFragment = FriendSearchFragment.this;
            friendSearchFragment.page++;
            friendSearchFragment.loadFriends();
        }
    }
}
