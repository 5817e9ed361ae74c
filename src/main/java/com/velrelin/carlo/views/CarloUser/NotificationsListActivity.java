/*
 * Shows the user's notifications as a paged list with pull-to-refresh, and opens a related screen
 * when a row's action is tapped. loadNotifications requests one page at a time from the server,
 * and showNotifications appends each page. showNotifications also uses the page's size to decide
 * whether more pages exist and whether to add a loading footer row. The scroll listener advances
 * page when more rows are wanted, and after a failed page it re-requests the same page once the
 * user is back at the bottom. Pull-to-refresh restarts from page 1, and the old rows are cleared
 * only when the new first page arrives.
 */
package com.velrelin.carlo.views.CarloUser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.BaseActivity;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.velrelin.carlo.views.Utils.EndlessScrollListener;

import java.util.ArrayList;

import api.customer.CommonRequest;
import api.customer.CustomerApi;

import app.adapters.NotificationAdapter;
import app.cache.ErrorType;
import app.model.NotificationType;
import app.model.WalletTransaction;
import analytics.AnalyticsEvents;

/**
 * Activity class that shows the list of notifications relevant to the user.
 * Shows notifications with pagination.
 */

public class NotificationsListActivity extends BaseActivity implements NotificationAdapter.NotificationActionListener{

    /**
     * A page with fewer rows than this is treated as the last one.
     */
    private final int pageSize = 20;
    /**
     * 1-based number of the page to request; loadMore increments it before each further request.
     */
    private int page = 1;
    /**
     * loading is true from loadMore until a page arrives, and errors do not reset it; endOfList is
     * set by a short page; atBottom records whether the last adapter row was visible at the latest
     * scroll.
     */
    private boolean loading = false, endOfList = false, atBottom = false;

    RecyclerView recyclerView;
    NotificationAdapter adapter;

    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private ProgressBar progressBar;

    private void resetAndReload() {
        page = 1;
        endOfList = false;
        loadNotifications();
    }

    /**
     * Error path of every notification request: the error goes to the base request's listener, the
     * refresh spinner stops and the footer of an in-flight next-page load is removed. loading
     * stays true, which is what lets isLastPage retry this page.
     */
    private void  onRequestStateChanged(final ErrorType et, final String msg){
        getRequest().getErrorListener().onError(et, msg);

        if(refreshLayout.isRefreshing()){
            refreshLayout.setRefreshing(false);
        }

        if(loading&&adapter.isShowingProgress()){
            adapter.hideProgress();
        }
    }

    private void onPageLoaded(final ArrayList<WalletTransaction> notifications, final String message) {
        // Cleared so a retry from isLastPage needs a fresh scroll to the bottom.
        atBottom = false;
        showNotifications(notifications);
    }

    private void showNotifications(final ArrayList<WalletTransaction> notifications) {

        // Only a pull-to-refresh clears the list, and only once the replacement page has arrived.
        if(refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
            adapter.clearNotifications();
        }

        progressBar.setVisibility(View.GONE);

        loading = false;

        // The footer is removed before the items are added, so it never ends up between two pages.
        // hideProgress drops the last row whatever it is, so it runs only while the footer is shown.
        if (adapter.isShowingProgress()) adapter.hideProgress();
        adapter.addNotifications(notifications);

        // Checked before the footer is added again, so the empty view reflects real rows only.
        if (adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        // Example: a page of 20 keeps the list open and adds the footer, while a page of 7 sets
        // endOfList. With exactly 40 notifications, the third request returns 0 items, which ends
        // the list and leaves no footer.
        if (pageSize > notifications.size()) {
            endOfList = true;
        }else{
            adapter.showProgress();
        }
    }

    protected void loadNotifications() {

        // The empty view is hidden while a request runs; showNotifications shows it again if there
        // are still no rows.
        emptyView.setVisibility(View.GONE);

        // The full-screen progress bar appears only for page 1 and not during pull-to-refresh,
        // which has its own spinner; later pages use the adapter footer instead.
        if(!refreshLayout.isRefreshing()){
            if(page==1) progressBar.setVisibility(View.VISIBLE);
        }

        CustomerApi customerApi = CustomerApi.create(new CommonRequest(this.getActivityContext(), this::onRequestStateChanged));
        customerApi.getNotifications(page, this::onPageLoaded);
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshListener(this::resetAndReload);

        // The cast requires the RecyclerView to have a LinearLayoutManager by the time
        // initListeners runs, otherwise it throws ClassCastException.
        recyclerView.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager=((LinearLayoutManager) recyclerView.getLayoutManager());
                // findLastVisibleItemPosition() is compared against the item count to detect that the final item, including
                // any footer, is visible.
                atBottom=(layoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount())?true:false;
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public boolean isLoading() {
                // Returns endOfList, so this reports true once the last page has arrived.
                return endOfList;
            }

            @Override
            public boolean isLastPage() {
                // loading still true with no footer means the previous next-page request failed
                // and onRequestStateChanged removed the footer; at the bottom, the footer is shown
                // again and the same page number is requested once more, and the footer keeps this
                // from firing twice.
                if(loading&&!adapter.isShowingProgress()) {
                    if(atBottom) {
                        adapter.showProgress();
                        loadNotifications();
                    }
                }
                return loading;
            }

            @Override
            protected void loadMore() {
                loading = true;
                // page is incremented before the request, so loadNotifications asks for the
                // following page.
                page++;
                loadNotifications();
            }
        });
    }

    @Override
    public void bindViews() {
        recyclerView = findViewById(R.id.notification_list);
        refreshLayout = findViewById(R.id.swipeToRefresh);
        emptyView = findViewById(R.id.no_notifications);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        progressBar = findViewById(R.id.proccess_indicator);

        adapter = new NotificationAdapter();
        // Registering this activity makes taps on a row's action reach onActionClick.
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActionClick(final WalletTransaction notification) {

        // A nonzero balance (the transaction id) takes precedence over amount (the friend
        // transaction id). Either opens the transaction view instead of navigating.
        int amount = notification.getBalance() != 0?notification.getBalance():notification.getAmount();
        if(amount!=0) {
            this.showTransaction(amount, notification.getDisplayLabel());
        } else {

            // A notification type not tested below leaves intent null, so nothing is started.
            Intent intent = null;

            if(notification.getType()==NotificationType.TYPE_NEW_PAYMENT_REQUEST){
                intent = new Intent(this, HomeActivity.class);
                // With CLEAR_TOP, an existing HomeActivity in the task is brought forward and the
                // activities above it are closed; the extra navigate_to is passed to it as 2.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("navigate_to", 2);
            }

            if(notification.getType()==NotificationType.TYPE_NEW_FRIEND_REQUEST) {
                intent = new Intent(this, SentFriendRequestsActivity.class);
            }

            if(notification.getType()==NotificationType.TYPE_ACCEPT_FRIEND_REQUEST) {
                intent = new Intent(this, FriendsActivity.class);
            }

            if(intent!=null) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_notifications_list);
        super.onCreate(savedInstanceState);

        this.setTitle(this.getString(R.string.notifications));

        AnalyticsHelper.trackScreen(this, "Notifications");

        findViewById(R.id.proccess_indicator).setVisibility(View.VISIBLE);

        // Starts from page 1 with the list open; the progress bar was just made visible, and
        // loadNotifications also shows it for page 1.
        page = 1;
        endOfList = false;
        loadNotifications();

        new AnalyticsEvents(this).logScreenView("NotificationsListActivity");
    }
}
