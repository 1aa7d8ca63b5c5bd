/*
 * Shows a cancelable progress dialog with the given message while a WebView page loads and cancels
 * it when the page finishes. Setting shouldDialogDisplay to false turns off both steps.
 */
package cf.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LoadingWebviewClient extends WebViewClient {

	private Context context;
	private String loadingMessage;
	protected ProgressDialog dialog;
	public boolean shouldDialogDisplay = true;

	public LoadingWebviewClient(Context context,String message) {
		this.context = context;
		this.loadingMessage = message;
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon) {

		super.onPageStarted(view, url, favicon);

		showDialog();
	}

	public void onPageFinished(WebView view, String url) {

		hideDialog();
	}

	private void showDialog() {

		// Skips showing while a dialog is already up, so repeated page starts still leave a single
		// dialog.
		if ((dialog == null || !dialog.isShowing()) && shouldDialogDisplay) {

			try {

				dialog = ProgressDialog.show(context, "", loadingMessage);
				dialog.setCancelable(true);

			} catch (Exception e) {
				//ignore
			}
		}
	}

	private void hideDialog() {
		if (shouldDialogDisplay) {
			try {
				// The dialog is null until one has been shown; the resulting exception is ignored.
				dialog.cancel();

			} catch (Exception e) {

			}
		}
	}
}
