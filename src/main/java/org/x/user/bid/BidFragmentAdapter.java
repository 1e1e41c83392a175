/*
 * Serves a fixed list of prebuilt BidFragment pages without creating fragments in getItem; a null
 * list counts as zero pages.
 */
package org.x.user.bid;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 待抢列表、已抢列表两页
 */
public class BidFragmentAdapter extends FragmentPagerAdapter {

    private List<BidFragment> mFragments;

    public BidFragmentAdapter(FragmentManager fm, List<BidFragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Default ids are positions, so FragmentPagerAdapter reuses an attached fragment for a
        // position and calls getItem only when none exists.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments != null ? mFragments.size() : 0;
    }
}
