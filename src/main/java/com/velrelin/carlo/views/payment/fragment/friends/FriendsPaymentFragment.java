/*
 * Picks a single friend for a payment. Each tap on a friend in the inherited search list goes
 * straight to the shared view model, so the submit button is hidden and deselection does nothing.
 * bindViews must run first, since it registers this fragment as the adapter's listener.
 */
package com.velrelin.carlo.views.payment.fragment.friends;

import android.os.Bundle;
import android.view.View;

import com.velrelin.carlo.R;

import app.adapters.FriendsAdapter;
import app.friends.FriendSearchFragment;
import app.model.Friend;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FriendsPaymentFragment extends FriendSearchFragment implements FriendsAdapter.FriendSelectionListener {
    public Map<Integer, View> viewCache = new LinkedHashMap<Integer, View>();

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    @Override
    public void onFriendDeselected(Friend friend) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(friend, "friend");
    }

    @Override
    protected void bindViews(View rootView) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(rootView, "rootView");
        super.bindViews(rootView);
        // Registering here routes taps in the search list to onFriendSelected and
        // onFriendDeselected below.
        getFriendsAdapter().setListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Selecting a friend is itself the action here, so the base layout's submit button has no
        // role.
        view.findViewById(R.id.button_submit).setVisibility(View.GONE);
    }

    @Override
    public void onFriendSelected(Friend friend) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(friend, "friend");
        // Nothing is kept locally: the view model holds the chosen friend.
        getViewModel().selectFriend(friend);
    }
}
