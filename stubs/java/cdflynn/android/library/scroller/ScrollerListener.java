// Stands in for BubbleScroller's listener.
package cdflynn.android.library.scroller;

public interface ScrollerListener {
	void onSectionClicked(int sectionPosition);

	void onScrollPositionChanged(float positionPercent, int sectionPosition);
}
