// Stands in for BubbleScroller's sections source.
package cdflynn.android.library.scroller;

public interface SectionScrollAdapter {
	int getSectionCount();

	String getSectionTitle(int position);

	int getSectionWeight(int position);
}
