/*
 * Feeds a ViewPager2 five fixed pages in order: my info, referral info, payment requests,
 * transactions and top-up, each created fresh when the pager asks for its position.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import org.jetbrains.annotations.NotNull;

import app.fragments.MyInfoFragment;
import app.fragments.PaymentRequestFragment;
import app.fragments.ReferralInfoFragment;
import app.fragments.TopUpFragment;
import app.fragments.TransactionsFragment;

public final class HomePagerAdapter extends FragmentStateAdapter {

    public static final Companion Companion = new Companion();

    public HomePagerAdapter(@NotNull Fragment fragment) {
        super(fragment);
    }

    @NotNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return new MyInfoFragment();
            case 1:
                return new ReferralInfoFragment();
            case 2:
                return new PaymentRequestFragment();
            case 3:
                // The transactions page is the only one built through a factory method rather than
                // its constructor.
                return TransactionsFragment.Companion.newInstance();
            case 4:
                return new TopUpFragment();
            default:
                return new Fragment();
        }
    }

    @Override
    public int getItemCount() {
        // Must match the cases above, since the pager requests only positions 0 to 4.
        return 5;
    }

    /**
     * Has no members; its single instance is the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
