// Stands in for the AmazingListView library's com.foound.widget.AmazingListView (not served here): a ListView
// that keeps a pinned header view, filled by its AmazingAdapter, drawn over the top of the list for the
// section of the first visible row.
package com.foound.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AmazingListView extends ListView {

	private View headerView;
	private boolean headerVisible;
	private AmazingAdapter adapter;

	public AmazingListView(Context context) {
		super(context);
	}

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;
		if (view != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	public View getPinnedHeaderView() {
		return headerView;
	}

	/** Stand-in only: whether the pinned header is drawn now. */
	public boolean isPinnedHeaderVisible() {
		return headerVisible;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter instanceof AmazingAdapter ? (AmazingAdapter) adapter : null;
		if (this.adapter != null) {
			setOnScrollListener(this.adapter);
		}
		super.setAdapter(adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (headerView != null) {
			headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/** Fills and places the pinned header for the first visible row; a next section's first row pushes it up. */
	public void configureHeaderView(int position) {
		if (headerView == null || adapter == null) {
			return;
		}
		int state = adapter.getPinnedHeaderState(position);
		if (state == AmazingAdapter.PINNED_HEADER_GONE) {
			headerVisible = false;
			return;
		}
		int height = headerView.getHeight();
		int y = 0;
		int alpha = 255;
		if (state == AmazingAdapter.PINNED_HEADER_PUSHED_UP && getChildCount() > 0) {
			int bottom = getChildAt(0).getBottom();
			if (bottom < height) {
				y = bottom - height;
				alpha = height > 0 ? 255 * (height + y) / height : 255;
			}
		}
		adapter.configurePinnedHeader(headerView, position, alpha);
		if (headerView.getTop() != y) {
			headerView.layout(0, y, headerView.getMeasuredWidth(), y + headerView.getMeasuredHeight());
		}
		headerVisible = true;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			drawChild(canvas, headerView, getDrawingTime());
		}
	}
}
