package com.selvevio.android.geltaksi_user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elitis.taksibul.R;

/**
 * Has no screen of its own: hands the share text to the system's send chooser and closes.
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string._share_text));
		startActivity(Intent.createChooser(intent, getString(R.string._share)));
		
		finish();
	}
}
