// Stand-in for the support library's FragmentPagerAdapter: each page is a fragment added to the pager, detached
// when it leaves the pager's window and attached again when it comes back (found by the pager's id and its item id).
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
	private final FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	public FragmentPagerAdapter(FragmentManager fm) {
		fragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	// names the page's fragment, which the pager finds again by that name
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (transaction == null) transaction = fragmentManager.beginTransaction();
		String name = "android:switcher:" + container.getId() + ":" + getItemId(position);
		Fragment fragment = fragmentManager.findFragmentByTag(name);
		if (fragment != null) transaction.attach(fragment);
		else transaction.add(container.getId(), fragment = getItem(position), name);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (transaction == null) transaction = fragmentManager.beginTransaction();
		transaction.detach((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			transaction.commitNowAllowingStateLoss();
			transaction = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
