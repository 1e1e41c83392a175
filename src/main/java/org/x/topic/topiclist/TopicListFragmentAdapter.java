package org.x.topic.topiclist;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 每个栏目一页专辑列表
 */
public class TopicListFragmentAdapter extends FragmentPagerAdapter {
	private List<TopicListFragment> mFragments;

	public TopicListFragmentAdapter(FragmentManager fm, List<TopicListFragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	// the activity replaces its adapter with new fragments (new tag order, another country): each is a page of its own
	@Override
	public long getItemId(int position) {
		return mFragments.get(position).hashCode();
	}

	@Override
	public int getCount() {
		return mFragments != null ? mFragments.size() : 0;
	}
}
