/*
 * Hosts the friends list inside the profile's transactions tab. Its layout only supplies a
 * container, and a child FriendsFragment is added into it; instances are made through
 * Companion.newInstance.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velrelin.carlo.R;

/**
 * Profile tab "friends": the friends list (FriendsFragment, with its link to the friend requests
 * and its add-friends button). The history of transfers with friends is the transactions tab's
 * "friends" filter.
 */
public class TransactionsFragment extends Fragment {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public TransactionsFragment newInstance() {
            return new TransactionsFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transactions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs only on a fresh start. After recreation the child fragment manager restores
        // the existing FriendsFragment, and replacing it again would discard that restored
        // instance and its state.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.transactions_container, FriendsFragment.Companion.newInstance())
                    .commit();
        }
    }
}
