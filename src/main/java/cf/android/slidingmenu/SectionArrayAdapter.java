package cf.android.slidingmenu;

import android.app.Activity;
import android.util.Pair;

import com.foound.widget.AmazingAdapter;

import java.util.List;

/**
 * Sectioned list adapter over (section title, items) pairs: positions run through all items of all
 * sections in order. Subclasses draw the rows and the headers.
 */
public abstract class SectionArrayAdapter<T> extends AmazingAdapter {

	protected List<Pair<String, List<T>>> items;
	protected Activity subjectActivity;

	public SectionArrayAdapter(List<Pair<String, List<T>>> items, Activity activity) {
		this.items = items;
		this.subjectActivity = activity;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Pair<String, List<T>> section : items) {
			count += section.second.size();
		}
		return count;
	}

	/**
	 * The item at this position counted across all sections, or null past the end.
	 */
	@Override
	public T getItem(int position) {
		int start = 0;
		for (Pair<String, List<T>> section : items) {
			int size = section.second.size();
			if (position >= start && position < start + size) {
				return section.second.get(position - start);
			}
			start += size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public String[] getSections() {
		String[] titles = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			titles[i] = items.get(i).first;
		}
		return titles;
	}

	/**
	 * Positions past the end belong to the last section, as SectionIndexer asks.
	 */
	@Override
	public int getSectionForPosition(int position) {
		int start = 0;
		for (int i = 0; i < items.size(); i++) {
			start += items.get(i).second.size();
			if (position < start) {
				return i;
			}
		}
		return Math.max(0, items.size() - 1);
	}

	/**
	 * First position of the section; a section index past the end gives the item count.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (section < 0) {
			section = 0;
		}
		int position = 0;
		for (int i = 0; i < section && i < items.size(); i++) {
			position += items.get(i).second.size();
		}
		return position;
	}
}
