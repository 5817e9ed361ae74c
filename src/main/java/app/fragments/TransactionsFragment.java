package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.velrelin.carlo.R;

import app.model.ItemsViewModel;
import app.model.MonthlySummary;

/**
 * Profile tab "friends": the history of the transactions with friends (filter "4") over every
 * month, shown by the paged purchase list.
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
        // The list reads its month from the activity's ItemsViewModel; month and year "0" ask for
        // every month.
        MonthlySummary allMonths = new MonthlySummary();
        allMonths.setMonth("0");
        allMonths.setYear("0");
        new ViewModelProvider(requireActivity()).get(ItemsViewModel.class).getItems().setValue(allMonths);

        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.transactions_container, PurchaseListFragment.newInstance("4"))
                    .commit();
        }
    }
}
