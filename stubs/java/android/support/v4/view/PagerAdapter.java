// Stand-in for the support library's PagerAdapter.
package android.support.v4.view;

import android.database.DataSetObservable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
	public static final int POSITION_UNCHANGED = -1;
	public static final int POSITION_NONE = -2;
	final DataSetObservable observable = new DataSetObservable();

	public abstract int getCount();

	/**
	 * Abstract here; the support library's is concrete and throws UnsupportedOperationException
	 * when not overridden.
	 */
	public abstract Object instantiateItem(ViewGroup container, int position);

	public abstract void destroyItem(ViewGroup container, int position, Object object);

	public abstract boolean isViewFromObject(View view, Object object);

	public void startUpdate(ViewGroup container) {
	}

	public void finishUpdate(ViewGroup container) {
	}

	public int getItemPosition(Object object) {
		return POSITION_UNCHANGED;
	}

	public CharSequence getPageTitle(int position) {
		return null;
	}

	public void notifyDataSetChanged() {
		observable.notifyChanged();
	}
}
