/*
 * Immutable page description holding a title and a layout resource, built through of() and read by
 * the adapter in the same package.
 */
package org.x.util.v4_utils;

/**
 * ViewPager 的一页: 标题和页面布局
 */
public class ViewPagerItem {

    final CharSequence title;
    final int layoutRes;

    private ViewPagerItem(CharSequence title, int layoutRes) {
        this.title = title;
        this.layoutRes = layoutRes;
    }

    public static ViewPagerItem of(CharSequence title, int layoutRes) {
        return new ViewPagerItem(title, layoutRes);
    }
}
