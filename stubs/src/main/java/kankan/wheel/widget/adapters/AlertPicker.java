// Stands in for the AlertPicker that came with the app's copy of android-wheel (kankan.wheel.widget.adapters,
// not served here): an AlertDialog with a WheelView and OK / Cancel buttons; OK tells the listener the
// wheel's current index, Cancel only closes the dialog.
package kankan.wheel.widget.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import kankan.wheel.R;
import kankan.wheel.widget.WheelView;

public class AlertPicker {

	public interface AlertPickerListener {
		void onItemSelected(int selectedIndex);
	}

	private final Context context;
	private final AbstractWheelTextAdapter adapter;
	private WheelView wheel;
	private AlertPickerListener listener;

	public AlertPicker(Context context, AbstractWheelTextAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
	}

	public void showPicker() {
		wheel = new WheelView(context);
		wheel.setViewAdapter(adapter);
		new AlertDialog.Builder(context)
				.setView(wheel)
				.setPositiveButton(R.string._ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onItemSelected(wheel.getCurrentItem());
						}
					}
				})
				.setNegativeButton(R.string._cancel, null)
				.show();
	}

	/** The wheel of the dialog; null before showPicker(). */
	public WheelView getPicker() {
		return wheel;
	}

	public void setListener(AlertPickerListener listener) {
		this.listener = listener;
	}
}
