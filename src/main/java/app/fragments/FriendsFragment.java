/*
 * Friends screen built on FriendsListFragment. The Factory creates it with FriendListType.Accepted
 * stored under the "type" argument, and createAdapter supplies a FriendRequestAdapter constructed
 * with true. onViewCreated underlines the sent-requests link, wires it to open
 * SentFriendRequestsActivity and logs a screen view. showFriends lets the base class render the
 * list first, then rewrites the title with the friend count.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.CarloUser.SentFriendRequestsActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import app.adapters.FriendRequestAdapter;
import app.ids.ViewIds;
import kotlin.jvm.internal.DefaultConstructorMarker;
import app.model.FriendListType;
import app.model.FriendsResponse;
import analytics.AnalyticsEvents;

public final class FriendsFragment extends FriendsListFragment {

    /**
     * Static holder for the factory; callers create the fragment through Companion.newInstance().
     */
    public final static Factory Companion = new Factory(null);
    /**
     * Keyed by view id; clearViewCache empties it in onDestroyView, so entries never outlive the
     * inflated layout.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Uses requireContext, which throws if the fragment is no longer attached when the click
     * arrives.
     */
    private static final void onSentRequestsClick(FriendsFragment this$0, View it) {
        this$0.startActivity(new Intent(this$0.requireContext(), SentFriendRequestsActivity.class));
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    @Override
    protected FriendRequestAdapter createAdapter() {
        return new FriendRequestAdapter(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friends, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Flag 8 is Paint.UNDERLINE_TEXT_FLAG; OR-ing keeps whatever paint flags the layout
        // already set.
        int i2 = ViewIds.sentRequestsLink;
        // underline the link text
        ((TextView) view.findViewById(i2)).setPaintFlags(((TextView) view.findViewById(i2)).getPaintFlags() | 8);
        ((TextView) view.findViewById(i2)).setOnClickListener(it -> onSentRequestsClick(this, it));
        Context requireContext = requireContext();
        new AnalyticsEvents(requireContext).logScreenView("FriendsFragment");
    }

    @Override
    protected void showFriends(FriendsResponse friendsResponse) {
        // The base class renders first. getView() is null once the view is destroyed, and in that
        // case the title update is skipped.
        super.showFriends(friendsResponse);
        View view = getView();
        TextView textView = view == null ? null : (TextView) view.findViewById(ViewIds.friendsTitle);
        if (textView != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(getText(R.string.my_friends));
            sb.append(" (");
            // A null response counts as 0, so the title ends in " (0)"; with 12 friends it ends in
            // " (12)".
            sb.append(friendsResponse == null ? 0 : friendsResponse.getFriendsCount());
            sb.append(')');
            textView.setText(sb.toString());
        }
    }

    /**
     * Only the marker-taking constructor is public, and Companion is built by passing it null.
     */
    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * The list type travels as a Serializable argument under the key "type".
         */
        public final FriendsFragment newInstance() {
            FriendsFragment friendsFragment = new FriendsFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("type", FriendListType.Accepted);
            friendsFragment.setArguments(bundle);
            return friendsFragment;
        }
    }
}
