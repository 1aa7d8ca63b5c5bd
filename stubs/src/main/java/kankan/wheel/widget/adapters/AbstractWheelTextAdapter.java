// Stands in for android-wheel's kankan.wheel.widget.adapters.AbstractWheelTextAdapter (not served here): the
// items of a WheelView, each shown as a line of text.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

	protected Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/** The view of item index: a centred TextView with the item's text (convertView is reused if it is one). */
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		view.setTextColor(0xff202020);
		view.setText(getItemText(index));
		return view;
	}
}
