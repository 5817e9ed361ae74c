/*
 * Lets the user pick several friends to scan with, keeping two adapters in step: the inherited
 * search list and a second list of selected friends. Selecting in the search list adds to the
 * selected list, deselecting there removes from it, and removing from the selected list unselects
 * in the search list. After every change updateContinueState resizes the screen to the selection.
 * Continue passes the selected friends to the view model as participants, or shows an error toast
 * when none are chosen. bindViews creates the selected adapter and looks up the views, so every
 * callback assumes it has already run.
 */
package com.velrelin.carlo.views.payment.fragment.friends;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrelin.carlo.R;

import app.adapters.FriendsAdapter;
import app.adapters.RemovableFriendAdapter;
import app.friends.FriendSearchFragment;
import app.model.Friend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ScanFriendsFragment extends FriendSearchFragment implements FriendsAdapter.FriendSelectionListener, RemovableFriendAdapter.FriendRemovedListener {
    private TextView selectedFriendsTitle;
    private RecyclerView selectedFriendsList;
    /**
     * Holds the current selection and is the single source for the count, the continue check and
     * getInitialItems. It is null until bindViews assigns it.
     */
    private RemovableFriendAdapter mSelectedFriendsAdapter;
    private Button btnContinue;
    public Map<Integer, View> viewCache = new LinkedHashMap<Integer, View>();

    private static final void onContinueClicked(ScanFriendsFragment this$0, View it) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$0, "this$0");
        // With an empty selection only the error toast shows and the view model is left unchanged.
        if (this$0.mSelectedFriendsAdapter.getItemCount() == 0) {
            this$0.showDebugToast(this$0.getString(R.string.error_select_friend));
        } else {
            this$0.getViewModel().setParticipants(this$0.mSelectedFriendsAdapter.getFriends());
        }
    }

    /**
     * Keeps the button label and the selected section in step with the count. With 0 the plain
     * label shows and the title and list are hidden. With 3 the label is formatted with 3 and both
     * are shown.
     */
    private final void updateContinueState() {
        int count = this.mSelectedFriendsAdapter.getItemCount();
        if (count == 0) {
            Button button = this.btnContinue;
            if (button == null) {
                // This throws when bindViews has not assigned the field, so the null assignment
                // after it is never reached.
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("btnContinue");
                button = null;
            }
            button.setText(getString(R.string.action_continue));
            TextView textView2 = this.selectedFriendsTitle;
            if (textView2 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("selectedFriendsTitle");
                textView2 = null;
            }
            textView2.setVisibility(View.GONE);
            RecyclerView recyclerView = this.selectedFriendsList;
            if (recyclerView == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("rvSelected");
                recyclerView = null;
            }
            recyclerView.setVisibility(View.GONE);
            return;
        }
        Button button2 = this.btnContinue;
        if (button2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("btnContinue");
            button2 = null;
        }
        button2.setText(getString(R.string.action_continue_parameter, Integer.valueOf(count)));
        TextView textView3 = this.selectedFriendsTitle;
        if (textView3 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("selectedFriendsTitle");
            textView3 = null;
        }
        textView3.setVisibility(View.VISIBLE);
        RecyclerView recyclerView2 = this.selectedFriendsList;
        if (recyclerView2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("rvSelected");
            recyclerView2 = null;
        }
        recyclerView2.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    @Override
    public void onFriendDeselected(Friend friend) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(friend, "friend");
        // Keeps the selected list matching the search list when a friend is unticked there.
        this.mSelectedFriendsAdapter.removeFriend(friend);
        updateContinueState();
    }

    @Override
    protected void bindViews(View rootView) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(rootView, "rootView");
        super.bindViews(rootView);
        TextView findViewById = rootView.findViewById(R.id.selectedFriends_textView);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.\u2026selectedFriends_textView)");
        this.selectedFriendsTitle = findViewById;
        Button findViewById2 = rootView.findViewById(R.id.button_submit);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(findViewById2, "rootView.findViewById(R.id.button_submit)");
        this.btnContinue = findViewById2;
        View findViewById3 = rootView.findViewById(R.id.rv_friends_selected);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(findViewById3, "rootView.findViewById(R.id.rv_friends_selected)");
        this.selectedFriendsList = (RecyclerView) findViewById3;
        getFriendsAdapter().setListener(this);
        // A new adapter is made on every bind, so a recreated view starts with an empty selection.
        RemovableFriendAdapter selectedAdapter = new RemovableFriendAdapter();
        selectedAdapter.setListener(this);
        this.mSelectedFriendsAdapter = selectedAdapter;
        RecyclerView recyclerView = this.selectedFriendsList;
        Button button = null;
        if (recyclerView == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("rvSelected");
            recyclerView = null;
        }
        recyclerView.setAdapter(this.mSelectedFriendsAdapter);
        Button button2 = this.btnContinue;
        if (button2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("btnContinue");
        } else {
            button = button2;
        }
        // Routes clicks through the static helper, which reads the adapter at click time rather
        // than at bind time.
        button.setOnClickListener(view -> onContinueClicked(this, view));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onFriendRemoved(Friend friend) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(friend, "friend");
        // Clears the tick in the search list for a friend removed from the selected list, so the
        // two stay consistent.
        getFriendsAdapter().unselectFriend(friend);
        updateContinueState();
    }

    @Override
    protected List<Friend> getInitialItems() {
        // Gives the base class the friends already in the selected list, so they are treated as
        // initial items.
        return this.mSelectedFriendsAdapter.getFriends();
    }

    @Override
    public void onFriendSelected(Friend friend) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(friend, "friend");
        this.mSelectedFriendsAdapter.addFriend(friend);
        updateContinueState();
    }
}
