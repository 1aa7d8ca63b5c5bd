// Stands in for the AmazingListView library's com.foound.widget.AmazingAdapter (not served here): a sectioned
// list adapter. Subclasses make the rows (getAmazingView), show or hide a row's section header
// (bindSectionHeader) and fill the pinned header that AmazingListView keeps above the list.
package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {

	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/** displaySectionHeader is true for the first row of each section. */
	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	/** Fills the pinned header for the section of the row at position; alpha is 0..255. */
	public abstract void configurePinnedHeader(View header, int position, int alpha);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = getAmazingView(position, convertView, parent);
		bindSectionHeader(view, position, getPositionForSection(getSectionForPosition(position)) == position);
		return view;
	}

	/** Gone above the first row, pushed up when the next row starts a new section, visible otherwise. */
	public int getPinnedHeaderState(int position) {
		if (position < 0 || getCount() == 0) {
			return PINNED_HEADER_GONE;
		}
		int nextSection = getSectionForPosition(position) + 1;
		Object[] sections = getSections();
		if (sections != null && nextSection < sections.length && position == getPositionForSection(nextSection) - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof AmazingListView) {
			((AmazingListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
