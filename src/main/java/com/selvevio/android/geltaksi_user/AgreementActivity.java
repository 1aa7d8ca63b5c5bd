package com.selvevio.android.geltaksi_user;

/**
 * Shows the user agreement from the assets, agreement-<lang>.html, as AboutActivity shows its text.
 */
public class AgreementActivity extends AboutActivity {

	@Override
	protected String page() {
		return "agreement";
	}
}
