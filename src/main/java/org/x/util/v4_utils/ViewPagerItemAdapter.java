/*
 * Pager adapter over a ViewPagerItems list: getCount and getPageTitle read the list,
 * instantiateItem inflates and attaches each page's layout, and destroyItem detaches it.
 */
package org.x.util.v4_utils;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 每页由 ViewPagerItem 的布局生成, 生成后交给 OnViewInstantiateListener 填充
 */
public class ViewPagerItemAdapter extends PagerAdapter {

    private final ViewPagerItems mPages;
    private final LayoutInflater mInflater;
    private OnViewInstantiateListener mListener;

    public ViewPagerItemAdapter(ViewPagerItems pages) {
        mPages = pages;
        mInflater = LayoutInflater.from(pages.context);
    }

    public void setOnViewInstantiateListener(OnViewInstantiateListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false so the container's layout params apply, then added
        // explicitly on the next line.
        View view = mInflater.inflate(mPages.get(position).layoutRes, container, false);
        container.addView(view);
        // The listener receives the view already attached and can fill it in place. Without a
        // listener, the bare layout is shown.
        if (mListener != null) mListener.onViewInstantiate(view, position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPages.get(position).title;
    }

    public interface OnViewInstantiateListener {
        void onViewInstantiate(View view, int position);
    }
}
