/*
 * Provides two pages, each a FriendsListFragment: the Pending list type at position 0 and the Sent
 * list type at position 1. Both titles are empty.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.model.FriendListType;

import app.fragments.FriendsListFragment;

public class StatusPagerAdapter extends FragmentPagerAdapter {


    public StatusPagerAdapter(FragmentManager fm) {
        super(fm, 1);
    }

    @Override
    public int getCount() {
        // Must match getItem, which returns a fragment only for positions 0 and 1.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return FriendsListFragment.newInstance(FriendListType.Pending);
            case 1:
                return FriendsListFragment.newInstance(FriendListType.Sent);
            default: return null;
        }
    }
}
