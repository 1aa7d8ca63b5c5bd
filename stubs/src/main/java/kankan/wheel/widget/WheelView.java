// Stands in for android-wheel's kankan.wheel.widget.WheelView (not served here): a picker that shows the
// current item in a highlighted middle row with two items above and below it; a vertical drag turns it.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Draws five 44 dp rows around currentItem, one adapter view per row with the middle row tinted. A
 * drag jumps straight to the item at the finger, with no scrolling animation or fling, unlike
 * android-wheel's wheel.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private AbstractWheelTextAdapter adapter;
	private int currentItem;
	private final View[] rows = new View[VISIBLE_ITEMS];
	private final Paint paint = new Paint();
	private float dragStartY;
	private int dragStartItem;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		setCurrentItem(currentItem);
		requestLayout();
	}

	public AbstractWheelTextAdapter getViewAdapter() {
		return adapter;
	}

	/** Out-of-range indexes are clamped to the first or last item. */
	public void setCurrentItem(int index) {
		int count = adapter != null ? adapter.getItemsCount() : 0;
		// With no adapter or no items, count - 1 is -1, so currentItem becomes 0.
		currentItem = Math.max(0, Math.min(count - 1, index));
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int itemHeight() {
		return Math.round(44 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(VISIBLE_ITEMS * itemHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = itemHeight();
		int top = (getHeight() - VISIBLE_ITEMS * itemHeight) / 2;
		paint.setColor(0xffe0e8f0);
		canvas.drawRect(0, top + VISIBLE_ITEMS / 2 * itemHeight, getWidth(), top + (VISIBLE_ITEMS / 2 + 1) * itemHeight, paint);
		if (adapter == null) {
			return;
		}
		for (int row = 0; row < VISIBLE_ITEMS; row++) {
			int index = currentItem - VISIBLE_ITEMS / 2 + row;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			View view = adapter.getItem(index, rows[row], null);
			rows[row] = view;
			view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, getWidth(), itemHeight);
			canvas.save();
			canvas.translate(0, top + row * itemHeight);
			view.draw(canvas);
			canvas.restore();
		}
	}

	/** Dragging up by one row height moves to the next item, down to the previous one. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				dragStartY = event.getY();
				dragStartItem = currentItem;
				return true;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				setCurrentItem(dragStartItem + Math.round((dragStartY - event.getY()) / itemHeight()));
				return true;
		}
		return super.onTouchEvent(event);
	}
}
