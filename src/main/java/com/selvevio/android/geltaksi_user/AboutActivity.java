package com.selvevio.android.geltaksi_user;

import android.os.Bundle;

import cf.android.customui.OverlayView;
import cf.android.utilities.Utility;
import cf.api.LoadingWebviewClient;
import cf.local.storage.LocalData;

import java.io.IOException;

/**
 * Shows the about text from the assets, about-<lang>.html in the app's language, or the English
 * one when there is no file for that language.
 */
public class AboutActivity extends OverlayView {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		webview.setWebViewClient(new LoadingWebviewClient(this, Utility.loading));
		webview.loadUrl("file:///android_asset/" + assetName(page()));
	}
	
	/**
	 * The asset's name without the language and extension.
	 */
	protected String page() {
		return "about";
	}
	
	private String assetName(String name) {
		String file = name + "-" + LocalData.getApplicationLanguage(this) + ".html";
		try {
			getAssets().open(file).close();
		} catch (IOException e) {
			file = name + "-en.html";
		}
		return file;
	}
}
