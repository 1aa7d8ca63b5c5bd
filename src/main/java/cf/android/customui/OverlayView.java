/*
 * Screen showing a layout with a web view and a close area, kept in protected fields after lookup.
 */
package cf.android.customui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.android.conceptcommon.R;

public class OverlayView extends Activity {

	protected WebView  webview;
	protected LinearLayout close;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overlay_view);
		
		webview = (WebView)findViewById(R.id.webview);
		close = (LinearLayout)findViewById(R.id.close);
	}

	/**
	 * The View argument lets this serve as a click handler.
	 */
	public void onClose(View v) {
		finish();
	}
}
