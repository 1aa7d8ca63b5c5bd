// Stands in for SlidingMenu's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (jfeinstein10's library, not
// served here): a menu view lying behind the content view. toggle() shows the menu by moving the content to
// the right, leaving behindOffset px of it in sight, and hides it again; no sliding animation, no swiping.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout menuFrame;
	private final FrameLayout contentFrame;
	private boolean menuShowing;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	private float fadeDegree;
	private int touchModeAbove;

	public SlidingMenu(Context context) {
		super(context);
		menuFrame = new FrameLayout(context);
		menuFrame.setVisibility(View.INVISIBLE);
		contentFrame = new FrameLayout(context);
		addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		menuFrame.removeAllViews();
		menuFrame.addView(view);
	}

	public View getMenu() {
		return menuFrame.getChildCount() > 0 ? menuFrame.getChildAt(0) : null;
	}

	public void setContent(View view) {
		contentFrame.removeAllViews();
		contentFrame.addView(view);
	}

	public View getContent() {
		return contentFrame.getChildCount() > 0 ? contentFrame.getChildAt(0) : null;
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		menuShowing = true;
		menuFrame.setVisibility(View.VISIBLE);
		placeContent();
	}

	public void showContent() {
		menuShowing = false;
		menuFrame.setVisibility(View.INVISIBLE);
		placeContent();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/** How much of the content stays in sight while the menu shows; the menu is the rest of the width. */
	public void setBehindOffset(int px) {
		behindOffset = px;
		((LayoutParams) menuFrame.getLayoutParams()).rightMargin = px;
		menuFrame.requestLayout();
		placeContent();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public int getBehindOffset() {
		return behindOffset;
	}

	public void setShadowWidth(int px) {
		shadowWidth = px;
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowDrawable(Drawable drawable) {
		shadow = drawable;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		setShadowDrawable(getContext().getDrawable(resId));
	}

	/** Kept only: the stand-in does not fade the menu. */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/** Kept only: the stand-in never opens the menu on a swipe, whatever the mode. */
	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public int getTouchModeAbove() {
		return touchModeAbove;
	}

	private void placeContent() {
		contentFrame.setTranslationX(menuShowing ? Math.max(0, getWidth() - behindOffset) : 0);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		placeContent();
	}

	/** While the menu shows, a tap on the part of the content still in sight closes the menu. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return menuShowing && event.getX() >= contentFrame.getX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!menuShowing) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			showContent();
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (menuShowing && shadow != null && shadowWidth > 0) {
			int left = Math.round(contentFrame.getX());
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}
}
