/*
 * Supplies six fragment pages for the purchase screen. Page 0 is a plain PurchaseListFragment. The
 * other pages are list or filter fragments, each created with its own string argument. Only the
 * first three pages have titles; the rest show an empty title.
 */
package app.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velrelin.carlo.R;

import app.fragments.PurchaseFilterFragment;
import app.fragments.PurchaseListFragment;

public class PurchasePagerAdapter extends FragmentPagerAdapter {

    private Context context;
    public PurchasePagerAdapter(FragmentManager fm, Context context) {
        super(fm, 1);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem, where positions 0 to 5 each return a fragment.
        return 6;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.purchase_all);
            case 1:
                return context.getString(R.string.purchase_category);
            case 2:
                return context.getString(R.string.purchase_merchant);
            // Positions 3 to 5 land here and get an empty title.
            default: return "";
        }
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for the
        // position yet.
        switch (position) {
            case 0:
                return new PurchaseListFragment();
            case 1:
                return PurchaseFilterFragment.newInstance("2");
            case 2:
                return PurchaseFilterFragment.newInstance("3");
            case 3:
                return PurchaseListFragment.newInstance("4");
            case 4:
                return PurchaseListFragment.newInstance("5");
            case 5:
                return PurchaseFilterFragment.newInstance("6");
            default: return null;
        }
    }
}
