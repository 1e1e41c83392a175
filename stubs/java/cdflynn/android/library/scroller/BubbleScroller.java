// Stands in for BubbleScroller: a vertical index bar of section titles, each as tall as its weight, one highlighted;
// dragging along it reports the position and section under the finger, lifting the finger reports a click there.
package cdflynn.android.library.scroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BubbleScroller extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private SectionScrollAdapter adapter;
	private ScrollerListener listener;
	private int highlight;

	public BubbleScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setSectionScrollAdapter(SectionScrollAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setScrollerListener(ScrollerListener listener) {
		this.listener = listener;
	}

	public void showSectionHighlight(int section) {
		highlight = section;
		invalidate();
	}

	private int totalWeight() {
		int total = 0;
		for (int i = 0; i < adapter.getSectionCount(); i++)
			total += adapter.getSectionWeight(i);
		return total;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || totalWeight() == 0)
			return;
		float top = 0;
		for (int i = 0; i < adapter.getSectionCount(); i++) {
			float height = getHeight() * adapter.getSectionWeight(i) / (float) totalWeight();
			if (height > 0) {
				paint.setColor(i == highlight ? Color.BLACK : Color.GRAY);
				canvas.drawText(adapter.getSectionTitle(i), getWidth() / 2f, top + height / 2 + paint.getTextSize() / 3, paint);
			}
			top += height;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || totalWeight() == 0 || getHeight() == 0)
			return false;
		float percent = Math.max(0, Math.min(1, event.getY() / getHeight()));
		int section = 0;
		for (int weight = adapter.getSectionWeight(0); weight < percent * totalWeight() && section < adapter.getSectionCount() - 1; )
			weight += adapter.getSectionWeight(++section);
		if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
			showSectionHighlight(section);
			if (listener != null && event.getAction() == MotionEvent.ACTION_MOVE)
				listener.onScrollPositionChanged(percent, section);
			else if (listener != null)
				listener.onSectionClicked(section);
		}
		return true;
	}
}
