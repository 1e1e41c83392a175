/*
 * Shrinks each ViewPager page by how far its centre lies from the pager's centre, measured as a
 * fraction of the pager width. The parent pager is looked up from the first page passed in and
 * then cached.
 */
package org.x.topic.topiclist;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CustPagerTransformer implements ViewPager.PageTransformer {

	private ViewPager viewPager;

	@Override
	public void transformPage(View page, float position) {
		if (viewPager == null) {
			viewPager = (ViewPager) page.getParent();
		}

		int itemWidth = page.getMeasuredWidth();
		// 页卡在窗口中的实际位置
		int realLeft = page.getLeft() - viewPager.getScrollX();
		// 页卡中心点在窗口中的横坐标
		int middleLeft = (int) (realLeft + itemWidth * 0.5f);
		// 页卡中间位置距离ViewPager中间位置的偏移量（负值说明在ViewPager中间位置的左侧）
		int middleOffset = (int) (middleLeft - viewPager.getMeasuredWidth() * 0.5f);
		// 页卡中间位置距离ViewPager中间位置的偏移量百分比
		float middleOffsetPercent = middleOffset * 1.0f / viewPager.getMeasuredWidth();

		// 缩放
		float scaleFactor = 1 - Math.abs(middleOffsetPercent);
		// For example, a 1000 px pager with a page centre 250 px right of middle gives 0.25 and a
		// scale of 0.75. At a full width away or more the page keeps its previous scale.
		if (scaleFactor > 0) {
			page.setScaleX(scaleFactor);
			page.setScaleY(scaleFactor);
			page.setTranslationX(middleOffsetPercent);
		}
	}
}
