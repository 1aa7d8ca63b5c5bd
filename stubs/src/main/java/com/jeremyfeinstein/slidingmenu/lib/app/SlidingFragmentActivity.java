// Stands in for SlidingMenu's com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity (jfeinstein10's
// library, not served here), on ActionBarSherlock's SherlockFragmentActivity. The SlidingMenu is the window's
// content: the behind view is its menu and whatever setContentView gets is its content, so findViewById
// finds the views of both.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu slidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
			super.setContentView(slidingMenu);
		}
		return slidingMenu;
	}

	public void setBehindContentView(int layoutResId) {
		setBehindContentView(getLayoutInflater().inflate(layoutResId, null));
	}

	public void setBehindContentView(View view) {
		getSlidingMenu().setMenu(view);
	}

	@Override
	public void setContentView(int layoutResId) {
		setContentView(getLayoutInflater().inflate(layoutResId, getSlidingMenu(), false));
	}

	@Override
	public void setContentView(View view) {
		getSlidingMenu().setContent(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		getSlidingMenu().setContent(view);
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}

	public void showMenu() {
		getSlidingMenu().showMenu();
	}

	public void showContent() {
		getSlidingMenu().showContent();
	}
}
